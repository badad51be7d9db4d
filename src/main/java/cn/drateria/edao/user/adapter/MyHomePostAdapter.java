/*
 * Backs a list of the current user's posts, where each row shows a topic label mapped from the
 * post's code, the title, image thumbnails, like and comment counts and the creation time. Rows
 * are recycled through a ViewHolder kept in each row view's tag, so child views are looked up only
 * once per inflated row. The author name and avatar come from the logged-in user held by the
 * application object rather than from the post, so all rows show that user's name and avatar.
 * setDataList swaps the backing list and asks the list view to redraw.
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
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.DiseaseFriendPostingModel;
import cn.drateria.edao.user.entity.ImageModel;
import cn.drateria.edao.user.entity.UserInfoModel;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.widget.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MyHomePostAdapter extends BaseAdapter {
    /**
     * Backing data; setDataList replaces the reference instead of changing the list's contents.
     */
    private List<DiseaseFriendPostingModel> list;
    private Context context;
    private LayoutInflater layoutInflater;
    private BitmapTools bitmapTools;

    public MyHomePostAdapter(List<DiseaseFriendPostingModel> list, Context context) {
        this.list = list;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        bitmapTools = new BitmapTools(context);
    }

    /**
     * The new list must be non-null, because its size is logged right after the redraw request.
     */
    public void setDataList(List<DiseaseFriendPostingModel> list) {
        this.list = list;
        notifyDataSetChanged();
        LogUtil.error("adapter  list", "" + list.size());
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
        ViewHolder viewHolder = null;
        // Children are inflated and looked up only when no recycled row is offered; a recycled row
        // already carries its holder in its tag.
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
        String tag = null;

        // Maps the two-letter topic code to its display label. Any other code leaves tag null, and
        // setText(null) then shows an empty label.
        if (code.equals("YE")) {
            tag = "育儿";
        } else if (code.equals("YQ")) {
            tag = "孕期";
        } else if (code.equals("MX")) {
            tag = "慢性病";
        } else if (code.equals("KQ")) {
            tag = "口腔";
        } else if (code.equals("MR")) {
            tag = "美容";
        }

        viewHolder.themeTag.setText(tag);
        viewHolder.postTitle.setText(list.get(position).getTitle());

        ArrayList<ImageModel> urls = list.get(position).getUrl();


        // Each image URL fills one child ImageView, in order, and the leftover children are hidden
        // as INVISIBLE so the shown thumbnails keep their slots. With no images the whole row
        // collapses. Example: 2 URLs in a 3-child layout show children 0 and 1 and leave child 2
        // blank but still sized.
        if (urls.size() > 0) {
            viewHolder.imgLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < urls.size(); i++) {
                ImageView imageView = (ImageView) viewHolder.imgLayout.getChildAt(i);
                imageView.setVisibility(View.VISIBLE);
                // Image URLs are stored relative, so they are prefixed with the fixed image host
                // before loading, and a placeholder drawable is passed along.
                bitmapTools.display(imageView, "http://images.example/" + urls.get(i).getUrl(), R.mipmap.img_deletion_image);
            }
            for (int i = urls.size(); i < viewHolder.imgLayout.getChildCount(); i++) {
                viewHolder.imgLayout.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.imgLayout.setVisibility(View.GONE);
        }

        // The author shown is the logged-in user held by the application object, read again each
        // time a row is bound.
        MainApplication application = (MainApplication) context.getApplicationContext();


        UserInfoModel userInfoModel = application.getUserInfoModel();
        bitmapTools.display(viewHolder.floorHostHeader, "http://images.example/" + userInfoModel.getPortrait(), R.mipmap.img_default_avata);
        viewHolder.floorHostName.setText(userInfoModel.getNickName());
        viewHolder.goodNum.setText("" + list.get(position).getPraise());
        viewHolder.commemntNum.setText("" + list.get(position).getCommentCount());
        // The raw creation time string goes to DateFormatUtil.getApartNow, and its result is shown
        // as is.
        String str = list.get(position).getCreateTime();
        LogUtil.error("创建时间:" + str);
        String time;
        // If the creation time can't be parsed, answerTime is left blank.
        try {
            time = DateFormatUtil.getApartNow(str);
            viewHolder.answerTime.setText(time);
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.answerTime.setText("");
        }

        return convertView;
    }

    /**
     * Holds the row's child views so that rebinding a recycled row skips findViewById.
     */
    private class ViewHolder {
        TextView themeTag;
        ImageView isgood;
        TextView postTitle;
        LinearLayout imgLayout;
        CircleImageView floorHostHeader;
        TextView floorHostName;
        TextView answerTime;
        TextView goodNum;
        TextView commemntNum;
    }
}
