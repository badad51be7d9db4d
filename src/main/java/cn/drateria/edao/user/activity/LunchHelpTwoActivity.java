/*
 * Lets a user file a new help request, or edit an existing one, by picking a family member,
 * describing symptoms as text or a voice recording, attaching photos and giving a phone number,
 * then posting everything in one request. When editing, initview sorts the old messages by their
 * des and type into the old mobile, default, cure and history entries and image keys. Each photo
 * is uploaded as soon as it is picked, and a successful upload adds a key/tag map to list. commit
 * joins those keys and chooses the recording or the text by the recoderType and textType flags.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.InterrogationInfoModel;
import cn.drateria.edao.user.https.UpdataEntity;
import cn.drateria.edao.user.https.UploadCallback;
import cn.drateria.edao.user.view.LunchQuesionRecoding;
import cn.drateria.edao.user.view.UpProgressImageView;
import cn.drateria.edao.user.view.dialog.ThemeDialog;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.ZoomPopupWindow;
import com.sellavo.library.widget.dialog.TakePhotoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 发起求助：语音 文字 选人
 */
public class LunchHelpTwoActivity extends ParentActivity implements View.OnClickListener, TakePhotoDialog.TakePhotoCallback {

    //聊天图片上传服务器后的key值
    StringBuffer stringBuffer = new StringBuffer();
    /**
     * Shows the chosen member's portrait; it is filled either by getFamilyModel or by the picker
     * result, and tapping it opens the picker only for new requests.
     */
    private CircleImageView header;
    private View selectFamilyMember;                    //选择用户
    private ImageView picAddBtn;                        //添加图片按钮
    private TakePhotoDialog takePhotoDialog;            //拍照或选择图片对话框
    private LinearLayout scrollLayout;                  //上传图片layout
    private Animation animation;                        //播放旋转动画
    private EditText describeEdits;                       //病情描述
    private EditText phoneNumedit;                      //电话号码
    private LunchQuesionRecoding lunchQuesionRecoding;   //录音
    /**
     * recoderType and textType are always set together and hold opposite values; showInputText and
     * showInputRecoder are the only places that flip them after onCreate.
     */
    private boolean recoderType;                        //是否是录音
    private boolean textType;                           //是否是文字
    private TextView textInput;
    private RelativeLayout textInputBtn;
    private TextView recoderInput;


    private RelativeLayout recoderInputBtn;
    /**
     * Read from the recorder widget at commit time and sent as "url" only when recording mode is
     * active.
     */
    private String recodeUrlKey;                        //已录音上传到服务器的key值
    private String recoderPath;

    private String token;                               //token
    private int recoderTime;                            //录音时间
    /**
     * Each entry holds the uploaded image's server "key" and a "tag" that links it to its
     * thumbnail's delete button. Entries follow the order in which uploads finish, which need not
     * match the order of the thumbnails on screen.
     */
    private List<Map<String, String>> list = new ArrayList<>();        //上传图片存储服务器返回key值的链表
    /**
     * True when editing an existing consultation: commit then posts to the update address with the
     * sessionid, and the header stops opening the member picker.
     */
    private boolean isChange = false;
    private InterrogationInfoModel interrogationInfoModel;      //咨询信息的记录
    private Familymodel familymodel;                          //所选中的用户
    private ChatModel oldMoible;                              //原始电话号码
    private ChatModel oldDefault;                             //原始病情描述
    private ChatModel oldCure;                                //原始治疗情况
    private ChatModel oldHistory;                             //原始既往史
    /**
     * Same key/tag map shape as list; it is filled from "historyImg" messages when editing and
     * replaced wholesale by the history screen's result.
     */
    private ArrayList<Map<String, String>> historyImgs = new ArrayList<>();

