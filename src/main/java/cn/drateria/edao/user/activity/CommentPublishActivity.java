/*
 * Posts a reply either to a forum post or to an existing comment. onCreate reads a "comment" or a
 * "postModel" extra to set the ids sent with the reply, and pre-fills newComment with the author,
 * the parent text and the time. Each photo picked through TakePhotoDialog is shown in imgLayout
 * and uploaded at once. Each successful upload adds a tagged ImageModel to imgs, which its delete
 * button can remove. publishComment joins the uploaded keys with commas and posts them with the
 * text and the ids. On success it returns newComment to the caller as "newComment" with RESULT_OK.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.DiseaseFriendCommentModel;
import cn.drateria.edao.user.entity.DiseaseFriendPostingModel;
import cn.drateria.edao.user.entity.ImageModel;
import cn.drateria.edao.user.entity.UserInfoModel;
import cn.drateria.edao.user.https.UpdataEntity;
import cn.drateria.edao.user.https.UploadCallback;
import cn.drateria.edao.user.utils.DateTimeUtil;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.ZoomPopupWindow;
import com.sellavo.library.widget.dialog.TakePhotoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class CommentPublishActivity extends ParentActivity implements View.OnClickListener, TakePhotoDialog.TakePhotoCallback {

    private EditText edit;

    private String mainId = "";//主评论id

    private String parentId = "";//父评论id

    private String code = "";//对应bang id

    private DiseaseFriendCommentModel commentModel;

    private TakePhotoDialog takePhotoDialog;

    private String token;

    private ImageView addImg;

    private  LinearLayout imgLayout;

    /**
     * newComment is the reply handed back to the caller. onCreate fills in the author, the parent
     * comment and the time; publishComment adds the content, the ids and the images.
     */
    private DiseaseFriendCommentModel newComment = new DiseaseFriendCommentModel();

    /**
     * imgs holds only images whose upload has finished, in the order the uploads completed, each
     * matched to its thumbnail by tag.
     */
    private  ArrayList< ImageModel> imgs = new ArrayList<ImageModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        screenManager.pushActivity(this);

        UserInfoModel userInfoModel = mainApplication.getUserInfoModel();
        Intent intent = getIntent();
        // When replying to a comment, the reply takes that comment's thread, parent and board ids,
        // and keeps its text and author for display.
        commentModel = intent.getParcelableExtra("comment");
        if (commentModel != null) {
            mainId = commentModel.getMainId();//top data是评论，拿到它的mainId
            parentId = commentModel.getUuid();//parentid也要有，设置为评论数据的id
            code = commentModel.getCode();//code也要得到，如果是评论的评论，这个code是原始帖子的bang id
            newComment.setPcontent(commentModel.getContent());
            newComment.setPnickName(commentModel.getNickName());
        }

        newComment.setNickName(userInfoModel.getNickName());
        newComment.setPortrait(userInfoModel.getPortrait());

        long time = System.currentTimeMillis();
        Date date = new Date(time);
        // The creation time is the device time when the screen opens, not when the reply is
        // submitted.
        String currentTime = DateTimeUtil.getCurrentDateTime1(date);

        LogUtil.error("发布中"+currentTime);
        newComment.setCreateTime(currentTime);

        // If both extras are present, postModel is applied last. It overrides code and mainId,
        // while parentId from the comment is kept.
        DiseaseFriendPostingModel top = intent.getParcelableExtra("postModel");
        if (top != null) {
            code = top.getCode();
            mainId = top.getUuid();//主评论id其实就是帖子的uuid,其他都不需要，因为只是评论帖子
        }
        MainApplication mainApplication = (MainApplication) getApplication();
        UserInfoModel userInfo = mainApplication.getUserInfoModel();
        if (userInfo != null) {
            token = userInfo.getToken();
        }

        setContentView(R.layout.activity_publish_comment);
        findViewById(R.id.return_btn).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("发表评论");
        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setText("提交");
        commitBtn.setOnClickListener(this);
        edit = (EditText) findViewById(R.id.edit);

        imgLayout = (LinearLayout) findViewById(R.id.img_layout);

        addImg = (ImageView) findViewById(R.id.add_img);
        addImg .setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.add_img:
                LogUtil.error("CommentPublishActivity","添加照片");
                addPhoto();
                break;
            case R.id.commitBtn:
                String string = edit.getEditableText().toString();
                LogUtil.error("string.trim():" + string.trim());
                // Text that is empty or only whitespace is ignored without a message. Otherwise
                // the untrimmed text is sent.
                if (!TextUtils.isEmpty(string.trim())) {
                    LogUtil.error("string.trim():" + string.trim());
                    publishComment();
                }
                break;
        }
    }

    /**
     * 选择图片
     */
    private void addPhoto() {

        // The dialog is created once and reused, with this activity registered as its callback.
        if (takePhotoDialog == null) {
            takePhotoDialog = new TakePhotoDialog(this);
            takePhotoDialog.setCallback(this);
        }
        takePhotoDialog.buildSettingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (takePhotoDialog != null) {
            takePhotoDialog.result(requestCode, resultCode, data);
        }
    }


    @Override
    public void setShowViewCallBack(final Drawable drawable,final String path) {
        // tempTag is the current time in milliseconds as a string. It ties this thumbnail to the
        // ImageModel added when its upload succeeds.
        final String tempTag =  System.currentTimeMillis()+"";

        final View view = getLayoutInflater().inflate(R.layout.add_pic_layou, null);
        ImageView pic = (ImageView) view.findViewById(R.id.illness_imageview);
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoomPopupWindow zoom = new ZoomPopupWindow(CommentPublishActivity.this);
                // Tapping a thumbnail opens a zoomed view of the local file path, not of the
                // uploaded copy.
                zoom.showMatchScreen(path);//path:sd卡路径

            }
        });
        pic.setImageDrawable(drawable);


        // The thumbnail is added before the upload starts, so it appears at once and can be
        // deleted mid-upload.
        addImageView(view, tempTag, path);
        UpdataEntity updataEntity = new UpdataEntity(this, new UploadCallback() {
            @Override
            public void progress(long cur, long count) {

            }

            @Override
            public void success(String key) {
                // If the user deleted the thumbnail before the upload finished, the view is no
                // longer in imgLayout and the key is dropped, so the deleted image is never sent.
                if (view.getParent() != imgLayout) return;
                ImageModel model = new ImageModel();
                model.setUrl(key);
                model.setTag(tempTag);
                imgs.add(model);
            }

            @Override
            public void onError(Exception e) {
                // A failed upload removes its thumbnail, and no ImageModel is added.
                imgLayout.removeView(view);
                ToolsUtil.makeToast(CommentPublishActivity.this, "图片上传失败");
            }
        });
        updataEntity.updata(path,token,"bbs_img");
    }
    /**
     * 显示所选的图片
     *
     * @param view        图片的矩阵
     * @param tag         标志
     */
    private  void addImageView(final View view, final String tag ,final String url) {

        view.findViewById(R.id.illness_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete icon's parent is taken as the thumbnail view to remove.
                View parentView = (View) v.getParent();
                imgLayout.removeView(parentView);
                int index = -1;
                // The loop runs backwards and keeps overwriting index, so it ends at the lowest
                // matching position. For example, with matching tags at 0 and 2, index is 0, and
                // only one entry is removed.
                for (int i = imgs.size()-1;i >=0; i--){
                    ImageModel model = imgs.get(i);
                    String itemTag = model.getTag();
                    if (itemTag.equals(tag)){
                        index = i;
                    }
                }
                // the image may not be uploaded yet, so it may be missing from the list
                if (index >= 0) {
                    imgs.remove(index);
                }

            }
        });
        imgLayout.addView(view);
    }

    /**
     * 提交评论
     */
    private  void  publishComment(){

       StringBuffer stringBuffer = new StringBuffer();
        // The uploaded keys are joined with commas, so ["a","b","c"] becomes "a,b,c", and no
        // images gives "".
        if(imgs.size()>0){
            for(int i = 0;i<imgs.size();i++){
                stringBuffer.append(imgs.get(i).getUrl());
                if(i < imgs.size()-1){
                    stringBuffer.append(",");
                }
            }
        }

        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/token/bbs/patient/save";
        requestInfo.headers.put("token", token);
        // Every reply is sent with the fixed title "回复".
        requestInfo.params.put("title", "回复");
        requestInfo.params.put("content", edit.getText().toString());
        LogUtil.error("code:" + code);
        requestInfo.params.put("code", code);
        // parentId stays "" when replying directly to a post.
        requestInfo.params.put("parentId", parentId);
        LogUtil.error("mainid:" + mainId);
        requestInfo.params.put("mainId", mainId);
        LogUtil.error("图片路径",stringBuffer.toString());
        String string = stringBuffer.toString();
        requestInfo.params.put("urls",string);

        newComment.setContent(edit.getText().toString());

        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                spotsDialog.show();
            }

            @Override
            public void onFinish() {
                spotsDialog.dismiss();
            }

            @Override
            public void onResult(String response) {
                LogUtil.error(response);
                String[] answer = null;
                try {
                    answer = parseJson(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // answer stays null when parsing throws, so an unparsable reply is treated as a
                // failure, and the screen stays open for a retry.
                if (answer == null || !BaseSimpleConstants.isOK(answer[0])) {
                    ToolsUtil.makeToast(CommentPublishActivity.this, "评论失败，请重试");
                    return;
                }
                // The server's id for the comment, so that it can be answered and praised at once.
                newComment.setUuid(answer[1]);
                newComment.setMainId(mainId);
                newComment.setCode(code);
                Intent intent = new Intent();
                intent.putExtra("newComment", newComment);
                // The list of uploaded images is attached so the caller can show the reply's
                // pictures.
                newComment.setUrl(imgs);
                setResult(RESULT_OK, intent);
                // The screen closes only after a success reply; the result intent carries the
                // completed comment.
                screenManager.popActivity(CommentPublishActivity.this);
            }

            @Override
            public void onError(Exception error) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current) {

            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(CommentPublishActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(CommentPublishActivity.class));
    }
}
