/*
 * Lets the user rate a consultation with one of three grades plus an optional comment, and submits
 * them for the doctors of a session. onCreate reads the token, the doctor lists and the session
 * id, and joins the uids into doctorids. initView then gives each rating option a click listener
 * and fills a grid with the doctors to display. Tapping an option sets checkPos, which commitInfo
 * requires before it posts uid, num, sessionid and comment with the token header. On an OK
 * response the screen returns RESULT_OK to its caller and closes; otherwise a toast reports the
 * failure.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.ConsultationDoctorAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.User;
import cn.drateria.edao.user.view.OverScrollGridView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 专家评价界面
 */
public class ExpertEvaluationAcrivity extends ParentActivity implements View.OnClickListener {
    /**
     * doctors supplies the uids that are sent, while doctorInfo is only what the grid shows; they
     * come from separate extras and nothing here checks that they match.
     */
    private ArrayList<User>         doctors, doctorInfo;
    private String                  token;                                                              // 用户token
    private String                  sessionId;
    /**
     * Null until an option is tapped; then holds the grade sent as num: "1" for bad, "2" for
     * general, "3" for good.
     */
    private String                  checkPos;                                                           // 医生评分
    private EditText                editText;
    private LinearLayout            evalutionLayout;
    /**
     * Indexed by the position of the child in evalutionLayout: 0 bad, 1 good, 2 general.
     * imgPressed follows the same order, so both arrays must stay aligned with the layout's
     * children.
     */
    private int[]                   imgNomel     = { R.mipmap.btn_bad_normal, R.mipmap.btn_good_normal,
            R.mipmap.btn_general_normal                                 };
    private int[]                   imgPressed   = { R.mipmap.btn_bad_normal_pressed, R.mipmap.btn_good_normal_pressed,
            R.mipmap.btn_general_normal_pressed                         };
    /**
     * initView fills slots 0 to 2 from the first three children of evalutionLayout.
     */
    private ImageView[]             imageView    = new ImageView[4];
    private String                  comment      = "该患者太忙了，什么都没有留下";                                           // 当用户没有写评论时使用的默认评论

    private OverScrollGridView      doctorList;
    private StringBuffer            doctorids    = new StringBuffer();
                                                                                                     // 被评价医生id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.theme_color_text));
        setContentView(R.layout.activity_expert_evaluation);
        // 获取user的token
        token = mainApplication.getUserInfoModel().getToken();
        // The caller must supply the doctors, doctorInfos and sessionId extras; doctors is
        // dereferenced right away in the loop below.
        Intent intent = getIntent();
        // 获取所有的doctor
        doctors = (ArrayList<User>) intent.getSerializableExtra("doctors");
        // 获取要评价的doctor
        doctorInfo = (ArrayList<User>) intent.getSerializableExtra("doctorInfos");
        sessionId = intent.getStringExtra("sessionId");
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("评价");
        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setText("提交");
        commitBtn.setOnClickListener(this);
        // Joins every uid with commas and no trailing comma: uids 12, 34 and 56 give "12,34,56".
        // An empty doctors list leaves doctorids empty.
        for (int i = 0; i < doctors.size(); i++)
            if (i < doctors.size() - 1) {
                doctorids.append(doctors.get(i).getUid() + ",");
            } else {
                doctorids.append(doctors.get(i).getUid());
            }
        initView();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.evaluation_edit);
        evalutionLayout = (LinearLayout) findViewById(R.id.evalution_layout);
        // Each child is one rating option; its listener receives the child's index, which later
        // selects both the icon pair and the grade.
        for (int i = 0; i < evalutionLayout.getChildCount(); i++) {
            View view = evalutionLayout.getChildAt(i);
            if (i == 0) {
                imageView[0] = (ImageView) view.findViewById(R.id.bad_img);
            } else if (i == 1) {
                imageView[1] = (ImageView) view.findViewById(R.id.good_img);
            } else if (i == 2) {
                imageView[2] = (ImageView) view.findViewById(R.id.general_img);
            }

            view.setOnClickListener(selectStateListener(i));
        }
        doctorList = (OverScrollGridView) findViewById(R.id.doctor_list);
        // The grid shows doctorInfo, not doctors.
        ConsultationDoctorAdapter adapter = new ConsultationDoctorAdapter(this, doctorInfo);
        doctorList.setAdapter(adapter);
    }

    private void commitInfo() {

        // checkPos stays empty until a rating option is tapped, so submission without a grade is
        // refused here.
        if (TextUtils.isEmpty(checkPos)) {
            Toast.makeText(this, "请先对医生评分后再提交", Toast.LENGTH_SHORT).show();
        } else {
            String commentStr;
            // A blank comment box falls back to the default comment text, so comment is never sent
            // empty.
            if (TextUtils.isEmpty(editText.getText().toString())) {
                commentStr = comment;
            } else {
                commentStr = editText.getText().toString();
            }

            RequestInfo requestInfo = new RequestInfo();
            requestInfo.url = "http://api.example:3000/iface/token/doctor/appraise";
            requestInfo.headers.put("token", token);
            // uid carries all joined doctor ids, so a single request sends one grade and one
            // comment for all of them.
            requestInfo.params.put("uid", doctorids.toString());
            requestInfo.params.put("num", checkPos);
            requestInfo.params.put("sessionid", sessionId);
            requestInfo.params.put("comment", commentStr);

            LogUtil.error("uid:" + doctorids.toString() + ",num:" + checkPos + ",sessionid:" + sessionId + ",comment:" + commentStr);
            httpTools.post(requestInfo, new HttpCallback() {

                @Override
                public void onStart() {

                    LogUtil.error("onStart");
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onResult(String string) {
                    LogUtil.error("onResult" + string);
                    try {
                        String[] jsonstr = parseJson(string);
                        if (BaseSimpleConstants.isOK(jsonstr[0])) {
                            // RESULT_OK tells the launching activity the evaluation was saved; it
                            // is set before popping so it is in place when the screen closes.
                            setResult(RESULT_OK);
                            screenManager.popActivity(ExpertEvaluationAcrivity.this);
                        } else {
                            // The second string from parseJson is shown as the failure reason.
                            Toast.makeText(ExpertEvaluationAcrivity.this, "评价失败：" + jsonstr[1], Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToolsUtil.makeToast(ExpertEvaluationAcrivity.this, "评价失败");
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.error("onError" + e.toString());
                    ToolsUtil.makeToast(ExpertEvaluationAcrivity.this, "评价失败");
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.commitBtn:
                commitInfo();
                // 判断是否选择了评定模式，如果没有将进行提醒
                break;
            default:
                break;
        }

    }

    private View.OnClickListener selectStateListener(final int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Redraws every option on each tap: the tapped one gets its pressed icon and sets
                // checkPos, each other one gets its normal icon, so only one looks selected. The
                // grade does not follow the index: position 0 gives "1", 1 gives "3", 2 gives "2".
                for (int i = 0; i < evalutionLayout.getChildCount(); i++)
                    if (i == position) {
                        imageView[i].setImageResource(imgPressed[i]);
                        switch (position) {
                            case 0:
                                checkPos = "1";
                                break;
                            case 1:
                                checkPos = "3";
                                break;
                            case 2:
                                checkPos = "2";
                                break;
                            default:
                                break;
                        }
                    } else {
                        imageView[i].setImageResource(imgNomel[i]);
                    }

            }
        };
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reapplies the top_bar_main color before the superclass restores view state.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing, paired with the same page name in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(ExpertEvaluationAcrivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(ExpertEvaluationAcrivity.class));
    }
}
