/*
 * Lets the user view and edit an extra-details entry, made of either a text description or a voice
 * recording plus a strip of images, and returns the edited entry to the calling screen. The
 * calling intent supplies the existing entry, its status and the already uploaded image keys, and
 * these are echoed into the views on start. Newly picked photos are uploaded at once, and each
 * finished upload adds a key/tag map to the shared list that the delete buttons also edit. Saving
 * packs the active input mode's content and the image list into the result intent. A closed
 * consultation hides saving and adding.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.https.UpdataEntity;
import cn.drateria.edao.user.https.UploadCallback;
import cn.drateria.edao.user.view.LunchQuesionRecoding;
import cn.drateria.edao.user.view.UpProgressImageView;

import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.ZoomPopupWindow;
import com.sellavo.library.widget.dialog.TakePhotoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 展示已经填写过的 更多资料内容
 *
 */
public class MoreHelpDetailActivity extends ParentActivity implements View.OnClickListener, TakePhotoDialog.TakePhotoCallback {

    private TakePhotoDialog takePhotoDialog;
    private TextView savaBtn;
    /**
     * These three are read from the recording view only when saving.
     */
    private String recoderPath;
    private String recodeUrlKey;//录音的key
    private int recoderTime;

    //聊天内容
    private ChatModel chatModel;
    /**
     * Each entry holds an uploaded file key under key and a local tag under tag; onCreate replaces
     * this initial list with the one from the intent, and the same list is returned on save.
     */
    private ArrayList<Map<String, String>> list = new ArrayList<>();
    private String status = "";
    private String token;
    private EditText describeEdits;
    private ImageView picAddBtn;
    /**
     * One flag per photo picked on this screen, in pick order; a flag turns true when that photo's
     * upload succeeds.
     */
    private List<Boolean> isupdateSuccess = new ArrayList<>();
    /**
     * textType and recoderType are always opposite: showInputText and showInputRecoder flip them,
     * and they decide which content is saved.
     */
    private boolean textType;
    private boolean recoderType;
    private RelativeLayout textInputBtn;
    private RelativeLayout recoderInputBtn;
    private LinearLayout scrollLayout;
    private LunchQuesionRecoding lunchQuesionRecoding;
    private TextView textInput;
    private TextView recoderInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiity_more_help_detail);
        screenManager.pushActivity(this);
        status = getIntent().getStringExtra("status");
        chatModel = (ChatModel) getIntent().getSerializableExtra("model");
        // Replaces the initial empty list, so the launching screen supplies historyImg;
        // initMessage reads its size.
        list = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("historyImg");
        token = mainApplication.getUserInfoModel().getToken();
        findViewById(R.id.return_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("诊疗经历、用药情况");
        savaBtn = (TextView) findViewById(R.id.commitBtn);
        savaBtn.setText("保存");
        savaBtn.setOnClickListener(this);
        textType = true;
        recoderType = false;
        initView();
    }

    private void initView() {
        scrollLayout = (LinearLayout) findViewById(R.id.input_scroll_layout);
        picAddBtn = (ImageView) findViewById(R.id.input_add);
        picAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhoto();
            }
        });
        lunchQuesionRecoding = (LunchQuesionRecoding) findViewById(R.id.recode_layout);
        describeEdits = (EditText) findViewById(R.id.input_describe);
        describeEdits.setHint("提供更多的信息，有助于专家更好的了解您的病情");
        textInput = (TextView) findViewById(R.id.text_input);
        recoderInput = (TextView) findViewById(R.id.radio_input);
        textInputBtn = (RelativeLayout) findViewById(R.id.text_input_btn);
        textInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputText();
            }
        });
        recoderInputBtn = (RelativeLayout) findViewById(R.id.radio_input_btn);
        recoderInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputRecoder();
            }
        });

        if (chatModel != null) {
            // Without a model, the text mode set in onCreate stays and no stored images are
            // echoed.
            initMessage(chatModel);
        }
        // A closed consultation becomes read-only: no saving, no new photos, and the recording
        // cannot be deleted.
        if (status.equals("consultation_close")) {
            savaBtn.setVisibility(View.GONE);
            picAddBtn.setClickable(false);
            lunchQuesionRecoding.hideDeleteBtn();
        }
    }

    private void initMessage(ChatModel chatModel) {
        // Only the txt and sound types choose a mode; any other type keeps the current one.
        if ("txt".equals(chatModel.getType())) {
            showInputText();
            describeEdits.setText(chatModel.getContent());
        } else if ("sound".equals(chatModel.getType())) {
            showInputRecoder();
            lunchQuesionRecoding.setRecoderUrl(chatModel.getContent());
        }
        if (list.size() > 0) {
            //当有图片回显的时候
            for (int i = 0; i < list.size(); i++) {
                final Map m = list.get(i);
                final String s = System.currentTimeMillis() + "";
                View view = getLayoutInflater().inflate(R.layout.add_pic_layou, null);
                final UpProgressImageView imageview = (UpProgressImageView) view.findViewById(R.id.illness_imageview);
                imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZoomPopupWindow zoomPopupWindow = new ZoomPopupWindow(MoreHelpDetailActivity.this);
                        // The stored key is appended to the file host to form the address shown
                        // full screen.
                        zoomPopupWindow.showMatchScreen("http://files.example/" + m.get("key"));
                    }
                });
                // Echoed images are already uploaded, so progress shows full and they get no
                // upload entity; deleting one only drops its map from list.
                imageview.setProgress(100);
                addImageView(view, (String) m.get("tag"), "http://files.example/" + m.get("key"), null);
            }
        }
    }

    //显示文字输入框
    private void showInputText() {
        describeEdits.setVisibility(View.VISIBLE);
        lunchQuesionRecoding.setVisibility(View.GONE);
        textInputBtn.setBackgroundResource(R.drawable.lunch_question_swich_bg);
        recoderInputBtn.setBackgroundDrawable(null);
        textInput.setTextColor(getResources().getColor(R.color.oder_nomel));
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_switch_text_on);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textInput.setCompoundDrawables(drawable, null, null, null);
        recoderInput.setTextColor(getResources().getColor(R.color.text_gray));
        Drawable radioOffDrawable = getResources().getDrawable(R.mipmap.ic_switch_radio_off);
        // The second icon takes the first icon's minimum size, so both switch icons are drawn with
        // the same bounds.
        radioOffDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        recoderInput.setCompoundDrawables(radioOffDrawable, null, null, null);
        recoderType = false;
        textType = true;
    }

    //显示录音输入框
    private void showInputRecoder() {
        describeEdits.setVisibility(View.GONE);
        lunchQuesionRecoding.setVisibility(View.VISIBLE);
        recoderInputBtn.setBackgroundResource(R.drawable.lunch_question_swich_bg);
        textInputBtn.setBackgroundDrawable(null);
        recoderInput.setTextColor(getResources().getColor(R.color.oder_nomel));
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_switch_text_off);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textInput.setCompoundDrawables(drawable, null, null, null);
        textInput.setTextColor(getResources().getColor(R.color.text_gray));
        Drawable radioOnDrawable = getResources().getDrawable(R.mipmap.ic_switch_radio_on);
        radioOnDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        recoderInput.setCompoundDrawables(radioOnDrawable, null, null, null);
        recoderType = true;
        textType = false;
    }

    //添加图片
    private void addPhoto() {
        // The dialog is created once and reused; its callback is this activity, which receives
        // each picked image in setShowViewCallBack.
        if (takePhotoDialog == null) {
            takePhotoDialog = new TakePhotoDialog(MoreHelpDetailActivity.this);
            takePhotoDialog.setCallback(MoreHelpDetailActivity.this);
        }
        takePhotoDialog.buildSettingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.error("enter onActivityResult");
        // Results go to the photo dialog; before the dialog exists they are dropped.
        if (takePhotoDialog != null) {
            takePhotoDialog.result(requestCode, resultCode, data);
        }
    }

    @Override
    public void setShowViewCallBack(Drawable drawable, final String path) {
        // This millisecond timestamp tags the picture so its delete button can find its map in
        // list after upload.
        final String tempTag = System.currentTimeMillis() + "";
        final View view = getLayoutInflater().inflate(R.layout.add_pic_layou, null);
        final UpProgressImageView imageview = (UpProgressImageView) view.findViewById(R.id.illness_imageview);
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoomPopupWindow zoomPopupWindow = new ZoomPopupWindow(MoreHelpDetailActivity.this);
                zoomPopupWindow.showMatchScreen(path);

            }
        });
        // flagIndex is the slot that the add after the upload call creates; e.g. with two earlier
        // picks the size is 2, the new false lands at index 2, and success sets index 2 to true.
        final int flagIndex = isupdateSuccess.size();
        UpdataEntity updataEntity = new UpdataEntity(this, new UploadCallback() {
            @Override
            public void progress(long cur, long count) {
                // Percent of bytes sent, e.g. 512 of 2048 gives 25.
                int progress = (int) (cur * 100 / count);
                imageview.setProgress(progress);
            }

            @Override
            public void success(String key) {
                // The map enters list only after a successful upload, so an image still uploading
                // is not part of the saved result.
                Map map = new HashMap<>();
                map.put("key", key);
                map.put("tag", tempTag);
                list.add(map);
                isupdateSuccess.set(flagIndex, true);
            }

            @Override
            public void onError(Exception e) {
                // If the user already removed the image, the failure passes without a toast.
                if (view.getParent() != null) {
                    scrollLayout.removeView(view);
                    Toast.makeText(MoreHelpDetailActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        updataEntity.updata(path, token, "message_img");
        isupdateSuccess.add(isupdateSuccess.size(), false);
        imageview.setImageDrawable(drawable);
        // The upload entity is passed along so deleting this image can abort its upload.
        addImageView(view, tempTag, path, updataEntity);
    }

    //添加图片视图
    private void addImageView(View view, final String tag, final String url, final UpdataEntity updataEntity) {
        view.findViewById(R.id.illness_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button's parent is the inflated cell, so the whole cell leaves the
                // strip.
                View deleteview = (View) v.getParent();
                scrollLayout.removeView(deleteview);
                if (updataEntity != null) {
                    updataEntity.abort();
                }
                int position = -1;
                // Scanning from the end and overwriting position leaves the lowest matching index,
                // and one map is removed; if the upload has not succeeded yet no map exists and
                // position stays -1.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).get("tag").equals(tag)) {
                        position = i;
                    }
                }
                if (position >= 0) {
                    list.remove(position);
                }
            }
        });
        scrollLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.commitBtn:
                //保存
                recoderPath = lunchQuesionRecoding.getRecoderPath();
                recoderTime = lunchQuesionRecoding.getTimeSec();
                recodeUrlKey = lunchQuesionRecoding.getRecoderUrl();
                ChatModel historyModel = new ChatModel();
                Intent intent = new Intent();
                // A recording is saved only in recording mode with an uploaded key; otherwise text
                // is saved in text mode; if neither holds, historyModel goes back with no type or
                // content.
                if (!TextUtils.isEmpty(recodeUrlKey) && recoderType) {
                    historyModel.setType("sound");
                    historyModel.setContent(recodeUrlKey);
                    historyModel.setTime(recoderTime);
                    LogUtil.error("更多信息录音");
                } else if (!TextUtils.isEmpty(describeEdits.getText().toString()) && textType) {
                    historyModel.setType("txt");
                    historyModel.setContent(describeEdits.getText().toString());
                    LogUtil.error("更多信息描述");

                }
                intent.putExtra("historyModel", historyModel);
                // The image list returns as edited here: echoed images not deleted plus finished
                // uploads.
                intent.putExtra("historyImg", list);
                setResult(RESULT_OK, intent);
                screenManager.popActivity(this);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics start here and end in onPause, keyed by the class name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(MoreHelpDetailActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(MoreHelpDetailActivity.class));
    }
}
