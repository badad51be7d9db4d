/*
 * Collects a health question as text or a voice recording, with optional photos, a family member
 * and the current location, and posts it to the server as either a quick question or a
 * consultation with a chosen doctor. Photos start uploading as soon as they are picked, and each
 * finished upload adds a local-path-to-server-key entry to images; uploadData later joins those
 * keys into the "imgs" parameter. After a successful post the question and its chat messages are
 * written to the local helpers, and a notice dialog returns the session id to the caller. The
 * sucess flag set by that dialog decides what the return button reports.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.LocationActivity;
import cn.drateria.edao.user.constants.keeper.RecoderConstants;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.db.QuestionsInfroHelper;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.entity.QuestionInfo;
import cn.drateria.edao.user.https.UpdataEntity;
import cn.drateria.edao.user.https.UploadCallback;
import cn.drateria.edao.user.view.LunchQuesionRecoding;
import cn.drateria.edao.user.view.UpProgressImageView;
import cn.drateria.edao.user.view.dialog.ThemeDialog;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.SoundsUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.dialog.TakePhotoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Uses the location fields geoLat and geoLng from LocationActivity, and receives picked photos
 * through TakePhotoDialog.TakePhotoCallback.
 */
public class LunchQuestionActivity extends LocationActivity implements TakePhotoDialog.TakePhotoCallback {
    private EditText describeEdit;
    private TextView textInput, recoderInput;//文字 或者语音 input text
    private RelativeLayout textInputBtn, recoderInputBtn;//文字 或者语音 input btn
    private LunchQuesionRecoding recodeLayout; //语音录制view
    private LinearLayout scrollLayout; //图片容器
    private CircleImageView familyHeader; // 选择家庭成员
    private ImageView inputAdd; //增加图片
    private TakePhotoDialog takePhotoDialog;// 拍照，相册。。
    private TextView takePhoto;
    private QuestionsInfroHelper questionsInfroHelper;
    private SoundsUtil soundsUtil;

    /**
     * Filled from recodeLayout only when submit is pressed, so they always reflect the recording
     * at that moment.
     */
    private String recodePath, recoderUrls, token;
    private int recoderTime;
    private ChatInfoHelper chatInfoHelper;

    private RecoderConstants recoderConstants;
    /**
     * Only one of the two is true at a time: the mode buttons in initView set them as a pair, and
     * text mode is the default.
     */
    private boolean recoderType, textType;  //标记是录音提问还是文字提问

    private StringBuffer stringBuffer = new StringBuffer();
    /**
     * Each entry is a one-entry map from local file path to the server key returned by the upload,
     * added in the order uploads finish, not the order photos were picked.
     */
    private List<Map> images = new LinkedList<>(); //图片的地址、key
    private ArrayList<String> urls = new ArrayList<>(); // 图片的本地路径
    /**
     * One slot per picked photo in pick order; it starts false and is set true by that photo's
     * upload success callback.
     */
    private List<Boolean> isupdateSuccess = new ArrayList<Boolean>();  //是否上传成功列表
    //*******************接口**********************
    private String doctorID;// 请求接口需要
    private String orderCode; // 跳转页面需要
    /**
     * Set by createNoticeDiaog; read by the return button to choose RESULT_OK with the session id
     * or RESULT_CANCELED.
     */
    private boolean sucess; //是否提交成功
    private QuestionInfo questionInfo;// 上传数据本地
    private Familymodel familymodel;
    /**
     * Decided in onCreate: an empty "doctorID" extra means a quick question, which needs a
     * location fix instead of a doctor and order code.
     */
    private boolean isFast = false; //是快速提问还是专家咨询

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        soundsUtil = new SoundsUtil();
        recoderConstants = new RecoderConstants(this);
        // Text is the starting input mode, matching describeEdit being the visible input.
        recoderType = false;
        textType = true;