    /**
     * Stays empty for a new request; the value "consultation_close" disables member selection,
     * photo adding and phone editing, and stops delete handlers from being attached to thumbnails.
     */
    private String status = "";
    /**
     * Holds one flag per picked photo, at the slot index captured in setShowViewCallBack; a
     * successful upload sets its slot to true.
     */
    private List<Boolean> isupdateSuccess = new ArrayList<>();          //保证上传成功的key有值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lunch_help_details);
        // Starts in text mode; initview may then switch to recording mode through initMessage when
        // the old description is a sound message.
        recoderType = false;
        textType = true;
        animation = AnimationUtils.loadAnimation(this, R.anim.playing_rotate);
        // The token has to be read before getFamilyModel runs, because that request puts it in its
        // header.
        token = mainApplication.getUserInfoModel().getToken();
        interrogationInfoModel = (InterrogationInfoModel) getIntent().getSerializableExtra("model");
        isChange = getIntent().getBooleanExtra("isChange", false);
        if (interrogationInfoModel != null) {
            // The member lookup is asynchronous, so the header shows the default image until the
            // response arrives.
            getFamilyModel();
        }
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("发起求助");
        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(this);
        // initview must run after the extras are read, because it depends on isChange, status and
        // interrogationInfoModel.
        initview();
    }

    /**
     * @Description: 初始化控件
     */
    private void initview() {
        header = (CircleImageView) findViewById(R.id.family_header);
        header.requestFocus();
        selectFamilyMember = findViewById(R.id.select_family_member);
        selectFamilyMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LunchHelpTwoActivity.this, SelectFamilyPeopleAcivity.class);
                // Request code 10001 is matched in onActivityResult, which reads the chosen member
                // from the "people" extra.
                startActivityForResult(intent, 10001);
            }
        });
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
        findViewById(R.id.more_help_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before leaving so the recording does not keep playing behind
                // the next screen.
                lunchQuesionRecoding.stopPlay();
                Intent intent = new Intent(LunchHelpTwoActivity.this, MoreHelpDetailActivity.class);
                intent.putExtra("model", oldHistory);
                intent.putExtra("historyImg", historyImgs);
                intent.putExtra("status", status);
                // Request code 12000 comes back to onActivityResult, which replaces oldHistory and
                // historyImgs with the edited values.
                startActivityForResult(intent, 12000);

            }
        });
        describeEdits.setHint("请描述症状或身体状态，便于医生准确的解答。");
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


        // When editing, only the selectFamilyMember row still opens the picker, and that row is
        // disabled too for a closed consultation.
        if (!isChange) {
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LunchHelpTwoActivity.this, SelectFamilyPeopleAcivity.class);
                    startActivityForResult(intent, 10001);
                }
            });
        }

        phoneNumedit = (EditText) findViewById(R.id.phone_num);
        if (interrogationInfoModel != null) {
            status = interrogationInfoModel.getStatus();
            // For a closed consultation, member selection, photo adding, phone editing and the
            // recording's delete button are disabled, though the text box stays editable.
            if (status.equals("consultation_close")) {
                selectFamilyMember.setClickable(false);
                picAddBtn.setClickable(false);
                phoneNumedit.setFocusable(false);
                lunchQuesionRecoding.hideDeleteBtn();
            }
        }
        // Editing needs the "model" extra, because getInitMessage is called on
        // interrogationInfoModel here with no null check.
        if (isChange) {
            List<ChatModel> chatModels = interrogationInfoModel.getInitMessage();
            for (int i = 0; i < chatModels.size(); i++) {
                ChatModel chatModel = chatModels.get(i);
                // des marks a message's role in the request; if two messages share a des, the
                // later one overwrites the earlier one.
                if (chatModel.getDes() != null) {
                    LogUtil.error("chatModel.getDes():" + chatModel.getDes());
                    if (chatModel.getDes().equals("mobile")) {
                        oldMoible = chatModel;
                    } else if (chatModel.getDes().equals("default")) {
                        LogUtil.error("有病情描述");
                        oldDefault = chatModel;
                        // Only the default description is loaded into the form; cure is kept but
                        // not shown, and history is forwarded to the history screen.
                        initMessage(oldDefault);
                    } else if (chatModel.getDes().equals("cure")) {
                        oldCure = chatModel;
                    } else if (chatModel.getDes().equals("history")) {
                        oldHistory = chatModel;
                    }
                }
                if (chatModel.getType().equals("img")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("key", chatModel.getContent());
                    // The tag is the current millis string followed by the loop index, e.g. 1234
                    // and i = 2 give "12342", so tags made in one pass differ from each other.
                    map.put("tag", "" + System.currentTimeMillis() + i);
                    list.add(map);
                }
                // History images are kept apart from list and are only passed on to the history
                // screen and to commit.
                if (chatModel.getType().equals("historyImg")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("key", chatModel.getContent());
                    map.put("tag", "" + System.currentTimeMillis() + i);
                    historyImgs.add(map);
                }
            }
            if (oldMoible != null) {
                phoneNumedit.setText(oldMoible.getContent());
            }
            // Redraws existing images as already finished uploads: the progress is set to 100 and
            // no upload entity is passed, so deleting one only drops its list entry.
            for (int i = 0; i < list.size(); i++) {
                final Map m = list.get(i);
                View view = getLayoutInflater().inflate(R.layout.add_pic_layou, null);
                final UpProgressImageView imageview = (UpProgressImageView) view.findViewById(R.id.illness_imageview);
                imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZoomPopupWindow zoomPopupWindow = new ZoomPopupWindow(LunchHelpTwoActivity.this);
                        zoomPopupWindow.showMatchScreen("http://media.consult-service.example/" + m.get("key"));
                    }
                });
                imageview.setProgress(100);
                bitmapTools.display(imageview, "http://media.consult-service.example/" + m.get("key"), R.mipmap.img_default_avata);
                addImageView(view, (String) m.get("tag"), "http://media.consult-service.example/" + m.get("key"), null);
            }
        }
    }

    /**
     * Restores the old description: a "txt" message fills the text box, and a "sound" message
     * switches to recording mode and gives the recorder its content as the recording address; any
     * other type leaves the form unchanged.
     */
    private void initMessage(ChatModel chatModel) {
        if (chatModel.getType().equals("txt")) {
            showInputText();
            describeEdits.setText(chatModel.getContent());
        } else if (chatModel.getType().equals("sound")) {
            showInputRecoder();
            lunchQuesionRecoding.setRecoderUrl(chatModel.getContent());

        }
    }

    private void showInputText() {
        // Playback stops first because the recorder view is about to be hidden.
        lunchQuesionRecoding.stopPlay();
        describeEdits.setVisibility(View.VISIBLE);
        lunchQuesionRecoding.setVisibility(View.GONE);
        textInputBtn.setBackgroundResource(R.drawable.lunch_question_swich_bg);
        recoderInputBtn.setBackgroundDrawable(null);


        textInput.setTextColor(getResources().getColor(R.color.oder_nomel));
        Drawable drawableRight = getResources().getDrawable(R.mipmap.ic_switch_text_on);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        textInput.setCompoundDrawables(drawableRight, null, null, null);

        recoderInput.setTextColor(getResources().getColor(R.color.text_gray));
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_switch_radio_off);
        // Both icons are sized from the "on" icon's minimum width and height.
        drawable.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        recoderInput.setCompoundDrawables(drawable, null, null, null);

        recoderType = false;
        textType = true;
    }

    /**
     * Unlike showInputText, this shows the recorder and stops no playback; it only swaps
     * visibility, highlight and the two mode flags.
     */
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
        Drawable drawableText = getResources().getDrawable(R.mipmap.ic_switch_radio_on);
        drawableText.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        recoderInput.setCompoundDrawables(drawableText, null, null, null);

        recoderType = true;
        textType = false;
    }


    /**
     * @Description: 跳转到图片选择对话框
     */

    private void addPhoto() {
        // The dialog is created once and reused; its picks come back to setShowViewCallBack,
        // because this activity is the callback.
        if (takePhotoDialog == null) {
            takePhotoDialog = new TakePhotoDialog(this);
            takePhotoDialog.setCallback(this);
        }
        takePhotoDialog.buildSettingDialog();
    }

    /**
     * @Description: 回调事件
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.error("enter onActivityResult");
        // Every result goes to the photo dialog first so its camera and gallery results reach it;
        // results for codes 10001 and 12000 pass through it too.
        if (takePhotoDialog != null) {
            takePhotoDialog.result(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && requestCode == 10001) {
            // With RESULT_OK the returned data is used without a null check, so the picker must
            // always put a "people" extra in it.
            familymodel = (Familymodel) data.getSerializableExtra("people");
            bitmapTools.display(header, "http://media.consult-service.example/" + familymodel.getPortrait(), R.mipmap.img_default_avata);
        }
        if (resultCode == RESULT_OK && requestCode == 12000) {
            oldHistory = (ChatModel) data.getSerializableExtra("historyModel");
            // Both the history message and its image list are replaced, so a cleared list from
            // that screen removes every history image from the next commit.
            historyImgs = (ArrayList<Map<String, String>>) data.getSerializableExtra("historyImg");
        }
    }

    /**
     * @Description: 选取照片回调方法
     */

    @Override
    public void setShowViewCallBack(final Drawable drawable, final String path) {
        // The millis tag links this thumbnail's delete button to the list entry that is added once
        // the upload succeeds.
        final String tempTag = "" + System.currentTimeMillis();
        // The slot index is the flag list's size before the add below, e.g. with two photos
        // already picked the size is 2 and this photo gets slot 2.
        final int flagIndex = isupdateSuccess.size();
        final View view = getLayoutInflater().inflate(R.layout.add_pic_layou, null);
        final UpProgressImageView imageview = (UpProgressImageView) view.findViewById(R.id.illness_imageview);
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoomPopupWindow zoomPopupWindow = new ZoomPopupWindow(LunchHelpTwoActivity.this);
                zoomPopupWindow.showMatchScreen(path);
            }
        });

        UpdataEntity updataEntity = new UpdataEntity(this, new UploadCallback() {
            @Override
            public void progress(long cur, long count) {
                // Turns bytes into a percentage, e.g. cur = 512 and count = 2048 gives 25.
                int progress = (int) (cur * 100 / count);
                imageview.setProgress(progress);
            }

            @Override
            public void success(String key) {
                // A thumbnail with no parent was deleted by the user, so its late upload result is
                // dropped and its key never enters list.
                if (view.getParent() == null) {
                    return;
                }
                Map map = new HashMap();
                map.put("key", key);
                map.put("tag", tempTag);
                list.add(map);
                isupdateSuccess.set(flagIndex, true);

            }

            @Override
            public void onError(Exception e) {
                if (view.getParent() == null) {
                    return;
                }
                // A failed upload removes its thumbnail; no list entry exists for it, so nothing
                // else needs clearing.
                scrollLayout.removeView(view);
                Toast.makeText(LunchHelpTwoActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
            }
        });

        // The upload starts before the thumbnail is added, under the "message_img" category, and
        // uses the session token.
        updataEntity.updata(path, token, "message_img");
        imageview.setImageDrawable(drawable);
        addImageView(view, tempTag, path, updataEntity);
        // Appending at index size() is the same as add at the end, so this photo takes the slot
        // captured in flagIndex.
        isupdateSuccess.add(isupdateSuccess.size(), false);

    }

    /**
     * @Description: 在布局中添加ImageView
     * @param: tag：时间戳
     */
    private void addImageView(View view, final String tag, final String url, final UpdataEntity updataEntity) {
        LogUtil.error("status:" + status);
        // A closed consultation gets no delete handlers, so its thumbnails cannot be removed.
        if (!status.equals("consultation_close")) {
            view.findViewById(R.id.illness_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row removed is the delete button's parent, so the button must be
                            // a direct child of the inflated item layout.
                            View v1 = (View) v.getParent();
                            scrollLayout.removeView(v1);
                            if (updataEntity != null) {
                                // Aborting an upload that is still running stops it, and the
                                // parent checks in its callbacks ignore any result that arrives
                                // late.
                                updataEntity.abort();
                            }
                            int position = -1;
                            // The scan runs backwards and assigns on every match, so it ends on
                            // the lowest matching index; tags are unique, so normally only one
                            // entry matches.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                if (list.get(i).get("tag").equals(tag)) {
                                    position = i;
                                }
                            }
                            // No entry is found when the upload has not finished yet, and only the
                            // view is removed in that case.
                            if (position >= 0) {
                                list.remove(position);

                            }
                        }
                    }

            );
        }
        scrollLayout.addView(view);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                lunchQuesionRecoding.stopPlay();
                screenManager.popActivity(this);
                break;
            case R.id.commitBtn:
                lunchQuesionRecoding.stopPlay();
                commit();
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The top bar color is applied again before the framework restores saved view state.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void commit() {
        // Path, key and length are read from the recorder just before sending; the key is the
        // uploaded recording and the path is the local file.
        recoderPath = lunchQuesionRecoding.getRecoderPath();
        recodeUrlKey = lunchQuesionRecoding.getRecoderUrl();

        recoderTime = lunchQuesionRecoding.getTimeSec();

        // Without a token nothing is sent, and only a login prompt appears.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, "请登陆", Toast.LENGTH_SHORT).show();
        } else {
            // 修改时可沿用原始病情描述
            if ((!recoderType || TextUtils.isEmpty(recoderPath)) && (!textType || TextUtils.isEmpty(describeEdits.getText().toString()))) {
                // This branch runs when neither active mode has input, e.g. text mode with an
                // empty box. New requests are rejected; edits go on only if an old description
                // exists to fall back on.
                if (!isChange) {
                    Toast.makeText(this, "必须输入病情描述或语音", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (oldDefault == null) {
                    Toast.makeText(this, "必须输入病情描述或语音", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            String phoneNum = phoneNumedit.getText().toString();
            // The phone number must be non-empty and pass isMobileNO; otherwise the toast at the
            // end is shown and no request is made.
            if (!TextUtils.isEmpty(phoneNum) && ToolsUtil.isMobileNO(phoneNum)) {
                RequestInfo requestInfo = new RequestInfo();
                // An update names the session by sessionid; a new request sends familyId only if a
                // member was chosen, plus sessionType "consultation".
                if (isChange) {
                    requestInfo.url = "http://api.consult-service.example:3000/iface/token/message/consultation/update";
                    LogUtil.error("修改");
                    requestInfo.params.put("sessionid", interrogationInfoModel.getSessionid());
                } else {
                    LogUtil.error("新增");
                    requestInfo.url = "http://api.consult-service.example:3000/iface/token/message/create";
                    if (familymodel != null) {
                        requestInfo.params.put("familyId", familymodel.getUuid());
                    }
                    requestInfo.params.put("sessionType", "consultation");
                }
                requestInfo.params.put("mobile", phoneNum);

                LogUtil.error("describeEdits[0].getText().toString():" + describeEdits.getText().toString());
                LogUtil.error("recodeUrlKey[0]:" + recodeUrlKey);

                // The description is sent with this precedence: the uploaded recording in
                // recording mode, then the typed text in text mode, then the old default
                // description.
                if (!TextUtils.isEmpty(recodeUrlKey) && recoderType) {
                    LogUtil.error("recodeUrlKey[0] 1");
                    requestInfo.params.put("url", recodeUrlKey);
                    requestInfo.params.put("time", recoderTime + "");
                    LogUtil.error("信息录音");
                } else if (!TextUtils.isEmpty(describeEdits.getText().toString()) && textType) {
                    LogUtil.error("信息文字");
                    requestInfo.params.put("content", describeEdits.getText().toString());
                } else if (oldDefault != null) {
                    LogUtil.error("recodeUrlKey[0] 3");
                    if (oldDefault.getType().equals("txt")) {
                        requestInfo.params.put("content", oldDefault.getContent());
                    } else if (oldDefault.getType().equals("sound")) {
                        requestInfo.params.put("url", oldDefault.getContent());
                        LogUtil.error("oldDefault.getTime():" + oldDefault.getTime());
                        requestInfo.params.put("time", oldDefault.getTime() + "");
                    }
                }
                // History is sent whatever the input mode, either as text or as a recording
                // address with its length, from the original messages or from the history screen.
                if (oldHistory != null) {
                    if ("txt".equals(oldHistory.getType())) {
                        requestInfo.params.put("historyContent", oldHistory.getContent());
                    } else if ("sound".equals(oldHistory.getType())) {
                        requestInfo.params.put("historyURL", oldHistory.getContent());
                        LogUtil.error("oldHistory.getTime():" + oldHistory.getTime());
                        requestInfo.params.put("historyTime", oldHistory.getTime() + "");
                    }
                }
                // Keys are joined with commas and no trailing comma, e.g. keys a, b and c become
                // "a,b,c".
                if (historyImgs.size() > 0) {
                    StringBuffer historybuffer = new StringBuffer();
                    for (int i = 0; i < historyImgs.size(); i++) {
                        historybuffer.append(historyImgs.get(i).get("key"));
                        if (i < historyImgs.size() - 1) {
                            historybuffer.append(",");
                        }
                    }
                    requestInfo.params.put("historyImgs", historybuffer.toString());
                }
                if (list.size() > 0) {
                    // The buffer is a field, so it is cleared first; otherwise a second commit
                    // would add its keys after the first commit's keys.
                    stringBuffer.setLength(0);
                    for (int i = 0; i < list.size(); i++) {
                        stringBuffer.append(list.get(i).get("key"));
                        if (i < list.size() - 1) {
                            stringBuffer.append(",");
                        }
                    }
                    requestInfo.params.put("imgs", stringBuffer.toString());
                }
                requestInfo.headers.put("token", token);
                // The busy dialog is shown and hidden by the start and finish callbacks, and the
                // outcome dialog comes from either the result or the error callback.
                httpTools.post(requestInfo, new HttpCallback() {
                    @Override
                    public void onStart() {
                        spotsDialog.show();

                    }

                    @Override
                    public void onLoading(long count, long current) {
                    }

                    @Override
                    public void onFinish() {
                        spotsDialog.dismiss();

                    }

                    @Override
                    public void onResult(String string) {
                        LogUtil.error("结果" + string);
                        try {
                            // parseJson gives a string array whose first element is the status
                            // checked by isOK; a JSON parse error shows no dialog at all.
                            String[] jsonStr = parseJson(string);
                            if (BaseSimpleConstants.isOK(jsonStr[0])) {
                                createNoticeDiaog(true);
                            } else {
                                createNoticeDiaog(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        // A network error shows the failure dialog, and the form stays as it is so
                        // it can be sent again.
                        createNoticeDiaog(false);
                    }

                    @Override
                    public void onCancelled() {
                    }
                });

            } else {
                Toast.makeText(this, "请留下您的正确联系电话", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * @Description: 提交以后的提示性对话框
     */

    private void createNoticeDiaog(boolean sucess) {
        // Both outcomes use the same layout; failure clears the first note and hides the second.
        ThemeDialog themeDialog = new ThemeDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.commit_success_layout, null);
        TextView success = (TextView) view.findViewById(R.id.success);
        TextView fristNotice = (TextView) view.findViewById(R.id.frist_notice);
        TextView secendNotice = (TextView) view.findViewById(R.id.secend_notice);
        if (!sucess) {
            success.setText("提交失败");
            fristNotice.setText("");
            secendNotice.setVisibility(View.GONE);
        } else {
            success.setText("提交成功");
            fristNotice.setText("您将会在消息中心接受到你的会诊方案");
            secendNotice.setText("您可以在个人中心的我的求助中查看会诊进度");
        }
        themeDialog.buildDialog("", view, null, null, "确定");
        themeDialog.setSingelListener(new ThemeDialog.DialogsingelBtnOnClickListener() {
            @Override
            public void singelBtnOnClick() {
                // Only a success closes the screen, so after a failure the user stays on the form
                // with their input intact.
                if (sucess) {
                    screenManager.popActivity(LunchHelpTwoActivity.this);
                }
            }
        });
    }

    /**
     * @Description: 请求接口，返回所选的家庭成员
     */

    private void getFamilyModel() {
        // Looks up the consultation's family member by its family id; on success it stores the
        // parsed Familymodel and shows its portrait, and any failure leaves the header's default
        // image.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.consult-service.example:3000/iface/token/user/family/get";
        requestInfo.params.put("uuid", interrogationInfoModel.getFamilyId());
        requestInfo.headers.put("token", token);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                LogUtil.error("获取家庭成员   onStart");
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(String string) {
                LogUtil.error("家庭成员信息：" + string);
                try {
                    String[] jsonStr = parseJson(string);
                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                        // Element 1 of the parsed result holds the member JSON, which Gson maps to
                        // Familymodel.
                        familymodel = gson.fromJson(jsonStr[1], Familymodel.class);
                        bitmapTools.display(header, "http://media.consult-service.example/" + familymodel.getPortrait(), R.mipmap.img_default_avata);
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
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking for analytics is started here and ended in onPause, so the two must stay
        // paired.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(LunchHelpTwoActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(LunchHelpTwoActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any playing recording when the screen is destroyed.
        lunchQuesionRecoding.stopPlay();
    }
}
