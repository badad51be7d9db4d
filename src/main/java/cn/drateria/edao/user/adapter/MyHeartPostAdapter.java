/*
 * Shows the user's forum posts. Each row has a section label derived from the post's code, the
 * title, as many thumbnails as the image row has children, the author's avatar and name, praise
 * and comment counts, and a relative creation time. Row views are found once per inflated layout
 * and kept in a ViewHolder stored as the view's tag, so recycled rows skip findViewById.
 * setDataList swaps in a new list and refreshes at once.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.DiseaseFriendPostingModel;
import cn.drateria.edao.user.entity.ImageModel;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.widget.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MyHeartPostAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<DiseaseFriendPostingModel> list;
    private Context context;
    private BitmapTools bitmapTools;


    public MyHeartPostAdapter(List<DiseaseFriendPostingModel> list, Context context) {
        this.list = list;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        bitmapTools = new BitmapTools(context);
    }

    /**
     * Unlike the constructor, this calls notifyDataSetChanged, so the ListView re-reads getCount
     * and rebinds its visible rows.
     */
    public void setDataList(List<DiseaseFriendPostingModel>list){
        this.list=list;
        this.notifyDataSetChanged();
        LogUtil.error("adapter  list",""+list.size());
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

    private class ViewHolder {
        TextView themeTag;
        ImageView isgood;//精华
        TextView postTitle;
        LinearLayout imgLayout;
        TextView floorHostName;
        CircleImageView floorHostHeader;
        TextView answerTime;
        TextView goodNum;
        TextView commemntNum;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.my_post_hava_answer_item, null);
            viewHolder = new ViewHolder();
            viewHolder.themeTag = (TextView) convertView.findViewById(R.id.theme_tag);
            viewHolder.isgood = (ImageView) convertView.findViewById(R.id.good_post_tag);
            viewHolder.postTitle = (TextView) convertView.findViewById(R.id.post_title);
            viewHolder.imgLayout = (LinearLayout) convertView.findViewById(R.id.img_layout);
            viewHolder.floorHostName = (TextView) convertView.findViewById(R.id.floor_host_name);
            viewHolder.floorHostHeader = (CircleImageView) convertView.findViewById(R.id.floor_host_header);
            viewHolder.answerTime = (TextView) convertView.findViewById(R.id.answer_time);
            viewHolder.goodNum = (TextView) convertView.findViewById(R.id.nice_num);
            viewHolder.commemntNum = (TextView) convertView.findViewById(R.id.comment_num);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LogUtil.error("MyHeartPostAdapter", "" + viewHolder.themeTag);
        String code = list.get(position).getCode();
        // Maps the post's two-letter code to a section label; a code outside these five leaves
        // keshi null, and setText(null) shows an empty tag.
        String keshi = null;
        if (code.equals("YE")) {
            keshi = "育儿";
        } else if (code.equals("YQ")) {
            keshi = "孕期";
        } else if (code.equals("MX")) {
            keshi = "慢性病";
        } else if (code.equals("KQ")) {
            keshi = "口腔";
        } else if (code.equals("MR")) {
            keshi = "美容";
        }

        viewHolder.themeTag.setText(keshi);
        viewHolder.postTitle.setText(list.get(position).getTitle());
        ArrayList<ImageModel> urls = list.get(position).getUrl();
        // The loop runs over the layout's ImageView children, not over the urls. With three
        // children and two urls, children 0 and 1 load images and child 2 goes INVISIBLE, keeping
        // its space; urls beyond the child count are not shown. Every child must be an ImageView
        // for the cast to succeed.
        if (urls.size() > 0) {
            viewHolder.imgLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < viewHolder.imgLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) viewHolder.imgLayout.getChildAt(i);
                if (i >= urls.size()) {
                    imageView.setVisibility(View.INVISIBLE);
                    continue;
                }
                imageView.setVisibility(View.VISIBLE);
                bitmapTools.display(imageView,
                        "http://oss.example/" + urls.get(i).getUrl(),
                        R.mipmap.img_deletion_image);
            }
        } else {
            // GONE collapses the image row when there are no images, whereas unused slots only go
            // INVISIBLE.
            viewHolder.imgLayout.setVisibility(View.GONE);
        }

        bitmapTools.display(viewHolder.floorHostHeader, "http://oss.example/" + list.get(position).getPortrait(), R.mipmap.img_default_avata);
        // A null or empty nickname is shown as 匿名.
        if (TextUtils.isEmpty(list.get(position).getNickName())) {
            viewHolder.floorHostName.setText("匿名");
        } else {

            viewHolder.floorHostName.setText(list.get(position).getNickName());
        }
        // The counts are concatenated with an empty string because an int passed to setText would
        // be read as a string resource id.
        viewHolder.goodNum.setText(list.get(position).getPraise() + "");
        viewHolder.commemntNum.setText(list.get(position).getCommentCount() + "");
        String str = list.get(position).getCreateTime();
        // Cleared first, so a recycled row does not keep the previous post's time when the new
        // time is empty or fails to parse.
        viewHolder.answerTime.setText("");
        try {
            // An empty createTime leaves the time field blank.
            if (!TextUtils.isEmpty(str)) {
                String date=DateFormatUtil.getApartNow(str);
                viewHolder.answerTime.setText(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