        token = mainApplication.getUserInfoModel().getToken();
        // Only sends the user to login; the rest of onCreate still runs, and uploadData checks the
        // token again before posting.
        if (token == null) {
            Intent intent = new Intent(LunchQuestionActivity.this, LoginActivity.class);
            intent.putExtra("relogin", true);
            startActivity(intent);
        }
        questionsInfroHelper = mainApplication.getQuestionsInfroHelper();
        chatInfoHelper = mainApplication.getChatInfoHelper();
        setContentView(R.layout.activity_lunch_question_two);
        Intent intent = getIntent();
        doctorID = intent.getStringExtra("doctorID");
        // A non-empty doctorID makes this a doctor consultation, which also needs the "orderCode"
        // extra so the code can be handed back to the caller.
        if (TextUtils.isEmpty(doctorID)) {//doctorID为空即为快速提问
            isFast = true;
        } else {// 找医不为空，orderCode 为跳转返回回调
            isFast = false;
            orderCode = intent.getStringExtra("orderCode");
            // Inside this branch doctorID is already non-empty, so only a missing orderCode ends
            // the screen with RESULT_CANCELED.
            if (TextUtils.isEmpty(doctorID) || TextUtils.isEmpty(orderCode)) {
                ToolsUtil.makeToast(this, "数据传输错误");
                LogUtil.error("订单号获取失败");
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            // Playback is stopped before leaving, and the result depends on whether a question was
            // already posted.
            @Override
            public void onClick(View v) {
                recodeLayout.stopPlay();
                // For a quick question orderCode was never read, so the "orderCode" extra is null
                // here.
                if (sucess) {
                    Intent in = new Intent();
                    in.putExtra("orderCode", orderCode);
                    in.putExtra("sessionid", questionInfo.getSessionId());
                    setResult(RESULT_OK, in);
                } else {
                    setResult(RESULT_CANCELED);
                }
                screenManager.popActivity(LunchQuestionActivity.this);
            }
        });
        // Chooses the title from doctorID being non-null, while isFast uses TextUtils.isEmpty, so
        // an empty string counts as quick mode but still gets the doctor title.
        if (doctorID != null) {
            ((TextView) findViewById(R.id.title)).setText("找医生咨询");
        } else {
            ((TextView) findViewById(R.id.title)).setText("快速提问");
        }

