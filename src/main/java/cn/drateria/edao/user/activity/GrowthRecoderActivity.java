/*
 * Form for adding one growth record for the family member passed in under 'people': height,
 * weight, head and chest sizes plus a date. All four size fields share one TextWatcher that keeps
 * at most one decimal digit. Saving needs at least one size and a date. Empty sizes are posted as
 * '0'. A successful reply builds a ChildGrowInfo, returns it under 'childGrowInfo' with RESULT_OK
 * and closes the screen, and GrowthCurveActivity reads it back. screenManager, httpTools,
 * spotsDialog, parseJson and applySelectedColor are inherited from ParentActivity.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.ChildGrowInfo;
import cn.drateria.edao.user.entity.Familymodel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.dialog.DateDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONException;

/**
 * describe: 成长记录
 */
public class GrowthRecoderActivity extends ParentActivity implements TextWatcher, View.OnClickListener {


    /**
     * 体重
     */
    private EditText weightEdit;
    /**
     * 身高
     */
    private EditText heightEdit;
    /**
     * 头围
     */
    private EditText headEdit;
    /**
     * 胸围
     */
    private EditText bustEdit;
    /**
     * Holds the chosen date as text. It stays empty until a date is picked, and an empty date
     * blocks saving.
     */
    private TextView date;
    private Button saveBtn;
    private Button deleteBtn;
    private ImageView returnBtn;
    private TextView title;
    /**
     * Its uuid is sent as familyId and is also stored as the uuid of the returned record.
     */
    private Familymodel familymodel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_growth_recoder);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        screenManager.pushActivity(this);
        Intent intent = getIntent();
        familymodel = (Familymodel) intent.getSerializableExtra("people");
        initTopBar();
        init();
    }

    /**
     * 初始化标题栏
     */
    private void initTopBar() {
        returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("成长记录");
        findViewById(R.id.commitBtn).setVisibility(View.GONE);
    }


    private void init() {
        weightEdit = (EditText) findViewById(R.id.weight_edit);
        // The activity watches all four fields itself, so afterTextChanged applies the same
        // decimal rule to whichever field changed.
        weightEdit.addTextChangedListener(this);
        heightEdit = (EditText) findViewById(R.id.height_edit);
        heightEdit.addTextChangedListener(this);
        headEdit = (EditText) findViewById(R.id.head_edit);
        headEdit.addTextChangedListener(this);
        bustEdit = (EditText) findViewById(R.id.bust_edit);
        bustEdit.addTextChangedListener(this);
        date = (TextView) findViewById(R.id.date_text);
        saveBtn = (Button) findViewById(R.id.save);
        deleteBtn = (Button) findViewById(R.id.delete);
        date.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.save:
                //保存
                saveGrowData();
                break;
            case R.id.delete:
                // This button only starts NoculationNoticeActivity, with no extras; nothing on
                // this form is changed.
                Intent intent = new Intent(this, NoculationNoticeActivity.class);
                startActivity(intent);
                break;
            case R.id.date_text:
                //时间
                DateDialog dateDialog = new DateDialog(this);
                dateDialog.setCallback(new DateDialog.SelectTimeCallback() {
                    @Override
                    public void select(String s, String detail) {
                        // The picker's detail string becomes the date text, which is later sent as
                        // recordTime and stored in the returned record.
                        date.setText(detail);
                    }
                });
                // The range keeps today's month and day and moves only the year: six years back
                // for the minimum and six years ahead for the maximum.
                Calendar minDateDummy = Calendar.getInstance();
                minDateDummy.set(Calendar.YEAR, minDateDummy.get(Calendar.YEAR) - 6);
                Calendar maxDateDummy = Calendar.getInstance();
                maxDateDummy.set(Calendar.YEAR, maxDateDummy.get(Calendar.YEAR) + 6);
                // The maximum is passed before the minimum.
                dateDialog.newDateView(maxDateDummy.getTimeInMillis() , minDateDummy.getTimeInMillis());
                break;
            case R.id.return_btn:
                //返回
                screenManager.popActivity(this);
                break;
            default:
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // s is the Editable of the field that changed. Edits made here call this method again, so
        // a longer tail is trimmed one character per pass. For example, '1.234' has d = 1 and 3
        // decimals, so the character at index 3 is removed to give '1.24', then the next pass
        // gives '1.2'.
        String temp = s.toString();
        int d = temp.indexOf(".");
        if (d >= 0) {
            //最多保留一位小数
            if ((temp.length() - d - 1) > 1) {
                s.delete(d + 2, d + 3);
            } else if (d == 0) {//第一个字符不能为小数点
                // Reached only when the text has one or no digit after a leading point. For
                // example, '.5' becomes '5'. For '.55', the first branch gives '.5' and the next
                // pass removes the point.
                s.delete(d, d + 1);
            }
        }
    }

    @Override
    //恢复状态时重新设置状态栏颜色
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void saveGrowData() {
        MainApplication mainApplication = (MainApplication) getApplicationContext();
        // The token comes from the signed-in user held by the application object and is sent as a
        // request header.
        String token = mainApplication.getUserInfoModel().getToken();
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api-host.example:3000/iface/token/family/growth/save";
        // At least one of the four sizes must be filled. The date is checked only after that
        // passes, so the user sees one toast at a time.
        if (TextUtils.isEmpty(heightEdit.getText().toString()) && TextUtils.isEmpty(weightEdit.getText().toString()) && TextUtils.isEmpty(headEdit.getText().toString()) && TextUtils.isEmpty(bustEdit.getText().toString())) {
            //请必须要输入其中的一项
            Toast.makeText(this, "必须上传其中的一项", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(date.getText().toString())) {
            Toast.makeText(this, "请选择记录时间", Toast.LENGTH_SHORT).show();
        } else {
            String height;
            // An empty size is sent as the string '0'. For example, if only height 75.5 is filled,
            // stature is 75.5 and weight, headCircumference and chestMeasuremen are all '0'.
            if (TextUtils.isEmpty(heightEdit.getText().toString())) {
                height = "0";
            } else {
                height = heightEdit.getText().toString();
            }
            String weight;
            if (TextUtils.isEmpty(weightEdit.getText().toString())) {
                weight = "0";
            } else {
                weight = weightEdit.getText().toString();
            }
            String head;
            if (TextUtils.isEmpty(headEdit.getText().toString())) {
                head = "0";
            } else {
                head = headEdit.getText().toString();
            }
            String bust;
            if (TextUtils.isEmpty(bustEdit.getText().toString())) {
                bust = "0";
            } else {
                bust = bustEdit.getText().toString();
            }
            requestInfo.params.put("recordTime", date.getText().toString());
            requestInfo.params.put("stature", height);
            requestInfo.params.put("weight", weight);
            requestInfo.params.put("headCircumference", head);
            requestInfo.params.put("chestMeasuremen", bust);
            requestInfo.params.put("familyId", familymodel.getUuid());
            // uuid is sent as an empty string.
            requestInfo.params.put("uuid", "");
            requestInfo.headers.put("token", token);
            LogUtil.error(date.getText().toString() + "   ");
            LogUtil.error(heightEdit.getText().toString() + "   ");
            LogUtil.error(weightEdit.getText().toString() + "   ");
            LogUtil.error(headEdit.getText().toString() + "   ");
            LogUtil.error(bustEdit.getText().toString() + "   ");
            LogUtil.error(familymodel.getUuid() + "   ");
            httpTools.post(requestInfo, new HttpCallback() {
                @Override
                public void onLoading(long l, long l1) {

                }

                @Override
                public void onStart() {
                    // The inherited progress dialog stays up from onStart to onFinish, covering
                    // the whole request.
                    spotsDialog.show();
                }

                @Override
                public void onFinish() {
                    spotsDialog.dismiss();
                }

                @Override
                public void onResult(String s) {
                    try {
                        // par[0] holds the status checked by BaseSimpleConstants.isOK, and par[1]
                        // holds the message shown when that check fails.
                        String[] par = parseJson(s);
                        if (BaseSimpleConstants.isOK(par[0])) {
                            LogUtil.error("添加纪录", s);
                            // The record mirrors the form, except that empty sizes become null
                            // here rather than '0'. Its uuid is the member's uuid.
                            ChildGrowInfo childGrowInfo = new ChildGrowInfo();
                            childGrowInfo.setUuid(familymodel.getUuid());
                            childGrowInfo.setStature(TextUtils.isEmpty(heightEdit.getText()) ? null : heightEdit.getText().toString());
                            childGrowInfo.setWeight(TextUtils.isEmpty(weightEdit.getText()) ? null : weightEdit.getText().toString());
                            childGrowInfo.setHeadCircumference(TextUtils.isEmpty(headEdit.getText()) ? null : headEdit.getText().toString());
                            childGrowInfo.setChestMeasuremen(TextUtils.isEmpty(bustEdit.getText()) ? null : bustEdit.getText().toString());
                            childGrowInfo.setRecordTime(date.getText().toString());
                            Intent intent = new Intent();
                            intent.putExtra("childGrowInfo", childGrowInfo);
                            // The result is set before popActivity so that GrowthCurveActivity
                            // receives it with request code 5001.
                            setResult(RESULT_OK, intent);
                            screenManager.popActivity(GrowthRecoderActivity.this);
                        } else {
                            ToolsUtil.makeToast(GrowthRecoderActivity.this, par[1]);
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed is only printed. The form stays open and
                        // no message is shown.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // On a network error the form stays open with its input, so the user can try
                    // saving again.
                    Toast.makeText(GrowthRecoderActivity.this, "网络异常，保存失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled() {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(GrowthRecoderActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(GrowthRecoderActivity.class));
    }
}
