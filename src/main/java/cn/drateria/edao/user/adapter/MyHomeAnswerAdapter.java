/*
 * Binds a list of DiseaseFriendCommentModel replies to rows showing the replier's avatar,
 * nickname, reply text and a relative creation time. The row views are looked up on every getView
 * and held in adapter fields, so those fields only refer to the row bound most recently.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.DiseaseFriendCommentModel;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.MethodCode;

import java.text.ParseException;
import java.util.List;

public class MyHomeAnswerAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<DiseaseFriendCommentModel>list;
    private CircleImageView answerHeader;
    private TextView answerName;
    private TextView answerTime;
    private TextView otherAnswer;
    private BitmapTools bitmapTools;


    public MyHomeAnswerAdapter(List<DiseaseFriendCommentModel>list,Context context) {
        this.context=context;
        this.list=list;
        this.layoutInflater=LayoutInflater.from(context);
        bitmapTools=new BitmapTools(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=layoutInflater.inflate(R.layout.my_home_answer_first_item,null);
        }
        answerHeader= MethodCode.getAdapterView(convertView,R.id.other_header);
        answerName=MethodCode.getAdapterView(convertView,R.id.other_name);
        answerTime=MethodCode.getAdapterView(convertView,R.id.answer_time);
        otherAnswer=MethodCode.getAdapterView(convertView,R.id.other_answer);

        DiseaseFriendCommentModel model=list.get(position);
        // The avatar URL is the fixed host prefix plus the stored portrait path, with
        // img_default_avata as the placeholder resource.
        bitmapTools.display(answerHeader,"http://oss.example/"+model.getPortrait(),R.mipmap.img_default_avata);
            answerName.setText(model.getNickName());

        otherAnswer.setText(model.getContent());

        // getApartNow turns the createTime string into a time relative to now; on ParseException
        // answerTime is not reset, so a recycled row keeps its previous time.
        String str=model.getCreateTime();
        try {
           String text=DateFormatUtil.getApartNow(str);
            answerTime.setText(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
