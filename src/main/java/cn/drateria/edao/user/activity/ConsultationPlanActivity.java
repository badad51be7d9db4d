/*
 * Shows a consultation plan fetched from the server for the plan and session ids in the launching
 * intent, and lets the user accept or reject it. onCreate reads the token and ids. initView wires
 * the widgets and binds the doctor grid adapter to a shared list. getConsultationPlan then posts a
 * request whose callback fills the text fields and refills that list. Tapping agree or disagree
 * opens a confirmation dialog whose button pops this screen, sends the choice through agreePlan,
 * starts the next screen and pops any GroupChatActivity.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.ParticipateInDoctorAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.entity.ConsultationPlanInfo;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.view.OverScrollGridView;
import cn.drateria.edao.user.view.dialog.ThemeDialog;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ConsultationPlanActivity extends ParentActivity implements View.OnClickListener{

    /**
     * token comes from the logged-in user model; planId and sessionid come from the intent extras
     * "planId" and "sessionId". Both requests send them as the params uuid and sessionid.
     */
    private String token, planId, sessionid;
    private LinearLayout agreeLayout;
    private TextView consultationDate, consultationPlace, consultationway, consultationcost;
    private OverScrollGridView consultationDoctorView;
    /**
     * This is the adapter's backing list, so it is changed in place rather than replaced;
     * replacing it would leave the adapter built in initView showing the old data.
     */
    private List<DoctorInfoModel> list;
    private ParticipateInDoctorAdapter adapter;
    private ChatInfoHelper chatInfoHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_programme);
        screenManager.pushActivity(this);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));

        // The user info model must already be set when this screen opens, or this line throws.
        token = mainApplication.getUserInfoModel().getToken();
        Intent intent = getIntent();
        planId = intent.getStringExtra("planId");
        sessionid = intent.getStringExtra("sessionId");

        chatInfoHelper = mainApplication.getChatInfoHelper();

        // initView must run before getConsultationPlan, because the request callback writes to the
        // views and the list that initView assigns.
        initView();
        getConsultationPlan();
    }

    private void initView(){

        findViewById(R.id.return_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("会诊方案");
        // The shared title bar's commit button is hidden, since this screen only shows data and
        // has two answer buttons.
        findViewById(R.id.commitBtn).setVisibility(View.GONE);

        findViewById(R.id.agree).setOnClickListener(this);
        findViewById(R.id.disagree).setOnClickListener(this);

        agreeLayout = (LinearLayout) findViewById(R.id.agree_layout);
        consultationDate = (TextView) findViewById(R.id.consultation_date);
        consultationPlace = (TextView) findViewById(R.id.consultation_place);
        consultationway = (TextView) findViewById(R.id.consultation_way);
        consultationcost = (TextView) findViewById(R.id.consultation_cost);
        consultationDoctorView = (OverScrollGridView) findViewById(R.id.consultation_doctor);
        list = new ArrayList<>();
        adapter = new ParticipateInDoctorAdapter(this, list);
        consultationDoctorView.setAdapter(adapter);
    }

    private void getConsultationPlan(){

        LogUtil.error("planId:" + planId + "\nsessionid:" + sessionid);

        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://consult.example:3000/iface/token/consultation";
        requestInfo.headers.put("token", token);
        requestInfo.params.put("uuid", planId);
        requestInfo.params.put("sessionid", sessionid);

        // Only onResult does any work here, so a network error leaves every field blank and shows
        // no message.
        httpTools.post(requestInfo, new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onResult(String result) {

                LogUtil.error("onResult:" + result);
                try {
                    // parseJson returns the status code at index 0 and the payload at index 1. A
                    // status that isOK rejects is ignored silently, and the screen stays empty.
                    String[] json = parseJson(result);
                    if (BaseSimpleConstants.isOK(json[0])){
                        ConsultationPlanInfo consultation = gson.fromJson(json[1], ConsultationPlanInfo.class);
                        // A status of "1" shows the agree and disagree buttons, and any other
                        // status hides them. For example, "1" lets the user answer, while "2"
                        // makes the plan read-only.
                        if (consultation.getStatus().equals("1")){
                            agreeLayout.setVisibility(View.VISIBLE);
                        } else {
                            agreeLayout.setVisibility(View.GONE);
                        }
                        consultationDate.setText(consultation.getCreateTime());
                        // Type "1" is an offline consultation and shows the address. Type "2" is
                        // online and clears the place. Any other type leaves both fields as they
                        // were.
                        if (consultation.getType().equals("1")){
                            consultationway.setText("线下会诊");
                            consultationPlace.setText(consultation.getAddress());
                        } else if (consultation.getType().equals("2")){
                            consultationPlace.setText("");
                            consultationway.setText("线上会诊");
                        }
                        consultationcost.setText(consultation.getMoney());
                        List<DoctorInfoModel> l = consultation.getDoctors();
                        // Clearing before addAll means a repeated load replaces the doctors
                        // instead of appending duplicates.
                        list.clear();
                        list.addAll(l);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ConsultationPlanActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    /**
     * sure is "YES" or "NO", as chosen in the dialog handler, and is sent as the status param.
     */
    private void agreePlan(final String sure){

        LogUtil.error("planId:" + planId + "\nsessionid:" + sessionid);

        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://consult.example:3000/iface/token/consultation/status";
        requestInfo.headers.put("token", token);
        requestInfo.params.put("uuid", planId);
        requestInfo.params.put("sessionid", sessionid);
        requestInfo.params.put("status", sure);

        httpTools.post(requestInfo, new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onResult(String result) {

                LogUtil.error("确认方案：" + result);

                try {
                    String[] json = parseJson(result);
                    if (BaseSimpleConstants.isOK(json[0])){
                        // Only a rejection the server accepts deletes the session from local chat
                        // storage; an accepted plan keeps it.
                        if ("NO".equals(sure)){
                            chatInfoHelper.deleteSession(sessionid);
                        }
                    } else {
                        // By the time this runs, the dialog handler has already popped this
                        // activity, so the toasts use the application context rather than the
                        // activity.
                        Toast.makeText(getApplicationContext(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception ex) {
                Toast.makeText(getApplicationContext(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The return button pops the screen without asking for confirmation.
        switch (v.getId()){
            case R.id.agree:
                createDialog(true);
                break;
            case R.id.disagree:
                createDialog(false);
                break;
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
        }
    }

    /**
     * sucess chooses the dialog text, the status sent, and which screen opens after the button is
     * pressed.
     */
    private void createDialog(final boolean sucess) {

        final ThemeDialog themeDialog = new ThemeDialog(this);
        View contextView = LayoutInflater.from(this).inflate(
                R.layout.commit_success_layout, null);
        TextView success = (TextView) contextView.findViewById(R.id.success);
        TextView fristNotice = (TextView) contextView
                .findViewById(R.id.frist_notice);
        TextView secendNotice = (TextView) contextView
                .findViewById(R.id.secend_notice);
        // On rejection all three lines of text are shown; on agreement the second notice is
        // hidden.
        if (!sucess){
            success.setText("拒绝该方案");
            fristNotice.setText("您拒绝了该方案");
            secendNotice.setText("我们会尽快为您准备下一套方案");
        } else {
            success.setText("同意方案");
            fristNotice.setText("您可以在个人中心的我的求助中查看你的会诊进度");
            secendNotice.setVisibility(View.GONE);
        }
        // The dialog has an empty title, no extra listeners, and a single confirm button handled
        // below.
        themeDialog.buildDialog("", contextView, null, null, "确定");
        themeDialog.setSingelListener(new ThemeDialog.DialogsingelBtnOnClickListener() {

            @Override
            public void singelBtnOnClick() {
                // On agreement the screen is popped before the request is sent; on rejection the
                // request goes first. In both branches the response arrives after the pop, so its
                // callback must not rely on this screen's views.
                if (sucess){
                    screenManager.popActivity(ConsultationPlanActivity.this);
                    agreePlan("YES");
                    Intent intent = new Intent(ConsultationPlanActivity.this, MyHelpMainActivity.class);
                    startActivity(intent);
                } else {
                    agreePlan("NO");
                    screenManager.popActivity(ConsultationPlanActivity.this);
                    Intent intent = new Intent(ConsultationPlanActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                // Runs on both branches and removes any GroupChatActivity from the screen
                // manager's stack after the next screen has been started.
                screenManager.popActivityByClass(GroupChatActivity.class);
            }
        });
    }

    /**
     * onResume and onPause pair MobclickAgent's session and page-start/page-end calls, keyed by
     * the class name that ToolsUtil returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(ConsultationPlanActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(ConsultationPlanActivity.class));
    }

}
