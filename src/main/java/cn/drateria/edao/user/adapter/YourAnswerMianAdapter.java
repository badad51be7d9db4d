/*
 * Lists the user's questions, one youer_answer_list_item row per YourAnswerModel. Each row shows
 * the asker's name and avatar, who the question is for, the question text, the attached pictures
 * and a nested list of doctor answers. Widgets are found once per inflated row and kept in a
 * ViewHolder stored as the row's tag. On each bind a fresh YourAnswerChildAdapter is built over
 * that question's answers and given this adapter's BitmapTools, so all images in the row load
 * through one loader.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.DoctorAnswerInfo;
import cn.drateria.edao.user.entity.YourAnswerModel;
import cn.drateria.edao.user.view.OverScrollListView;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.widget.CircleImageView;

import java.util.List;

/**
 * 您的提问adapter
 */
public class YourAnswerMianAdapter extends BaseAdapter {


    private List<YourAnswerModel> list;
    private Context context;
    private LayoutInflater layoutInflater;
    private BitmapTools bitmapTools;

    public YourAnswerMianAdapter(Context context, List<YourAnswerModel> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        // One loader is made per adapter and passed down to every child adapter it creates.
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
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holds the row's widget lookups so that recycled rows skip findViewById.
        ViewHolder hold;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.youer_answer_list_item, null);
            hold = new ViewHolder();

            hold.userName = (TextView) convertView.findViewById(R.id.user_name);
            hold.askTime = (TextView) convertView.findViewById(R.id.ask_time);
            hold.forWho = (TextView) convertView.findViewById(R.id.forWho);
            hold.problemDescription = (TextView) convertView.findViewById(R.id.problem_description);
            hold.userheader = (CircleImageView) convertView.findViewById(R.id.user_header);
            hold.imgLayout= (LinearLayout) convertView.findViewById(R.id.img_layout);
            hold.doctorAnswerList = (OverScrollListView) convertView.findViewById(R.id.doctor_answer);
            convertView.setTag(hold);
        } else {
            // A recycled row already carries its holder, because every row inflated above gets one
            // through setTag.
            hold = (ViewHolder) convertView.getTag();
        }


        hold.userName.setText(list.get(position).getAnswerInfo().getUserName());
        hold.askTime.setText("两小时前");
        // Builds the "for whom" line by wrapping the family member's name in a phrase meaning
        // "asked for" that person.
        hold.forWho.setText("为" + list.get(position).getAnswerInfo().getFamilyPeople() + "提问");
        bitmapTools.display(hold.userheader,list.get(position).getAnswerInfo().getUserHeaderUrl(),R.mipmap.ic_launcher);
        hold.problemDescription.setText(list.get(position).getAnswerInfo().getQuestionContent());

        String[] urls =list.get(position).getAnswerInfo().getPicUrl();
        // With no pictures the whole strip is hidden, so its children keep whatever images they
        // held but are not seen.
        if (urls.length==0){
            hold.imgLayout.setVisibility(View.GONE);
        }else {
            hold.imgLayout.setVisibility(View.VISIBLE);
            // Each URL goes to the child at the same index, so the image layout must have at least
            // as many ImageView children as there are URLs.
            for (int i=0;i<urls.length;i++){
                ImageView imageView= (ImageView) hold.imgLayout.getChildAt(i);
                imageView.setVisibility(View.VISIBLE);
                bitmapTools.display(imageView,urls[i],R.mipmap.ic_launcher);
            }
            // Slots past the last URL are cleared and hidden so a recycled row shows no pictures
            // from its previous question. For example, 2 URLs in a 3-slot layout load slots 0 and
            // 1 and clear slot 2.
            for (int i=urls.length;i<hold.imgLayout.getChildCount();i++){
                ImageView imageView= (ImageView) hold.imgLayout.getChildAt(i);
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
            }
        }


        List<DoctorAnswerInfo> doctorAnswerInfos = list.get(position).getDoctorAnswerInfoList();
        // A new child adapter is set on every bind, because the nested answers differ from one
        // question to the next.
        YourAnswerChildAdapter yourAnswerChildAdapter = new YourAnswerChildAdapter(context, doctorAnswerInfos,bitmapTools);
        hold.doctorAnswerList.setAdapter(yourAnswerChildAdapter);
        return convertView;
    }

    /**
     * The fields are filled once in the inflate branch and read on every later bind of the same
     * row.
     */
    private class ViewHolder {
        private TextView userName;
        private TextView askTime;
        private TextView forWho;
        private TextView problemDescription;
        private CircleImageView userheader;
        private OverScrollListView doctorAnswerList;
        private LinearLayout imgLayout;
    }


}
