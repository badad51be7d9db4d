/*
 * Lets the user rate a doctor after a session and optionally leave a text comment. onCreate takes
 * the doctor id and session id from the intent and the user's token from the application. initView
 * then wires the three rating choices and starts two profile requests, whose results fill the
 * doctor card. The commit button posts the rating with the token header. On success the screen
 * returns RESULT_OK carrying the session id, then closes.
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
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.User;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class EvaluationActivity extends ParentActivity implements View.OnClickListener {

    /**
     * Indexes follow the child order of evalutionLayout: 0 is bad, 1 is good and 2 is general. The
     * normal and pressed images for one option share the same index.
     */
    private int[] imgNomel = {R.mipmap.btn_bad_normal, R.mipmap.btn_good_normal, R.mipmap.btn_general_normal};
    private int[] imgPressed = {R.mipmap.btn_bad_normal_pressed, R.mipmap.btn_good_normal_pressed, R.mipmap.btn_general_normal_pressed};

    private LinearLayout evalutionLayout;
    private EditText editText;

    /**
     * Sent in place of the comment when the text box is left empty.
     */
    private String comment = "该患者太忙了，什么都没有留下";
    private CircleImageView doctorheader;
    private TextView doctorName;
    private TextView professional;
    private TextView hosiptal;
    private TextView doctorClass;
    private String doctorId;
    /**
     * Set by the onFinish of the doctor-info request and of the doctor-detail request
     * respectively. The loading dialog closes only once both are true, whichever request finishes
     * first.
     */
    private boolean isload1;
    private boolean isload2;
    /**
     * Score string sent as num. It stays null until a rating is tapped, and commitInfo refuses to
     * submit until then.
     */
    private String checkPos;
    private String sessionId;
    private String token;
    /**
     * initView fills only the first three slots.
     */
    private ImageView imageView[] = new ImageView[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);

        Intent intent = getIntent();
        doctorId = intent.getStringExtra("doctorid");
        sessionId = intent.getStringExtra("sessionid");

        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        screenManager.pushActivity(this);

        MainApplication application = (MainApplication) getApplication();
        // The token comes from the user info held by the application and is sent only as a header
        // on the appraisal request.
        token = application.getUserInfoModel().getToken();

        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("评价");

        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setText("提交");
        commitBtn.setOnClickListener(this);

        initView();
    }

    private void initView() {
        doctorheader = (CircleImageView) findViewById(R.id.doctor_header);
        doctorName = (TextView) findViewById(R.id.doctor_name);
        professional = (TextView) findViewById(R.id.professional);
        hosiptal = (TextView) findViewById(R.id.hosiptal);
        doctorClass = (TextView) findViewById(R.id.doctor_class);

        editText = (EditText) findViewById(R.id.evaluation_edit);
        evalutionLayout = (LinearLayout) findViewById(R.id.evalution_layout);

        // Assumes the layout's three children are the bad, good and general options in that order,
        // matching the three entries of the image arrays. Each child gets a listener carrying its
        // own index.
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

        // The dialog is shown after both requests are posted; their onFinish callbacks dismiss it.
        getDoctorInfo(doctorId);
        spotsDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.commitBtn:
                commitInfo();
                break;
        }
    }

    private void commitInfo() {
        // A rating is required; the text is optional and falls back to the default comment.
        if (TextUtils.isEmpty(checkPos)) {
            Toast.makeText(this, "请先对医生评分后再提交", Toast.LENGTH_SHORT).show();
        } else {
            String commentStr;
            if (TextUtils.isEmpty(editText.getText().toString())) {
                commentStr = comment;
            } else {
                commentStr = editText.getText().toString();
            }

            RequestInfo requestInfo = new RequestInfo();
            requestInfo.url = "http://api.sample-clinic.example:3000/iface/token/doctor/appraise";
            // Only this request sends the token header; the two profile lookups go without it.
            requestInfo.headers.put("token", token);
            requestInfo.params.put("uid",doctorId);
            requestInfo.params.put("num",checkPos);
            requestInfo.params.put("sessionid",sessionId);
            requestInfo.params.put("comment",commentStr);
            LogUtil.error("uid:"+doctorId+",num:"+checkPos+",sessionid:"+sessionId+",comment:"+commentStr);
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
                        String[] str = parseJson(string);
                        // On an OK status the session id goes back to the caller with RESULT_OK
                        // and the screen closes. Any other status, a JSON error or a request error
                        // shows a retry toast and leaves the screen open, so the user can submit
                        // again.
                        if (BaseSimpleConstants.isOK(str[0])) {
                            Intent intent = new Intent();
                            intent.putExtra("sessionId", sessionId);
                            setResult(RESULT_OK, intent);
                            screenManager.popActivity(EvaluationActivity.this);
                        } else {
                            Toast.makeText(EvaluationActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(EvaluationActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.error("onError" + e.toString());
                    Toast.makeText(EvaluationActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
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

    private View.OnClickListener selectStateListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws every option so that only the tapped one shows its pressed image. The
                // score maps bad to 1, general to 2 and good to 3, so it rises with the rating
                // even though the layout order is bad, good, general. Example: tapping child 1
                // (good) sets checkPos to 3.
                for (int i = 0; i < evalutionLayout.getChildCount(); i++) {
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
            }
        };
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reapplies the top-bar colour on restore, before the base class restores its saved state.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Two independent requests for the same doctor: the first fills in the name and portrait, the
     * second the job title, hospital and department. The id is sent as uid in the first and as
     * doctorId in the second.
     */
    private void getDoctorInfo(String doctorId) {
        LogUtil.error("doctorId:" + doctorId);
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.sample-clinic.example:3000/iface/user";
        requestInfo.params.put("uid", doctorId);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // Each onFinish marks its own request done and checks the other flag, so the
                // dialog closes after the later of the two.
                isload1 = true;
                if (isload1 && isload2) {
                    if (spotsDialog != null && spotsDialog.isShowing()) {
                        spotsDialog.dismiss();
                    }
                }
            }

            @Override
            public void onResult(String string) {
                LogUtil.error("医生基本信息：" + string);
                try {
                    String[] jsonStr = parseJson(string);
                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                        User doctor = gson.fromJson(jsonStr[1], User.class);
                        doctorName.setText(doctor.getNickName());

                        // The portrait path returned by the server is appended to the media host;
                        // the default avatar resource is passed along with it.
                        bitmapTools.display(doctorheader, "http://media.sample-clinic.example/" + doctor.getPortrait(), R.mipmap.img_default_avata);
                        LogUtil.error("医生头像：http://media.sample-clinic.example/" + doctor.getPortrait());
                        isload1 = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed lookup only shows a toast. The card stays partly empty, and rating and
                // submitting still work.
                Toast.makeText(EvaluationActivity.this, "医生信息加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current) {

            }
        });

        RequestInfo requestInfo1 = new RequestInfo();
        requestInfo1.url = "http://api.sample-clinic.example:3000/iface/doctor/expand";
        requestInfo1.params.put("doctorId", doctorId);
        httpTools.post(requestInfo1, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // Same completion check as the first request, with the roles of the two flags
                // swapped.
                isload2 = true;
                if (isload1 && isload2) {
                    if (spotsDialog != null && spotsDialog.isShowing()) {
                        spotsDialog.dismiss();
                    }
                }
            }

            @Override
            public void onResult(String string) {
                LogUtil.error("onResult 医生详细" + string);
                try {
                    String[] jsonStr = parseJson(string);
                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                        DoctorInfoModel doctorInfoModel = gson.fromJson(jsonStr[1], DoctorInfoModel.class);
                        professional.setText(doctorInfoModel.getJobTitle());
                        hosiptal.setText(doctorInfoModel.getHospital());
                        doctorClass.setText(doctorInfoModel.getDepartmentsName());

                        isload2 = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(EvaluationActivity.this, "医生信息加载失败", Toast.LENGTH_SHORT).show();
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
        // Paired with onPause, so the analytics time for this page is counted between the two
        // calls.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(EvaluationActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(EvaluationActivity.class));
    }
}
