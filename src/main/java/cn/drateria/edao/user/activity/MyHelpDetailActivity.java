/*
 * Shows one consultation request that arrives in the "model" intent extra. The screen has a
 * five-step progress bar, the question text and its age, and the family member it was asked for.
 * Once the request reaches the talking or closed status it also shows the plan details and the
 * participating doctors. onCreate binds every view and then calls initData, which styles the steps
 * from the request's status string and starts the network requests. getFamilyInfo and
 * getConsultationPlan each post a request with the token read in onCreate and fill views from the
 * reply; the plan reply feeds initDoctors. The bottom button opens either plan confirmation or the
 * group chat, depending on the status kept in state.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.ParticipateInDoctorAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.ConsultationPlanInfo;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.InterrogationInfoModel;
import cn.drateria.edao.user.view.OverScrollGridView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are bound once in onCreate; infoModel, state and token are also set once per
 * screen and then read by the click handler and both request methods.
 */
public class MyHelpDetailActivity extends ParentActivity
        implements View.OnClickListener {
    private TextView commitBtn;
    private ImageView step1;
    private TextView step1Text;
    private ImageView step2;
    private TextView step2Text;
    private ImageView step3;
    private TextView step3Text;
    private ImageView step4;
    private TextView step4Text;
    private ImageView step5;
    private TextView step5Text;
    private TextView one_line;
    private TextView two_line;
    private TextView three_line;
    private TextView four_line;
    private TextView form_id;
    private TextView consultation_date;
    private TextView consultation_place;
    private TextView consultation_way;
    private TextView consultation_cost;
    private LinearLayout doctor_layout;
    private OverScrollGridView doctor_listview;
    private ParticipateInDoctorAdapter adapter;
    private List<DoctorInfoModel> doctors;
    private LinearLayout result_layout;
    private TextView result;
    private TextView notice_content;
    private TextView for_who;
    private TextView ask_time;
    private TextView problem_description;
    private ImageView moreBtn;
    private Button pay_btn;
    private LinearLayout consultation_from;
    private ChatInfoHelper chatInfoHelper;
    /**
     * Request shown on this screen, taken from the "model" extra; it must be present, because
     * onCreate and initData dereference it straight away.
     */
    private InterrogationInfoModel infoModel;
    /**
     * Status string copied from infoModel in initData; onClick compares it to decide where the
     * bottom button leads.
     */
    private String state;
    /**
     * Sent as the "token" header on both requests, so it is read in onCreate before initData
     * starts them.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_flow);
        screenManager.pushActivity(this);
        // The caller passes the request as a Serializable under "model", as MyHelpMainActivity
        // does for a tapped list row.
        infoModel = (InterrogationInfoModel) getIntent().getSerializableExtra("model");
        token = mainApplication.getUserInfoModel().getToken();

        applySelectedColor(getResources().getColor(R.color.top_bar_main));

        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("我的会诊");

        commitBtn = (TextView) findViewById(R.id.commitBtn);
        // The commit button is labelled for rating but stays hidden on this screen.
        commitBtn.setVisibility(View.GONE);
        commitBtn.setOnClickListener(this);

        commitBtn.setText("评价");

        ///从数据库中查找这条会话
        chatInfoHelper = mainApplication.getChatInfoHelper();
        chatInfoHelper.serchchatList(infoModel.getSessionid(), 1);

        // Five step markers with labels, joined by the four connector lines bound below; initData
        // colors them to show how far the request has progressed.
        step1 = (ImageView) findViewById(R.id.step_one_point);
        step2 = (ImageView) findViewById(R.id.step_two_point);
        step3 = (ImageView) findViewById(R.id.step_three_point);
        step4 = (ImageView) findViewById(R.id.step_four_point);
        step5 = (ImageView) findViewById(R.id.step_five_point);

        step1Text = (TextView) findViewById(R.id.step_one_text);
        step2Text = (TextView) findViewById(R.id.step_two_text);
        step3Text = (TextView) findViewById(R.id.step_three_text);
        step4Text = (TextView) findViewById(R.id.step_four_text);
        step5Text = (TextView) findViewById(R.id.step_five_text);

        one_line = (TextView) findViewById(R.id.one_line);
        two_line = (TextView) findViewById(R.id.two_line);
        three_line = (TextView) findViewById(R.id.three_line);
        four_line = (TextView) findViewById(R.id.four_line);

        form_id = (TextView) findViewById(R.id.form_id);
        consultation_date = (TextView) findViewById(R.id.consultation_date);
        consultation_place = (TextView) findViewById(R.id.consultation_place);
        consultation_way = (TextView) findViewById(R.id.consultation_way);
        consultation_cost = (TextView) findViewById(R.id.consultation_cost);
        notice_content = (TextView) findViewById(R.id.notice_content);
        for_who = (TextView) findViewById(R.id.for_who);
        ask_time = (TextView) findViewById(R.id.ask_time);
        problem_description = (TextView) findViewById(R.id.problem_description);

        moreBtn = (ImageView) findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(this);

        pay_btn = (Button) findViewById(R.id.pay_btn);
        pay_btn.setOnClickListener(this);

        consultation_from = (LinearLayout) findViewById(R.id.consultation_from);
        doctor_layout = (LinearLayout) findViewById(R.id.doctor_layout);
        result_layout = (LinearLayout) findViewById(R.id.result_layout);
        result = (TextView) findViewById(R.id.result);

        // initData runs last because it writes into every view bound above.
        initData();
    }

    /**
     * Styles the progress bar from the status, starts the family lookup and, for the talking and
     * closed statuses, the plan lookup, then fills the question text and its age from the request
     * itself. Finished steps get a filled green circle with a white label, the current step gets a
     * green ring, and a connector line turns green once both of its steps are reached.
     */
    private void initData() {
        // The family reply is applied in its callback, where it sets for_who; nothing below
        // depends on it.
        getFamilyInfo(infoModel.getFamilyId());

        state = infoModel.getStatus();

        LogUtil.error("state:" + state);
        // Example: "consultation_project" fills steps 1 to 3, rings step 4 and turns lines one to
        // three green. An unknown status falls to default and leaves the bar as inflated.
        switch (state) {
            // Submitted while the plan is prepared: steps 1 and 2 are done and step 3 is current;
            // the doctor section, plan section and bottom button are hidden.
            case "consultation_waiting":
                //待确定方案
                step1.setBackgroundResource(R.drawable.bg_green_circle);
                step1Text.setTextColor(getResources().getColor(R.color.white));
                step2.setBackgroundResource(R.drawable.bg_green_circle);
                step2Text.setTextColor(getResources().getColor(R.color.white));
                step3.setBackgroundResource(R.drawable.bg_green_ring);
                one_line.setBackgroundColor(getResources().getColor(R.color.green_point));
                two_line.setBackgroundColor(getResources().getColor(R.color.green_point));
                notice_content.setText("已提交，正在准备方案");
                doctor_layout.setVisibility(View.GONE);
                consultation_from.setVisibility(View.GONE);
                pay_btn.setVisibility(View.GONE);

                break;
            // Plan ready for the user: the bottom button becomes the confirm entry, which onClick
            // treats specially only in this status.
            case "consultation_project":
                //结果确定方案，选择会诊方式
                step1.setBackgroundResource(R.drawable.bg_green_circle);
                step2.setBackgroundResource(R.drawable.bg_green_circle);
                step1Text.setTextColor(getResources().getColor(R.color.white));
                step2Text.setTextColor(getResources().getColor(R.color.white));
                step3.setBackgroundResource(R.drawable.bg_green_circle);
                step3Text.setTextColor(getResources().getColor(R.color.white));
                step4.setBackgroundResource(R.drawable.bg_green_ring);
                one_line.setBackgroundColor(getResources().getColor(R.color.green_point));
                two_line.setBackgroundColor(getResources().getColor(R.color.green_point));
                three_line.setBackgroundColor(getResources().getColor(R.color.green_point));
                notice_content.setText("方案确认中");
                doctor_layout.setVisibility(View.GONE);
                consultation_from.setVisibility(View.GONE);
                pay_btn.setText("确认方案");
                break;
            // Only this status and the closed one fetch the plan, so plan fields and doctors are
            // filled only once a consultation has started.
            case "consultation_talking":
                //正在会诊中
                getConsultationPlan();

                step1.setBackgroundResource(R.drawable.bg_green_circle);
                step2.setBackgroundResource(R.drawable.bg_green_circle);
                step3.setBackgroundResource(R.drawable.bg_green_circle);
                step1Text.setTextColor(getResources().getColor(R.color.white));
                step2Text.setTextColor(getResources().getColor(R.color.white));
                step3Text.setTextColor(getResources().getColor(R.color.white));
                step4.setBackgroundResource(R.drawable.bg_green_circle);
                step4Text.setTextColor(getResources().getColor(R.color.white));
                one_line.setBackgroundColor(getResources().getColor(R.color.green_point));
                two_line.setBackgroundColor(getResources().getColor(R.color.green_point));
                three_line.setBackgroundColor(getResources().getColor(R.color.green_point));
                four_line.setBackgroundColor(getResources().getColor(R.color.green_point));
                step5.setBackgroundResource(R.drawable.bg_green_ring);
                pay_btn.setText("进入会诊室");
                notice_content.setText("会诊中");
                break;
            // All five steps are filled and the result section is shown; the bottom button still
            // takes onClick's group-chat path, now labelled for viewing the record.
            case "consultation_close":
                //会诊结束
                getConsultationPlan();
                result_layout.setVisibility(View.VISIBLE);
                step1.setBackgroundResource(R.drawable.bg_green_circle);
                step2.setBackgroundResource(R.drawable.bg_green_circle);
                step3.setBackgroundResource(R.drawable.bg_green_circle);
                step1Text.setTextColor(getResources().getColor(R.color.white));
                step2Text.setTextColor(getResources().getColor(R.color.white));
                step3Text.setTextColor(getResources().getColor(R.color.white));
                step4.setBackgroundResource(R.drawable.bg_green_circle);
                step4Text.setTextColor(getResources().getColor(R.color.white));
                step5.setBackgroundResource(R.drawable.bg_green_circle);
                step5Text.setTextColor(getResources().getColor(R.color.white));
                notice_content.setText("会诊已结束");
                pay_btn.setText("查看会诊记录");
                break;
            // Uses the same display as the waiting status.
            case "consultation_no":
                step1.setBackgroundResource(R.drawable.bg_green_circle);
                step1Text.setTextColor(getResources().getColor(R.color.white));
                step2.setBackgroundResource(R.drawable.bg_green_circle);
                step2Text.setTextColor(getResources().getColor(R.color.white));
                step3.setBackgroundResource(R.drawable.bg_green_ring);
                one_line.setBackgroundColor(getResources().getColor(R.color.green_point));
                two_line.setBackgroundColor(getResources().getColor(R.color.green_point));
                notice_content.setText("已提交，正在准备方案");
                doctor_layout.setVisibility(View.GONE);
                consultation_from.setVisibility(View.GONE);
                pay_btn.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Only a message marked "default" becomes the question text. A text message shows its
        // content and a voice recording shows a placeholder; any other type leaves the field
        // unchanged. If several messages are marked, the last one wins.
        List<ChatModel> chatModels = infoModel.getInitMessage();
        for (int i = 0; i < chatModels.size(); i++) {
            String type = chatModels.get(i).getDes();
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("default")) {
                    //首条消息
                    if (chatModels.get(i).getMsgType() == ChatModel.MsgType.TEXT) {
                        problem_description.setText(chatModels.get(i).getContent());
                    } else if (chatModels.get(i).getMsgType() == ChatModel.MsgType.RECODER) {
                        problem_description.setText("[语音提问]");
                    }

                }
            }
        }
        //提问时间距今多久
        try {
            // createTime is read as a number and turned into a relative age. A ParseException is
            // only printed and leaves ask_time as inflated.
            String times = DateFormatUtil.getApartNow(Long.valueOf(infoModel.getCreateTime()));
            ask_time.setText(times);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the doctor grid when the plan lists at least one doctor, and hides the section for a
     * null or empty list. A new adapter is built on each call, and a tapped cell opens that
     * doctor's page by passing the doctor's uid as "doctorID".
     */
    private void initDoctors(final List<DoctorInfoModel> doctorInfoModels) {
        if (doctorInfoModels == null || doctorInfoModels.size() == 0) {
            doctor_layout.setVisibility(View.GONE);
        } else {
            doctor_layout.setVisibility(View.VISIBLE);
            doctor_listview = (OverScrollGridView) findViewById(R.id.consultation_doctor);
            adapter = new ParticipateInDoctorAdapter(this, doctorInfoModels);
            doctor_listview.setAdapter(adapter);
            //设置点击事件
            doctor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //跳转至医生主页
                    Intent intent = new Intent(MyHelpDetailActivity.this, DoctorMainActivity.class);
                    intent.putExtra("doctorID", doctorInfoModels.get(position).getUid());
                    LogUtil.error("doctorID:" + doctorInfoModels.get(position).getUid());
                    startActivity(intent);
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
            case R.id.moreBtn:
                // The edit screen gets isChange and the same "model" extra this screen was opened
                // with.
                Intent intent = new Intent(this, LunchHelpTwoActivity.class);
                intent.putExtra("isChange", true);
                intent.putExtra("model", infoModel);
                startActivity(intent);
                //跳转编辑
                break;
            case R.id.pay_btn:
                // Only the plan-ready status opens plan confirmation, and only when the request
                // carries a plan id; otherwise nothing happens in that status. Every other status
                // in which the button is visible opens the group chat for the session.
                if (state.equals("consultation_project")) {
                    String project = infoModel.getConsultationPorject();
                    if (!TextUtils.isEmpty(project)) {
                        //确认方案
                        Intent intent_plan = new Intent(MyHelpDetailActivity.this, ConsultationPlanActivity.class);
                        intent_plan.putExtra("planId", project);
                        intent_plan.putExtra("sessionId", infoModel.getSessionid());
                        startActivity(intent_plan);
                    }
                } else {
                    //进入会诊室
                    Intent intent_enter = new Intent(MyHelpDetailActivity.this, GroupChatActivity.class);
                    intent_enter.putExtra("sessionId", infoModel.getSessionid());
                    startActivity(intent_enter);
                }
                break;

        }

    }

    /**
     * Looks up the family member by id. On a success code it writes a line such as "为<name>提问"
     * into for_who, with the name in blue and the surrounding words in gray. Parse failures and
     * non-success codes leave for_who unchanged.
     */
    private void getFamilyInfo(String familyid){
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.clinic.example:3000/iface/token/user/family/get";
        requestInfo.headers.put("token", token);
        requestInfo.params.put("uuid", familyid);

        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("onResult:+" + string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String code = jsonObject.getString("code");
                    if (BaseSimpleConstants.isOK(code)) {
                        // The "content" field holds the family member object; its name replaces %s
                        // in the markup before Html.fromHtml renders the colors.
                        Familymodel familymodel = gson.fromJson(jsonObject.getString("content"), Familymodel.class);
                        String html = "<font color= '#4a4a4a'>为</font><font color= '#5aafee'>%s</font><font color= '#4a4a4a'>提问</font>";
                        String s = String.format(html, familymodel.getName());
                        for_who.setText(Html.fromHtml(s));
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

            @Override
            public void onLoading(long count, long current) {

            }
        });
    }

    /**
     * Fetches the plan by the request's plan id and session id. Type "1" shows an offline
     * consultation with its address, and type "2" an online one with the place cleared; any other
     * type leaves both fields unchanged. The date, result, cost and doctor grid are filled in
     * every successful case.
     */
    private void getConsultationPlan() {
        LogUtil.error("planId:" + infoModel.getConsultationPorject() + "\nsessionid:" + infoModel.getSessionid());
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.clinic.example:3000/iface/token/consultation";
        requestInfo.headers.put("token", token);
        //方案ID
        requestInfo.params.put("uuid", infoModel.getConsultationPorject());
        //会诊ID
        requestInfo.params.put("sessionid", infoModel.getSessionid());

        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("onResult:" + string);
                try {
                    // The array from parseJson is read here as the response code at index 0 and
                    // the content JSON at index 1, the same layout MyHelpMainActivity relies on.
                    String[] strings = parseJson(string);
                    if (BaseSimpleConstants.isOK(strings[0])) {
                        ConsultationPlanInfo consultationPlanInfo = gson.fromJson(strings[1], ConsultationPlanInfo.class);
                        consultation_date.setText(consultationPlanInfo.getCreateTime());
                        if (consultationPlanInfo.getType().equals("1")) {
                            consultation_way.setText("线下会诊");
                            consultation_place.setText(consultationPlanInfo.getAddress());
                        } else if (consultationPlanInfo.getType().equals("2")) {
                            consultation_place.setText("");
                            consultation_way.setText("线上会诊");
                        }
                        result.setText(consultationPlanInfo.getResult());
                        consultation_cost.setText(consultationPlanInfo.getMoney());
                        //获取参与医生信息
                        doctors = consultationPlanInfo.getDoctors();
                        initDoctors(doctors);
                        // When doctors were present, initDoctors has just assigned a new adapter;
                        // adapter stays null only if no plan reply has listed any doctors.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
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

            @Override
            public void onLoading(long count, long current) {

            }
        });
    }

    /**
     * Page start here and page end in onPause use the same class-name key, so each visit to this
     * screen is paired in the analytics agent.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(MyHelpDetailActivity.class)); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(MyHelpDetailActivity.class));
    }
}
