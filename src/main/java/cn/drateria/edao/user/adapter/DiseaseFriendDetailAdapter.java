/*
 * Shows the comments of a post as list rows: avatar, name, relative time, text, a strip of images,
 * an optional quoted parent comment and praise and reply buttons. Each bind reads the row's praise
 * state from a local post table. Tapping praise sends a request with the user's token; on success
 * the count is raised, kept in an identity map so later binds show it, and the local table is
 * updated. The reply button starts a publish screen for a result. Rows themselves are not
 * clickable; only their child views react to taps.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.CommentPublishActivity;
import cn.drateria.edao.user.activity.DiseaseFriendDetailActivity;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.db.PostTableOperater;
import cn.drateria.edao.user.entity.DiseaseFriendCommentModel;
import cn.drateria.edao.user.entity.ImageModel;
import cn.drateria.edao.user.entity.PostInfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.BitmapTools;
import com.android.volley.ext.tools.HttpTools;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.widget.ZoomPopupWindow;

import java.text.ParseException;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseFriendDetailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<DiseaseFriendCommentModel> list;
    private BitmapTools bitmapTools;
    private HttpTools httpTools;
    /**
     * Read once in the constructor and sent as a header with every praise request.
     */
    private String token;
    /**
     * Keyed by object identity, not equals, so a raised count survives rebinding the same model
     * instance, but a new instance of the same post starts again from its own praise value.
     */
    private Map<DiseaseFriendCommentModel, Integer> praiseCounts = new IdentityHashMap<DiseaseFriendCommentModel, Integer>();

    /**
     * The praise click calls this without a null check, so it must be set before a row that is not
     * yet praised can be tapped.
     */
    private OnNiceBtnClickListener onNiceBtnClickListener;

    public void setOnNiceBtnClickListener(OnNiceBtnClickListener onNiceBtnClickListener) {
        this.onNiceBtnClickListener = onNiceBtnClickListener;
    }

    public DiseaseFriendDetailAdapter(Context context, List<DiseaseFriendCommentModel> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        bitmapTools = new BitmapTools(context);
        httpTools = new HttpTools(context);
        // The context's application must be a MainApplication holding user info, or the cast or
        // the token lookup fails.
        MainApplication application = (MainApplication) context.getApplicationContext();
        token = application.getUserInfoModel().getToken();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DiseaseFriendCommentModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is built when nothing is recycled or when the recycled holder was built for a
        // different position; a recycled view is kept only for the same position.
        if (convertView == null || ((ViewHolder) convertView.getTag()).pos != position) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.diseasa_friend_detail_item, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.diseasa_friend_detail_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.diseasa_friend_detail_name);
            viewHolder.say = (ImageView) convertView.findViewById(R.id.diseasa_friend_detail_say);
            viewHolder.content = (TextView) convertView.findViewById(R.id.diseasa_friend_detail_content);
            // Stores the position this holder was built for, which the check above compares.
            viewHolder.pos = position;

            viewHolder.oldcontent = (TextView) convertView.findViewById(R.id.old_answer);
            viewHolder.imgLayout = (LinearLayout) convertView.findViewById(R.id.image_parent);
            viewHolder.praiseBtn = (RelativeLayout) convertView.findViewById(R.id.praise_btn);
            viewHolder.praiseNum = (TextView) convertView.findViewById(R.id.praise_num);
            viewHolder.pariseIcon = (ImageView) convertView.findViewById(R.id.diseasa_friend_detail_praise);
            viewHolder.commentBtn = (RelativeLayout) convertView.findViewById(R.id.comment_btn);
            viewHolder.time = (TextView) convertView.findViewById(R.id.diseasa_friend_detail_time);
            viewHolder.answerLayout = (LinearLayout) convertView.findViewById(R.id.answer_layout);
            viewHolder.answerName = (TextView) convertView.findViewById(R.id.answer_name);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DiseaseFriendCommentModel diseaseFriendCommentModel = getItem(position);
        String createTime = diseaseFriendCommentModel.getCreateTime();
        LogUtil.error("str" + createTime);

        String times = null;
        try {
            // Formats the creation time relative to now; if parsing fails, the exception is
            // printed and the time text is not set.
            times = DateFormatUtil.getApartNow(createTime);
            viewHolder.time.setText(times);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The avatar URL is the media prefix plus the portrait path, with the default avatar shown
        // until and unless it loads.
        bitmapTools.display(viewHolder.icon, "http://media-bucket.example/" + diseaseFriendCommentModel.getPortrait(), R.mipmap.img_default_avata);
        // A null or empty nickname shows a fixed placeholder name instead.
        if (TextUtils.isEmpty(diseaseFriendCommentModel.getNickName())) {
            viewHolder.name.setText("匿名");
        } else {
            viewHolder.name.setText(diseaseFriendCommentModel.getNickName());
        }

        viewHolder.content.setText(diseaseFriendCommentModel.getContent());

        // getUrl must return a non-null list, since its size is read directly.
        final List<ImageModel> urls = diseaseFriendCommentModel.getUrl();
        if (urls.size() > 0) {
            viewHolder.imgLayout.setVisibility(View.VISIBLE);
            // The loop runs over the image views already in the layout, not over the URLs: with 3
            // child views and 2 URLs, the first two show images and the third is made invisible,
            // so it keeps its space.
            for (int i = 0; i < viewHolder.imgLayout.getChildCount(); i++) {

                // URLs beyond the list give null here; such children are hidden below and never
                // displayed.
                String url = i < urls.size() ? urls.get(i).getUrl() : null;
                final ImageView imageView = (ImageView) viewHolder.imgLayout.getChildAt(i);
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZoomPopupWindow zoomPopupWindow = new ZoomPopupWindow(context);
                        // finalI picks the URL for this child, so the tapped image opens full
                        // screen.
                        zoomPopupWindow.showMatchScreen("http://media-bucket.example/" + urls.get(finalI).getUrl());
                    }
                });

                // Made visible first because a reused row may have hidden this child in an earlier
                // bind.
                imageView.setVisibility(View.VISIBLE);
                if (i < urls.size()) {

                    bitmapTools.display(imageView, "http://media-bucket.example/" + url, R.mipmap.img_deletion_image);

                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }

        } else if (urls.size() < 1) {
            viewHolder.imgLayout.setVisibility(View.GONE);
        }

        String oldContetn = diseaseFriendCommentModel.getPcontent();
        // Only null hides the quoted block; an empty string still shows it.
        if (oldContetn == null) {
            viewHolder.answerLayout.setVisibility(View.GONE);
        } else {
            viewHolder.answerLayout.setVisibility(View.VISIBLE);
            viewHolder.oldcontent.setText(oldContetn);

            if (TextUtils.isEmpty(diseaseFriendCommentModel.getPnickName())){
                viewHolder.answerName.setText("回复：匿名");
            }else {
                viewHolder.answerName.setText("回复：" + diseaseFriendCommentModel.getPnickName());
            }

        }

        /**
         * 点赞相关
         */
        operater = new PostTableOperater(context);
        // Null when this post has no record in the local table yet.
        final PostInfoModel postInfoModel = operater.serchPost(diseaseFriendCommentModel.getUuid());
        // Held in a one-element array so the click listener and the response callback can change
        // it after the bind.
        final boolean[] isParise = {false};
        if (postInfoModel != null) {

            isParise[0] = postInfoModel.isparise();
            LogUtil.error("是否被点赞：" + isParise[0]);

        }
        if (isParise[0] == true) {
            viewHolder.pariseIcon.setImageResource(R.mipmap.ic_nice_gray_pressed);
        } else {
            viewHolder.pariseIcon.setImageResource(R.mipmap.ic_nice_gray);
        }

        viewHolder.commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommentPublishActivity.class);
                // The row model is sent as a Parcelable, so it must implement that interface.
                intent.putExtra("comment", (Parcelable) list.get(position));
                ((DiseaseFriendDetailActivity) context).startActivityForResult(intent, 3000);
            }
        });

        // A count stored after a successful tap wins over the model's own value; e.g. praise 5 in
        // the model and one success stores 6, so a rebind shows 6.
        Integer savedNum = praiseCounts.get(diseaseFriendCommentModel);
        final int[] ppariseNum = new int[]{savedNum != null ? savedNum : diseaseFriendCommentModel.getPraise()};
        final ViewHolder holder = viewHolder;
        viewHolder.praiseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified only while the row is not praised locally, but the
                // request below is sent either way.
                if (isParise[0] == false) {
                    onNiceBtnClickListener.onNiceBtnClick();
                }
                RequestInfo requestInfo = new RequestInfo();
                requestInfo.url = "http://api-server.example:3000/iface/token/bbs/praise";
                requestInfo.headers.put("token", token);
                // The post is identified to the server by its uuid as contentId.
                requestInfo.params.put("contentId", diseaseFriendCommentModel.getUuid());

                httpTools.post(requestInfo, new HttpCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onResult(String result) {
                        LogUtil.error("帖子点赞：" + result);
                        try {
                            String[] jsonstrs = parseJson(result);
                            // jsonstrs[0] is the response code returned by parseJson.
                            if (BaseSimpleConstants.isOK(jsonstrs[0])) {
                                isParise[0] = true;
                                ppariseNum[0]++;
                                // Storing the new count keyed by the model lets later binds of the
                                // same instance show it.
                                praiseCounts.put(diseaseFriendCommentModel, ppariseNum[0]);
                                holder.praiseNum.setText(ppariseNum[0] + "");
                                holder.pariseIcon.setImageResource(R.mipmap.ic_nice_gray_pressed);

                                // This is the record found at bind time: none means a new praised
                                // record is inserted; otherwise the existing one is updated.
                                if (postInfoModel == null) {//插入帖子
                                    PostInfoModel postInfoModel = new PostInfoModel();
                                    postInfoModel.setUid(diseaseFriendCommentModel.getUuid());
                                    postInfoModel.setIsparise(true);
                                    operater.insertPost(postInfoModel);
                                } else {//更改状态
                                    operater.updateParisePost(diseaseFriendCommentModel.getUuid());
                                }

                            } else if ("E0012".equals(jsonstrs[0])) {
                                isParise[0] = true;
                                if (postInfoModel == null) {//插入帖子
                                    PostInfoModel postInfoModel = new PostInfoModel();
                                    postInfoModel.setUid(diseaseFriendCommentModel.getUuid());
                                    postInfoModel.setIsparise(true);
                                    operater.insertPost(postInfoModel);
                                }
                                holder.pariseIcon.setImageResource(R.mipmap.ic_nice_gray_pressed);

                                Toast.makeText(context, "已赞", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onLoading(long count, long current) {

                    }
                });

            }
        });
        // Sets the count shown at bind time; taps update it later through holder.
        viewHolder.praiseNum.setText(ppariseNum[0] + "");
        return convertView;
    }

    private PostTableOperater operater;

    /**
     * Both keys are required: getString throws JSONException if "code" or "content" is missing,
     * and the result is {code, content}.
     */
    public String[] parseJson(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);

        String code = jsonObject.getString("code");
        String message = jsonObject.getString("content");
        return new String[]{code, message};
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position keeps whole rows from being selected or clicked.
        return false;
    }

    /**
     * Caches the row's child views with the position the row was built for, stored as the row
     * view's tag.
     */
    private class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView say;
        TextView content;
        TextView time;
        TextView oldcontent;
        LinearLayout imgLayout;
        RelativeLayout praiseBtn;
        RelativeLayout commentBtn;

        TextView praiseNum;
        ImageView pariseIcon;
        int pos;
        LinearLayout answerLayout;
        TextView answerName;
    }

    /**
     * Called when praise is tapped on a row that is not yet praised locally, before the request is
     * sent.
     */
    public static interface OnNiceBtnClickListener {
        public void onNiceBtnClick();
    }

}
