/*
 * Lets the user enter systolic, diastolic and heart-rate values for the family member passed as
 * "people" and saves them to the server. Pressing save checks login and input, then shows a dialog
 * rating the pressure as normal or abnormal. Only that dialog's button calls commit, which posts
 * the values with the user's token. On a successful response the inputs are cleared and the new
 * record goes back to the caller under "blood" with RESULT_OK before the screen is popped. On
 * failure the screen stays open and a toast is shown.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.BloodPressureInfo;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.UserInfoModel;
import cn.drateria.edao.user.view.dialog.ThemeDialog;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 添加血压记录
 */
public class BloodPressureRecordActivity extends ParentActivity implements View.OnClickListener {

    private ImageView returnBtn;
    private TextView title;
    //收缩压
    private EditText systolicPressure;
    //舒张压
    private EditText diastolicPressure;
    //心率
    private EditText headRate;
    //日期
    private TextView data;
    //储存
    private Button savaBtn;
    //删除
    private Button deleteBtn;
    private LayoutInflater layoutInflater;
    /**
     * Read from the application's user model in saveBloodPressure and later sent as a request
     * header in commit.
     */
    private String token;
    /**
     * Created empty in onCreate and filled in commit with the same values that are posted, so the
     * caller receives what was sent.
     */
    private BloodPressureInfo bloodPressureInfo;
    /**
     * commit reads its uuid as the familyId parameter.
     */
    private Familymodel familymodel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_record);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        Intent intent = getIntent();
        bloodPressureInfo = new BloodPressureInfo();
        layoutInflater = LayoutInflater.from(this);
        familymodel = (Familymodel) intent.getSerializableExtra("people");
        initTopBar();
        init();
        initData();
    }



    private void initTopBar() {
        returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("血压记录");
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
    }

    private void init() {
        systolicPressure = (EditText) findViewById(R.id.systolic_pressure_edit);
        diastolicPressure = (EditText) findViewById(R.id.diastolic_pressure_edit);
        headRate = (EditText) findViewById(R.id.heart_rate_edit);
        data = (TextView) findViewById(R.id.data);
        savaBtn = (Button) findViewById(R.id.save);
        savaBtn.setOnClickListener(this);
        deleteBtn = (Button) findViewById(R.id.delete);
        deleteBtn.setOnClickListener(this);
    }

    /**
     * Shows the current time when the screen opens, down to the minute; the time actually sent is
     * read again inside commit.
     */
    private void initData() {
        //记录当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        data.setText(str);
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.save:
                // The raw field text is passed on unchanged; all checks happen in
                // saveBloodPressure.
                String systolicPressureData = systolicPressure.getText().toString();
                String diastolicPressureData = diastolicPressure.getText().toString();
                String heartRateData = headRate.getText().toString();
                saveBloodPressure(systolicPressureData, diastolicPressureData, heartRateData);
                break;
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            default:
                break;
        }
    }

    //进行保存
    private void saveBloodPressure(String systolicPressureData, String diastolicPressureData, String heartRateData) {
        // Stops at the first problem, in this order: no token, empty diastolic, empty systolic,
        // empty heart rate; each shows its own toast and sends no request.
        MainApplication application = (MainApplication) getApplication();
        UserInfoModel userInfoModel = application.getUserInfoModel();
        token = userInfoModel.getToken();
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, "您还没有登陆", Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(diastolicPressureData)) {
                Toast.makeText(this, "请输入舒张压", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(systolicPressureData)) {
                Toast.makeText(this, "请输入收缩压", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(heartRateData)) {
                Toast.makeText(this, "请输入心率", Toast.LENGTH_SHORT).show();
            } else {
                //判断血压的高低
                int s = Integer.valueOf(systolicPressureData);
                // Only systolic and diastolic decide the rating, using the same normal range as
                // the journal (systolic 90–139, diastolic 60–89), so 120/80 is normal and 140/80
                // abnormal; both texts must parse as integers.
                int d = Integer.valueOf(diastolicPressureData);
                if (s >= 90 && s <= 139 && d >= 60 && d <= 89) {
                    showNiceDialog("血压正常", "血压很正常，请继续保持");
                } else {
                    showNiceDialog("血压异常", "如不能自行调整到正常范围，建议及时就医。");
                }
            }
        }
    }

    /**
     * Inflates the commit layout, puts the title and first notice into it and hides the second
     * notice; nothing is saved until the single button is pressed.
     */
    private void showNiceDialog(String titel, String noticeStr) {
        ThemeDialog themeDialog = new ThemeDialog(BloodPressureRecordActivity.this);
        View view = layoutInflater.inflate(R.layout.commit_success_layout, null);
        TextView success = (TextView) view.findViewById(R.id.success);
        success.setText(titel);
        TextView fristNotice = (TextView) view.findViewById(R.id.frist_notice);
        fristNotice.setText(noticeStr);
        TextView secendNotice = (TextView) view.findViewById(R.id.secend_notice);
        secendNotice.setVisibility(View.GONE);
        themeDialog.buildDialog("", view, null, null, "确定");
        themeDialog.setSingelListener(new ThemeDialog.DialogsingelBtnOnClickListener() {
            @Override
            public void singelBtnOnClick() {
                // Either rating leads to the same commit once the button is pressed.
                commit();
            }
        });
    }

    private void commit() {
        //收集信息到网络请求
        RequestInfo requestInfo = new RequestInfo();
        // Every value is sent as text: uuid is left empty, and the token goes in a header rather
        // than a parameter.
        requestInfo.url = "http://health-service.example:3000/iface/token/family/blood_pressure/save";
        requestInfo.params.put("recordTime", DateFormatUtil.formatMsToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        requestInfo.params.put("dastolicPressure", diastolicPressure.getText().toString());
        requestInfo.params.put("systolicBloodPressure", systolicPressure.getText().toString());
        requestInfo.params.put("heartRate", headRate.getText().toString());
        requestInfo.params.put("familyId", familymodel.getUuid());
        requestInfo.params.put("uuid", "");
        requestInfo.headers.put("token", token);
        // The local record mirrors the request parameters so the detail screen can add it to its
        // list directly.
        bloodPressureInfo.setRecordTime(DateFormatUtil.formatMsToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        bloodPressureInfo.setDastolicPressure(diastolicPressure.getText().toString());
        bloodPressureInfo.setSystolicBloodPressure(systolicPressure.getText().toString());
        bloodPressureInfo.setHeartRate(headRate.getText().toString());
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("BloodPressureRecordActivity", string);
                boolean saved = false;
                try {
                    // The first element of parseJson's result is checked with isOK; a
                    // JSONException leaves saved false and is handled as a failed save.
                    saved = BaseSimpleConstants.isOK(parseJson(string)[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!saved) {
                    Toast.makeText(BloodPressureRecordActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                //清空内容
                systolicPressure.setText("");
                diastolicPressure.setText("");
                headRate.setText("");
                Intent intent = new Intent();
                intent.putExtra("blood", bloodPressureInfo);
                // The result must be set before the screen is popped, so that
                // BloodPressureDetailActivity's onActivityResult receives the record for request
                // code 32002.
                BloodPressureRecordActivity.this.setResult(RESULT_OK, intent);
                screenManager.popActivity(BloodPressureRecordActivity.this);
            }

            @Override
            public void onError(Exception e) {
                // A request error only shows a toast; the inputs stay filled so the user can press
                // save again.
                Toast.makeText(BloodPressureRecordActivity.this, "保存失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled() {

            }
        });

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        // Reports resume and page start to the analytics agent; onPause reports the matching pause
        // and page end.
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(BloodPressureRecordActivity.class));
    }


    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(BloodPressureRecordActivity.class));
    }


}