        // 提交数据按钮
        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setText("提交");
        // Stops any recording playback first, then validates and posts the question.
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recodeLayout.stopPlay();
                uploadData();
            }
        });
        RelativeLayout selectFamily = (RelativeLayout) findViewById(R.id.select_family_member);

        selectFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LunchQuestionActivity.this, SelectFamilyPeopleAcivity.class);
                // Request code 2111 is matched in onActivityResult to read the chosen family
                // member.
                LunchQuestionActivity.this.startActivityForResult(intent, 2111);
            }
        });
        initView();
    }

    /**
     * Wires the photo add buttons and the text/voice switch; must run after setContentView because
     * it looks up views by id.
     */
    private void initView() {
        takePhoto = (TextView) findViewById(R.id.takePhoto_big_btn);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhoto();
            }
        });
        familyHeader = (CircleImageView) findViewById(R.id.family_header);
        scrollLayout = (LinearLayout) findViewById(R.id.input_scroll_layout);
        inputAdd = (ImageView) findViewById(R.id.input_add);
        inputAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhoto();
            }
        });
        recodeLayout = (LunchQuesionRecoding) findViewById(R.id.recode_layout);
        describeEdit = (EditText) findViewById(R.id.input_describe);
        describeEdit.setHint("请描述症状或身体状态，便于医生准确的解答。");
        // 上传录音、文字模式的选择
        textInput = (TextView) findViewById(R.id.text_input);
        recoderInput = (TextView) findViewById(R.id.radio_input);
        textInputBtn = (RelativeLayout) findViewById(R.id.text_input_btn);
        // Switches to text mode: shows the edit box, hides the recorder, swaps highlight and
        // icons, and stops playback.
        textInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 文字提交
                describeEdit.setVisibility(View.VISIBLE);
                recodeLayout.setVisibility(View.GONE);
                // 背景改变
                textInputBtn.setBackgroundResource(R.drawable.lunch_question_swich_bg);
                recoderInputBtn.setBackgroundDrawable(null);
                //文字
                textInput.setTextColor(getResources().getColor(R.color.oder_nomel));
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_switch_text_on);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textInput.setCompoundDrawables(drawable, null, null, null);
                // 语音
                recoderInput.setTextColor(getResources().getColor(R.color.text_gray));
                Drawable drawable1 = getResources().getDrawable(R.mipmap.ic_switch_radio_off);
                drawable1.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                recoderInput.setCompoundDrawables(drawable1, null, null, null);
                // 标记是文字还是语音
                recoderType = false;
                textType = true;
                recodeLayout.stopPlay();
            }
        });
        recoderInputBtn = (RelativeLayout) findViewById(R.id.radio_input_btn);
        // Switches to voice mode; unlike the text button it leaves playback running.
        recoderInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //语音提交
                describeEdit.setVisibility(View.GONE);
                recodeLayout.setVisibility(View.VISIBLE);
                // 改变背景
                recoderInputBtn.setBackgroundResource(R.drawable.lunch_question_swich_bg);
                textInputBtn.setBackgroundDrawable(null);
                //语音
                recoderInput.setTextColor(getResources().getColor(R.color.oder_nomel));
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_switch_text_off);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textInput.setCompoundDrawables(drawable, null, null, null);
                // 文字
                textInput.setTextColor(getResources().getColor(R.color.text_gray));
                Drawable drawable1 = getResources().getDrawable(R.mipmap.ic_switch_radio_on);
                drawable1.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                recoderInput.setCompoundDrawables(drawable1, null, null, null);
                // 标记是文字、语音
                recoderType = true;
                textType = false;
            }
        });

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        LogUtil.error("enter onActivityResult");
        // Every result is passed to the photo dialog first so it can handle its own camera or
        // gallery requests; it then calls setShowViewCallBack with the picked image.
        if (takePhotoDialog != null) {
            takePhotoDialog.result(requestCode, resultCode, data);
        }
        // The family picker returns a serializable Familymodel under "people"; its portrait is
        // loaded into the header and its uuid is sent later as familyId.
        if (resultCode == RESULT_OK && requestCode == 2111) {
            familymodel = (Familymodel) data.getSerializableExtra("people");
            LogUtil.error(familymodel + "家庭成员");
            bitmapTools.display(familyHeader, "http://assets.example/" + familymodel.getPortrait(), R.mipmap.img_default_avata);
        }
    }

    /**
     * 添加病症照片
     */
    private void addPhoto() {
        // The dialog is created once and reused, so the same callback instance handles every later
        // pick.
        if (takePhotoDialog == null) {
            takePhotoDialog = new TakePhotoDialog(this);
            takePhotoDialog.setCallback(this);
        }
        takePhotoDialog.buildSettingDialog();
    }

    /**
     * 添加图片,回调方法
     *
     * @param drawable
     * @param path
     */
    @Override
    public void setShowViewCallBack(Drawable drawable, String path) {
        // Each picked image gets its own thumbnail view and upload; the first pick swaps the large
        // take-photo button for the thumbnail strip.
        String time = System.currentTimeMillis() + "";
        scrollLayout.setVisibility(View.VISIBLE);
        takePhoto.setVisibility(View.GONE);
        urls.add(path);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.add_pic_layou, null);
        UpProgressImageView imageview = (UpProgressImageView) view.findViewById(R.id.illness_imageview);
        imageview.setImageDrawable(drawable);
        // Taken before the matching false slot is appended below, so index names this photo's slot
        // in isupdateSuccess.
        final int index = isupdateSuccess.size();
        UpdataEntity updataEntity = new UpdataEntity(this, new UploadCallback() {
            @Override
            public void progress(long cur, long count) {
                // Converts bytes to a percentage for the overlay, e.g. 512 of 2048 bytes gives
                // 512*100/2048 = 25.
                int progress = (int) (cur * 100 / count);
                imageview.setProgress(progress);
            }

            @Override
            public void success(String key) {
                Map map = new HashMap();
                map.put(path, key);
                images.add(map);
                isupdateSuccess.set(index, true);
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(LunchQuestionActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                scrollLayout.removeView(view);
            }
        });
        // The upload uses the current session token and the "message_img" category and runs
        // asynchronously, reporting through the callback above.
        updataEntity.updata(path, mainApplication.getUserInfoModel().getToken(), "message_img");
        // Appends at the end, the same as add(false), giving this photo the slot index was
        // computed for.
        isupdateSuccess.add(isupdateSuccess.size(), false);
        addImageView(view, path, updataEntity);
    }

    /**
     * 添加图片视图，删除时取消上传
     */
    private void addImageView(View view, final String key, final UpdataEntity updataEntity) {
        // Deleting removes the thumbnail, aborts its upload if still running, and drops its images
        // entry so the key is not sent.
        ImageView deletBtn = (ImageView) view.findViewById(R.id.illness_delete);
        deletBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View v1 = (View) v.getParent();
                scrollLayout.removeView(v1);
                if (updataEntity != null) {
                    updataEntity.abort();
                }
                LogUtil.error("照片是否上传成功：" + isupdateSuccess);
                // Searches images by local path because the server key is the map value; only the
                // first match is removed, and nothing happens if the upload had not finished.
                int position = 0;
                for (int i = 0; i < images.size(); i++) {
                    Map map = images.get(i);
                    if (map.keySet().toArray()[0].equals(key)) {
                        position = i;
                        images.remove(position);
                        break;
                    }
                }
            }
        });

        scrollLayout.addView(view);
    }

    /**
     * 提交问题给服务器
     */
    private void uploadData() {
        LogUtil.error("录音文件路径：" + recodeLayout.getRecoderUrl());

        // Reads the recording state now, so anything recorded or cleared after this call is not
        // included.
        recodePath = recodeLayout.getRecoderPath();
        recoderTime = recodeLayout.getTimeSec();
        recoderUrls = recodeLayout.getRecoderUrl();

        // A fresh QuestionInfo is built on every submit; after a successful post it is saved
        // locally and supplies the session id returned to the caller.
        questionInfo = new QuestionInfo();
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/token/message/create";
        // Checks run in order: token, then that some text or recording exists, then mode-specific
        // data; any failure shows a toast and posts nothing.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, "请登陆", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(recodePath) && TextUtils.isEmpty(describeEdit.getText().toString())) {
            Toast.makeText(LunchQuestionActivity.this, "必须输入病情描述或语音", Toast.LENGTH_SHORT).show();
        } else {
            requestInfo.headers.put("token", token);
            // A quick question needs a location fix because it has no doctor; without one the user
            // is asked to locate again and nothing is sent.
            if (isFast) {// 快速提问 需要的数据
                if (!(geoLat == null || geoLng == null)) {
                    requestInfo.params.put("sessionType", "shortcut");
                } else {
                    Toast.makeText(LunchQuestionActivity.this, "请重新定位", Toast.LENGTH_SHORT).show();
                    return;
                }

            } else {//找医生咨询 需要的数据
                requestInfo.params.put("doctorId", doctorID);
                requestInfo.params.put("sessionType", "proficient");
                requestInfo.params.put("orderCode", orderCode);
            }
            // 文字和录音的选择
            LogUtil.error("文字信息 语音信息：" + textType + "/" + recoderType);
            // Voice wins only when a recording URL exists and voice mode is on; otherwise text is
            // used if present and in text mode, so content in the hidden mode is ignored.
            if (!TextUtils.isEmpty(recoderUrls) && recoderType) { //若语音地址不为空且选择语音方式
                questionInfo.setType("1");
                questionInfo.setContent("语音提问");
                requestInfo.params.put("url", recoderUrls);
                requestInfo.params.put("time", recoderTime + "");
                LogUtil.error("url" + recoderUrls);

            } else if (!TextUtils.isEmpty(describeEdit.getText().toString()) && textType) { // 若文字输入不为空、且文字方式
                requestInfo.params.put("content", describeEdit.getText().toString());
                questionInfo.setType("0");
                questionInfo.setContent(describeEdit.getText().toString());
                LogUtil.error("描述：" + describeEdit.getText().toString());
            } else {
                Toast.makeText(LunchQuestionActivity.this, "必须输入病情描述或语音", Toast.LENGTH_SHORT).show();
                return;
            }
            //定位
            requestInfo.params.put("latitude", geoLat + "");
            requestInfo.params.put("longitude", geoLng + "");
            //家庭成员
            if (familymodel != null) {
                requestInfo.params.put("familyId", familymodel.getUuid());
            }
            //图片
            if (images.size() > 0) {
                // The buffer is reset because it is a field reused across submits.
                stringBuffer.setLength(0);
                for (int i = 0; i < images.size(); i++) {
                    Map map = images.get(i);
                    String key = (String) map.keySet().toArray()[0];
                    // Joins server keys with commas and no trailing comma, e.g. two entries with
                    // keys k1 and k2 give "k1,k2".
                    if (i == images.size() - 1) {
                        stringBuffer.append(images.get(i).get(key) + "");
                    } else {
                        stringBuffer.append(images.get(i).get(key) + ",");
                    }
                }
                requestInfo.params.put("imgs", stringBuffer.toString());
                LogUtil.error("图片url:" + stringBuffer.toString());
            }
            //请求服务器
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
                public void onResult(String string) {
                    LogUtil.error("结果" + string);
                    try {
                        // The parsed array is used as status in element 0 and new session id in
                        // element 1.
                        String jsonstr[] = parseJson(string);
                        // A parse failure or a non-OK status both lead to the failure dialog, so
                        // sucess stays false.
                        if (BaseSimpleConstants.isOK(jsonstr[0])) {
                            questionInfo.setSessionId(jsonstr[1]);
                            questionInfo.setFamilyName(" ");
                            questionInfo.setTime(System.currentTimeMillis() + "");
                            //保存到本地提问列表
                            questionsInfroHelper.insertQuestion(questionInfo);

                            MessageContainerModel message = new MessageContainerModel();
                            message.setSessionid(jsonstr[1]);
                            message.setType("question");
                            message.setSend("1");
                            message.set_id("2");
                            ChatModel chatModel = new ChatModel();
                            chatModel.setRead(true);
                            message.setTime(String.valueOf(System.currentTimeMillis()));
                            // 文字
                            if (!TextUtils.isEmpty(describeEdit.getText().toString())) {
                                chatModel.setContent(describeEdit.getText().toString() + "");
                                chatModel.setMsgType(ChatModel.MsgType.TEXT);
                            }
                            // 语音
                            if (!TextUtils.isEmpty(recodePath) && recoderType) {
                                chatModel.setContent(recodePath);
                                chatModel.setTime(recoderTime);
                                chatModel.setMsgType(ChatModel.MsgType.RECODER);
                            }
                            chatModel.setItemTag(1);
                            message.setContent(chatModel);
                            chatInfoHelper.insertCharRecoder(message);
                            // Stores one IMAGE message per uploaded photo using the local path as
                            // content, so the chat shows the file already on the device.
                            if (images.size() > 0) {
                                for (int i = 0; i < images.size(); i++) {
                                    Map map = images.get(i);
                                    String key = (String) map.keySet().toArray()[0];
                                    MessageContainerModel message1 = new MessageContainerModel();
                                    message1.setTime(String.valueOf(System.currentTimeMillis()));
                                    message1.setSessionid(jsonstr[1]);
                                    message1.setType("question");
                                    message1.setSend("1");
                                    message1.set_id("2");
                                    ChatModel chatModel1 = new ChatModel();
                                    chatModel1.setMsgType(ChatModel.MsgType.IMAGE);
                                    chatModel1.setRead(true);
                                    LogUtil.error("img 地址：" + key);
                                    chatModel1.setContent(key);
                                    message1.setContent(chatModel1);
                                    chatModel1.setItemTag(1);
                                    chatInfoHelper.insertCharRecoder(message1);

                                }
                            }
                            //跳转
                            createNoticeDiaog(true);
                        } else {
                            createNoticeDiaog(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        createNoticeDiaog(false);
                    }

                }


                @Override
                public void onError(Exception e) {
                    createNoticeDiaog(false);
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onLoading(long count, long current) {

                }
            });

        }
    }

    /**
     * 发起提问以后的提醒
     */
    private void createNoticeDiaog(boolean sucess) {
        // Stored in the field so the return button can also report success after the dialog is
        // closed.
        this.sucess = sucess;
        ThemeDialog themeDialog = new ThemeDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.commit_success_layout, null);
        TextView success = (TextView) view.findViewById(R.id.success);
        TextView fristNotice = (TextView) view.findViewById(R.id.frist_notice);
        TextView secendNotice = (TextView) view.findViewById(R.id.secend_notice);
        // The layout shows the success text by default; only the failure case replaces it and
        // hides the second notice.
        if (!sucess) {
            success.setText("提交失败");
            fristNotice.setText("连接服务器失败");
            secendNotice.setVisibility(View.GONE);
        }
        themeDialog.buildDialog("", view, null, null, "确定");
        themeDialog.setSingelListener(new ThemeDialog.DialogsingelBtnOnClickListener() {
            @Override
            public void singelBtnOnClick() {
                // Only on success does confirming close the screen with the result; on failure the
                // dialog just closes and the user can edit and submit again.
                if (sucess) {

                    Intent in = new Intent();
                    // A quick question has no order code, so only the session id is returned.
                    if (!isFast) {
                        in.putExtra("orderCode", orderCode);
                    }
                    in.putExtra("sessionid", questionInfo.getSessionId());
                    setResult(RESULT_OK, in);
                    screenManager.popActivity(LunchQuestionActivity.this);
                }
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // recodeLayout may be unset if onCreate returned early, so it is checked before stopping
        // playback.
        if (recodeLayout != null) {
            recodeLayout.stopPlay();
        }
        LogUtil.error("快速问诊 onDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        LogUtil.error("快速问诊 onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Session and page tracking are paired: start here and end in onPause, both keyed by this
        // class's name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(LunchQuestionActivity.class)); //统计页面开始
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(LunchQuestionActivity.class)); //统计页面结束
    }
}
