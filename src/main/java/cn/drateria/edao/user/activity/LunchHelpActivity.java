/*
 * Collects a consultation request for one family member and submits it, either as a new request or
 * as an update to an existing one passed in under the "model" extra. The user picks the member on
 * a separate screen that returns a result, or in update mode the member is fetched from the server
 * by family id. Each photo from TakePhotoDialog is shown as a thumbnail in one of three strips and
 * uploaded, and the key that comes back is stored in that section's list. commit checks the inputs
 * and fills the request in one order for each of the three sections: uploaded recording key, then
 * typed text, then the previous ChatModel. It then shows a success or failure dialog based on the
 * response status.
 */
package cn.drateria.edao.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.LocationActivity;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.InterrogationInfoModel;
import cn.drateria.edao.user.https.UpdataEntity;
import cn.drateria.edao.user.https.UploadCallback;
import cn.drateria.edao.user.view.dialog.ThemeDialog;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.dialog.TakePhotoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LunchHelpActivity extends LocationActivity implements View.OnClickListener, TakePhotoDialog.TakePhotoCallback {
    private String token;
    private Familymodel familymodel;
    private CircleImageView header;
    private EditText phoneNumedit;
    /**
     * Sets the length of every per-section array below: index 0 is the illness description, 1 the
     * medication section and 2 the consultation history, the same values as PhotoType.type.
     */
    private final int count = 3;
    private View[] layouts = new View[count];
    private String[] titleStrings = {"病情描述", "药物治疗情况", "问诊经历"};
    private FrameLayout[] editLayouts = new FrameLayout[count];
    private EditText[] describeEdits = new EditText[count];
    private String[] hintStrings = {"-请详细描述症状...", "-完整的药物治疗情况，得出更好的诊疗方案", "-完整的问诊经历，得出更好的诊疗方案"};
    private TextView[] recodeTexts = new TextView[count];
    private ImageView[] inputRights = new ImageView[count];
    private ImageView[] inputDeletes = new ImageView[count];
    private View[] lines = new View[count];
    private HorizontalScrollView[] scrollViews = new HorizontalScrollView[count];
    private LinearLayout[] scrollLayouts = new LinearLayout[count];
    private ImageView[] inputAdds = new ImageView[count];
    /**
     * Local recording paths. commit uses recodePath[0] only to decide whether section 0 has
     * content, while the request itself carries the uploaded key from recodeUrlKey.
     */
    private String[] recodePath = new String[count];
    private String[] recodeUrlKey = new String[count];
    private TextView[] playRecode = new TextView[count];
    private ImageView[] play = new ImageView[count];
    private boolean[] haveRecode = new boolean[count];
    /**
     * Section for the next photo. The upload callback reads it again when success fires, so it
     * sorts the key by the value at that moment, not the value when the photo was taken.
     */
    private PhotoType checkPhotoType;
    private StringBuffer stringBuffer = new StringBuffer();
    private StringBuffer stringBuffersecend = new StringBuffer();
    private StringBuffer stringBufferthird = new StringBuffer();
    /**
     * Illness photo keys are stored with the tag of their thumbnail, so deleting a thumbnail can
     * remove its key. list2 and list3 hold bare keys for the other two sections.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private List<String> list2 = new ArrayList<>();
    private List<String> list3 = new ArrayList<>();
    private TakePhotoDialog takePhotoDialog;
    private long[] touchdownTime = new long[count];
    /**
     * Recording lengths. A value is sent as the time, cureTime or historyTime parameter only when
     * the matching recodeUrlKey entry is non-empty.
     */
    private int[] recoderTime = new int[count];
    private Animation animation;
    private InterrogationInfoModel interrogationInfoModel;
    /**
     * Earlier entries of the request being updated. commit falls back to one when its section has
     * no new recording and no text: type "txt" sends the content as text, and "sound" sends the
     * content as the url with its time.
     */
    private ChatModel oldDefault;
    private ChatModel oldCure;
    private ChatModel oldHistory;
    /**
     * True only when a model extra was supplied. It switches commit to the update endpoint and
     * allows an empty description when oldDefault exists.
     */
    private boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lunch_help_details);
        animation = AnimationUtils.loadAnimation(this,
                R.anim.playing_rotate);
        // Read once at creation. If the user logs in later, this value does not change, and commit
        // keeps rejecting an empty token.
        token = mainApplication.getUserInfoModel().getToken();
        interrogationInfoModel = (InterrogationInfoModel) getIntent().getSerializableExtra("model");
        // In update mode the member is loaded in the background, so familymodel stays null until
        // that response arrives, and commit refuses to submit before then.
        if (interrogationInfoModel != null) {
            isChange = true;
            getFamilyModel();
        }
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("发起求助");
        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(this);
        initview();
    }

    private void initview() {
        header = (CircleImageView) findViewById(R.id.family_header);
        findViewById(R.id.select_family_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LunchHelpActivity.this, SelectFamilyPeopleAcivity.class);
                // 10001 is the request code that onActivityResult matches to read the chosen
                // member.
                startActivityForResult(intent, 10001);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.error("enter onActivityResult");
        // Every result goes to the photo dialog first, whatever its request code or result code,
        // so camera and gallery results reach it while the member case is handled below.
        if (takePhotoDialog != null) {
            takePhotoDialog.result(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    // The picker returns the member under "people". Its portrait key is appended
                    // to the media base URL, with the default avatar as fallback.
                    familymodel = (Familymodel) data.getSerializableExtra("people");
                    bitmapTools.display(header, "http://media.example/" + familymodel.getPortrait(), R.mipmap.img_default_avata);
            }
        }
    }

    @Override
    public void setShowViewCallBack(Drawable drawable, String path) {
        // A millisecond timestamp ties this thumbnail to the key recorded later in list, so the
        // delete button can find that key again.
        final String tempTag = System.currentTimeMillis() + "";
        // The thumbnail appears right away. A key is recorded only when the upload reports
        // success.
        addImageView(drawable, checkPhotoType, tempTag);
        UpdataEntity updataEntity = new UpdataEntity(this, new UploadCallback() {
            @Override
            public void progress(long cur, long count) {
            }

            @Override
            public void success(String key) {
                // Only illness photos keep their tag, so only they can be removed from the upload
                // list by deleting the thumbnail.
                if (checkPhotoType == PhotoType.illness) {
                    Map<String, String> map = new HashMap<>();
                    map.put("key", key);
                    map.put("tag", tempTag);
                    list.add(map);
                } else if (checkPhotoType == PhotoType.cure) {
                    list2.add(key);
                } else if (checkPhotoType == PhotoType.through) {
                    list3.add(key);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
        // Uploads the local file with the user token under the "message_img" category. The key
        // reaches success above.
        updataEntity.updata(path, token, "message_img");
    }

    //添加显示的本地图片，或远程图片
    private void addImageView(Object drawable, PhotoType photoType, final String tag) {
        // Takes either a Drawable for a local photo or a String key for a remote one. Any other
        // type leaves the inflated image unset.
        View view = getLayoutInflater().inflate(R.layout.lunchhelp_image, null);
        ImageView imageview = (ImageView) view.findViewById(R.id.illness_imageview);
        view.findViewById(R.id.illness_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the strip whose index equals the photo type, the same as indexing
                // scrollLayouts by type. Types outside 0 to 2 match no strip.
                for (int i = 0; i < 3; i++) {
                    if (photoType.type == i) {
                        scrollLayouts[i].removeView(view);
                        break;
                    }
                }
                // Walks backwards so that removing an entry does not skip the next one. Only list
                // is searched, so cure and history keys stay even after their thumbnails are
                // removed.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).get("tag").equals(tag)) {
                        list.remove(i);
                    }
                }
            }
        });
        if (drawable instanceof Drawable) {
            Drawable d = (Drawable) drawable;
            imageview.setImageDrawable(d);
        } else if (drawable instanceof String) {
            String d = (String) drawable;
            bitmapTools.display(imageview, "http://media.example/" + d,R.mipmap.img_default_avata);
        }
        for (int i = 0; i < 3; i++) {
            if (photoType.type == i) {
                // Index 0 puts the newest photo at the start of its strip.
                scrollLayouts[i].addView(view, 0);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.commitBtn:
                commit();
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The top-bar colour is applied again here because a restored activity goes through this
        // path as well as onCreate.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void commit() {
        // Checks run in order (member, token, description, phone), and the first one that fails
        // shows a toast and stops the submission.
        if (familymodel == null) {
            Toast.makeText(this, "请选择家庭成员", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, "请登陆", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new request needs a recording path or text in section 0. An update also accepts an
        // earlier description in oldDefault.
        if (TextUtils.isEmpty(recodePath[0]) && TextUtils.isEmpty(describeEdits[0].getText().toString())) {
            if (!isChange) {
                Toast.makeText(this, "必须输入病情描述或语音", Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (oldDefault == null) {
                    Toast.makeText(this, "必须输入病情描述或语音", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        String phoneNum = phoneNumedit.getText().toString();
        // The number must be non-empty and pass the library's mobile-number check before any
        // request is built.
        if (TextUtils.isEmpty(phoneNum) || !ToolsUtil.isMobileNO(phoneNum)) {
            Toast.makeText(this, "请留下您的正确联系电话", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestInfo requestInfo = new RequestInfo();
        // An update names the existing session by sessionid. A create sends the member uuid and
        // the fixed session type "consultation" instead.
        if (isChange) {
            requestInfo.url = "http://service.example:3000/iface/token/message/consultation/update";
            LogUtil.error("修改");
            requestInfo.params.put("sessionid",interrogationInfoModel.getSessionid());
        } else {
            LogUtil.error("新增");

            requestInfo.url = "http://service.example:3000/iface/token/message/create";
            requestInfo.params.put("familyId", familymodel.getUuid());
            requestInfo.params.put("sessionType", "consultation");
        }
        requestInfo.params.put("mobile", phoneNum);

        LogUtil.error("describeEdits[0].getText().toString():"+describeEdits[0].getText().toString());
        LogUtil.error("recodeUrlKey[0]:"+recodeUrlKey[0]);

        // Each section sends at most one source, in priority order. For example, typed text
        // together with an old "sound" entry sends only the content parameter, because the text
        // branch is reached first.
        if (!TextUtils.isEmpty(recodeUrlKey[0])) {
            LogUtil.error("recodeUrlKey[0] 1");
            requestInfo.params.put("url", recodeUrlKey[0]);
            requestInfo.params.put("time", "" + recoderTime[0]);
        } else if(!TextUtils.isEmpty(describeEdits[0].getText().toString())){
            LogUtil.error("recodeUrlKey[0] 2");
            requestInfo.params.put("content", describeEdits[0].getText().toString());
        }else if(oldDefault != null){
            LogUtil.error("recodeUrlKey[0] 3");
            if (oldDefault.getType().equals("txt")) {
                requestInfo.params.put("content", oldDefault.getContent());
            } else if (oldDefault.getType().equals("sound")) {
                requestInfo.params.put("url", oldDefault.getContent());
                LogUtil.error("oldDefault.getTime():"+oldDefault.getTime());
                requestInfo.params.put("time", "" + oldDefault.getTime());
            }
        }
        LogUtil.error("recodeUrlKey[1]:"+recodeUrlKey[1]);

        // Same priority as section 0, using the cure-prefixed parameter names.
        if (!TextUtils.isEmpty(recodeUrlKey[1])) {
            LogUtil.error("recodeUrlKey[1] 1");
            requestInfo.params.put("cureURL", "" + recodeUrlKey[1]);
            requestInfo.params.put("cureTime", "" + recoderTime[1]);
        } else if(!TextUtils.isEmpty(describeEdits[1].getText().toString())){
            LogUtil.error("recodeUrlKey[1] 2");
            requestInfo.params.put("cureContent", describeEdits[1].getText().toString() + "");
        }else if(oldCure != null){
            LogUtil.error("recodeUrlKey[1] 3");

            if (oldCure.getType().equals("txt")) {
                requestInfo.params.put("cureContent", oldCure.getContent());
            } else if (oldCure.getType().equals("sound")) {
                requestInfo.params.put("cureURL", oldCure.getContent());
                LogUtil.error("oldCure.getTime():"+oldCure.getTime());
                requestInfo.params.put("cureTime", "" + oldCure.getTime());
            }
        }
        // Same priority again, using the history-prefixed parameter names.
        if (!TextUtils.isEmpty(recodeUrlKey[2])) {
            LogUtil.error("recodeUrlKey[2] 1");
            requestInfo.params.put("historyURL", "" + recodeUrlKey[2]);
            requestInfo.params.put("historyTime", "" + recoderTime[2]);
        } else if(!TextUtils.isEmpty(describeEdits[2].getText().toString())){
            LogUtil.error("recodeUrlKey[2] 2");
            requestInfo.params.put("historyContent", describeEdits[2].getText().toString() + "");
        }else if(oldHistory != null){
            LogUtil.error("recodeUrlKey[2] 3");
            if (oldHistory.getType().equals("txt")) {
                requestInfo.params.put("historyContent", oldHistory.getContent());
            } else if (oldHistory.getType().equals("sound")) {
                requestInfo.params.put("historyURL", oldHistory.getContent());
                LogUtil.error("oldHistory.getTime():"+oldHistory.getTime());
                requestInfo.params.put("historyTime", "" + oldHistory.getTime());
            }
        }


        // Only illness image keys are sent, joined by commas: keys a, b, c become "a,b,c".
        // Resetting the buffer keeps a second commit from appending to the first, and with no
        // photos the imgs parameter is left out.
        if (list.size() > 0) {
            stringBuffer.setLength(0);
            for (int i = 0; i < list.size(); i++) {
                stringBuffer.append(list.get(i).get("key"));
                if (i < list.size() - 1) {
                    stringBuffer.append(",");
                }
            }
            requestInfo.params.put("imgs", stringBuffer.toString());
        }
        // The token goes in a header as well as having been checked above. getFamilyModel sends it
        // the same way.
        requestInfo.headers.put("token", token);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                spotsDialog.show();
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("结果" + string);
                try {
                    // parseJson returns the status in slot 0, and isOK decides between the two
                    // dialogs. A JSONException only prints its trace, so no dialog is shown.
                    String[] str = parseJson(string);
                    if (BaseSimpleConstants.isOK(str[0])) {
                        createNoticeDiaog(true);
                    } else {
                        createNoticeDiaog(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                // The progress dialog shown in onStart is closed here.
                spotsDialog.dismiss();

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onCancelled() {

            }
        });
    }


    /**
     * Shows the submission result with one confirm button. On failure the first notice is cleared
     * and the second is hidden, leaving only the headline.
     */
    private void createNoticeDiaog(boolean success) {
        ThemeDialog themeDialog = new ThemeDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.commit_success_layout, null);
        TextView success_tv = (TextView) view.findViewById(R.id.success);
        TextView frist_notice = (TextView) view.findViewById(R.id.frist_notice);
        TextView secend_notice = (TextView) view.findViewById(R.id.secend_notice);
        if (!success) {
            success_tv.setText("提交失败");
            frist_notice.setText("");
            secend_notice.setVisibility(View.GONE);
        } else {
            success_tv.setText("提交成功");
            frist_notice.setText("您将会在消息中心接受到你的会诊方案");
            secend_notice.setText("您可以在个人中心的我的求助中查看会诊进度");
        }
        themeDialog.buildDialog("", view, null, null,"确定");
        themeDialog.setSingelListener(new ThemeDialog.DialogsingelBtnOnClickListener() {
            @Override
            public void singelBtnOnClick() {
                // Only a successful submission closes this screen. After a failure the form stays
                // filled so it can be sent again.
                if (success) {
                    screenManager.popActivity(LunchHelpActivity.this);
                }
            }
        });

    }

    private void getFamilyModel() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://service.example:3000/iface/token/user/family/get";
        // Looks up the member by the family id stored in the request being updated.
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
            public void onResult(String string) {
                LogUtil.error("家庭成员信息：" + string);
                try {
                    String[] jsonStr = parseJson(string);
                    // On an OK status, slot 1 holds the member JSON. Setting familymodel here is
                    // what lets commit get past its first check in update mode.
                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                        familymodel = gson.fromJson(jsonStr[1], Familymodel.class);
                        bitmapTools.display(header, "http://media.example/" + familymodel.getPortrait(), R.mipmap.img_default_avata);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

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
        // Umeng session and page tracking, paired with the calls in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(LunchHelpActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(LunchHelpActivity.class));
    }

    /**
     * Maps each photo section to its index in the per-section arrays and strips: illness 0, cure
     * 1, through 2.
     */
    private enum PhotoType {
        illness(0),
        cure(1),
        through(2);
        private int type;

        PhotoType(int type) {
            this.type = type;
        }
    }
}
