/*
 * Shows a doctor's profile page. It takes a doctor id from the launching intent and fills the
 * header from a passed DoctorInfoModel, or from two profile requests when that model is
 * incomplete. It then fires separate POST requests for the patient count, consultation count,
 * satisfaction, the latest evaluations and the newest consultation sessions. Each request goes
 * through the inherited httpTools, and its HttpCallback splits the reply with parseJson and writes
 * straight into views, so replies may arrive in any order. The token, doctorID, doctorInfo and
 * iscollect fields are shared by these callbacks and by the click handlers, which toggle the
 * favourite or open the evaluation, consultation, appointment and login screens. When no id can be
 * found, the page hides its counters, comments and action bar and only shows the passed profile.
 */
package cn.drateria.edao.user.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.AlreadyAnswerListAdapter;
import cn.drateria.edao.user.adapter.UserEvalutionListAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.db.readDB.DoctorCollectOperater;
import cn.drateria.edao.user.entity.AppraiseModel;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.InterrogationInfoModel;
import cn.drateria.edao.user.entity.User;
import cn.drateria.edao.user.view.OverScrollListView;
import cn.drateria.edao.user.view.PopwindowConsultationListView;
import cn.drateria.edao.user.view.dialog.ThemeDialog;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.PhoneMsgUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.HasScrolllistenerScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button here and as the scroll listener of the profile
 * scroll view, registering itself in onCreate, initTopbar and init.
 */
public class DoctorMainActivity extends ParentActivity implements View.OnClickListener, HasScrolllistenerScrollView.OnScrollListener {

    /**
     * 返回按钮
     */
    private ImageView returnBtn;
    /**
     * 收藏按钮
     */
    private TextView commit;
    /**
     * 标题
     */
    private TextView title;
    /**
     * 医生所属医院
     */
    private TextView hospitalName;
    /**
     * 医生科室
     */
    private TextView className;
    /**
     * 医生姓名
     */
    private TextView doctorName;
    /**
     * 是否在线
     */
    private TextView online;
    /**
     * 医生职称
     */
    private TextView doctorPosition;
    /**
     * 患者数
     */
    private TextView patientNum;
    /**
     * 问诊数
     */
    private TextView interrogationNum;
    /**
     * 订单数
     */
    private TextView orderNum;
    /**
     * 满意度
     */
    private TextView evalutionNum;

    /**
     * Id of the doctor shown, taken from the parcelable doctor's uid first and otherwise from the
     * doctorID string extra. Each request sends it as doctorId or uid.
     */
    private String doctorID;
    /**
     * 医生头像
     */
    private CircleImageView doctorIcon;

    private OverScrollListView evalutionListview;
    private List<AppraiseModel> evalutionLists;

    private UserEvalutionListAdapter evalutionListAdapter;

    private OverScrollListView consultListView;

    private List<InterrogationInfoModel> consultationModels;

    private AlreadyAnswerListAdapter answerListAdapter;
    /**
     * 询诊按钮
     */
    private TextView consultationBtn;
    /**
     * 预约按钮
     */
    private TextView subscribeBtn;
    /**
     * 下单按钮
     */
    private TextView oderBtn;
    /**
     * 我的评价更多
     */
    private ImageView moreEvalution;

    private TextView emptyTextView1, emptyTextView2, goodAt, desTextView;

    private TextView bedNumber, bedInfo, bedClass, releasedate, releasetime;

    private HasScrolllistenerScrollView scrollView;

    private ImageView desMore;

    /**
     * Y position of the doctor name view, read again on every scroll and compared with the scroll
     * offset.
     */
    private int point;

    private DoctorCollectOperater doctorCollectOperater;

    /**
     * Favourite state. onClick flips it before the add or delete request is sent, and that
     * request's onError sets it back, so a failed call restores the previous value.
     */
    private boolean iscollect;

    private boolean patientsComplete;

    private boolean sessionComplete;

    private boolean evalutionComplete;
    private boolean commentListCoplete;

    /**
     * Login token from the application's user model. It is read in onCreate and again in onResume
     * and onActivityResult, so a login finished in LoginActivity is picked up. Null sends the
     * subscribe and favourite buttons to login.
     */
    private String token;

    /**
     * Profile shown in the header. It is either passed in or replaced in init by an empty model
     * that getinfo and getMoreDoctorInfo fill. The consultation popup and the appointment screen
     * receive this object.
     */
    private DoctorInfoModel doctorInfo;
    /**
     * True when neither extra supplied an id; it switches the page into profile-only mode.
     */
    private boolean noDoctorId = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_main);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        // Registers with the shared screen manager so the return button can later remove it with
        // popActivity.
        screenManager.pushActivity(this);
        MainApplication application = (MainApplication) getApplication();
        token = application.getUserInfoModel().getToken();
        Intent intent = getIntent();
        // A parcelable doctor wins over the plain id string; if both extras are present, the
        // parcel's uid is used even when the string differs.
        doctorInfo = intent.getParcelableExtra("doctor");
        String doctorid = intent.getStringExtra("doctorID");
        LogUtil.error("doctorID:" + doctorid);
        if (doctorInfo != null) {
            doctorID = doctorInfo.getUid();
        } else if (!TextUtils.isEmpty(doctorid)) {
            doctorID = doctorid;
        }
        if (TextUtils.isEmpty(doctorID)) {
            noDoctorId = true;
        }
        doctorCollectOperater = new DoctorCollectOperater(DoctorMainActivity.this);
        // The initial favourite state comes from doctorCollectOperater, looked up by id before the
        // top bar label is chosen.
        iscollect = doctorCollectOperater.selectDoctor(doctorID);
        // initTopbar must run before the label is set and before the profile-only branch below,
        // because it is what assigns commit.
        initTopbar();
        if (iscollect) {
            commit.setText("已收藏");
        } else {
            commit.setText("收藏");
        }
        scrollView = (HasScrolllistenerScrollView) findViewById(R.id.scrollview);
        // Resets the scroll position to the top; onScroll compares later offsets against the
        // doctor name's Y.
        scrollView.scrollTo(0, 0);
        scrollView.setOnScrollListener(this);
        hospitalName = (TextView) findViewById(R.id.hospital);
        className = (TextView) findViewById(R.id.doctor_class);
        doctorIcon = (CircleImageView) findViewById(R.id.doctor_icon);
        doctorName = (TextView) findViewById(R.id.doctor_name);
        online = (TextView) findViewById(R.id.on_line);
        doctorPosition = (TextView) findViewById(R.id.doctor_position);
        patientNum = (TextView) findViewById(R.id.patient_num);
        interrogationNum = (TextView) findViewById(R.id.interrogation_num);
        orderNum = (TextView) findViewById(R.id.order_num);
        evalutionNum = (TextView) findViewById(R.id.evalution_num);

        evalutionListview = (OverScrollListView) findViewById(R.id.doctor_comment_list);
        // Both lists are made non-focusable so they do not take focus inside the enclosing scroll
        // view.
        evalutionListview.setFocusable(false);
        consultListView = (OverScrollListView) findViewById(R.id.doctor_consult_list);
        consultListView.setFocusable(false);
        goodAt = (TextView) findViewById(R.id.goodAt);
        desTextView = (TextView) findViewById(R.id.des);
        desMore = (ImageView) findViewById(R.id.more_des);
        desMore.setOnClickListener(this);
        // Profile-only mode hides the favourite button, counters, action bar, consultation title
        // and comment section. It also shows the full description without its expand arrow.
        if (noDoctorId) {
            commit.setVisibility(View.GONE);
            findViewById(R.id.number_parent).setVisibility(View.GONE);
            findViewById(R.id.number_border).setVisibility(View.GONE);
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            findViewById(R.id.consult_title).setVisibility(View.GONE);
            findViewById(R.id.more_evaluation).setVisibility(View.GONE);
            findViewById(R.id.comment_title).setVisibility(View.GONE);
            findViewById(R.id.doctor_comment_list).setVisibility(View.GONE);
            desMore.setVisibility(View.GONE);
            desTextView.setSingleLine(false);
        }
        // This is the same more_evaluation view hidden above, so in profile-only mode it stays
        // hidden even though it gets a listener.
        moreEvalution = (ImageView) findViewById(R.id.more_evaluation);
        moreEvalution.setOnClickListener(this);

        emptyTextView1 = (TextView) findViewById(R.id.empty_text);
        emptyTextView2 = (TextView) findViewById(R.id.empty_text_2);
        // The consultation empty label starts hidden; getNewSessions shows it only when the list
        // comes back empty or the request fails.
        emptyTextView2.setVisibility(View.GONE);
        consultationBtn = (TextView) findViewById(R.id.consultation);
        consultationBtn.setOnClickListener(this);
        subscribeBtn = (TextView) findViewById(R.id.subscribe);
        subscribeBtn.setOnClickListener(this);
        oderBtn = (TextView) findViewById(R.id.oder);
        oderBtn.setOnClickListener(this);

        bedNumber = (TextView) findViewById(R.id.bed_number);
        bedInfo = (TextView) findViewById(R.id.bed_info);
        bedClass = (TextView) findViewById(R.id.bed_class);
        releasedate = (TextView) findViewById(R.id.release_date);
        releasetime = (TextView) findViewById(R.id.release_time);


        // init needs all the views above to be assigned, since it fills them directly or starts
        // requests whose callbacks do.
        init();
    }


    /**
     * 初始化头部
     */
    private void initTopbar() {
        // 返回标题
        returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        commit = (TextView) findViewById(R.id.commitBtn);
        // The favourite button is the top bar's commit view; its label switches between 收藏 and
        // 已收藏.
        commit.setOnClickListener(this);
    }

    /**
     * 收藏
     */
    private void collectDoctor() {
        // Adds the doctor to the user's favourites on the server, with the token header
        // identifying the user.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.service.example:3000/iface/token/user/collect";
        requestInfo.headers.put("token", token);
        requestInfo.params.put("doctorId", doctorID);
        httpTools.post(requestInfo, new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("onResult" + string);
                // Any delivered response updates the label and records the doctor as collected
                // through doctorCollectOperater.
                commit.setText("已收藏");
                doctorCollectOperater.insertDoctor(doctorID, true);
            }

            @Override
            public void onError(Exception e) {
                // Reverts the flag that onClick set to true, so the next tap tries to add again;
                // the label is left as it was.
                iscollect = false;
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
     * Counterpart of collectDoctor for removing the favourite. A reply relabels the button to 收藏
     * and deletes the stored record, and a failure sets iscollect back to true.
     */
    private void collectDoctorDel() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.service.example:3000/iface/token/user/collect/del";
        requestInfo.headers.put("token", token);
        requestInfo.params.put("doctorId", doctorID);
        httpTools.post(requestInfo, new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("onResult" + string);
                commit.setText("收藏");
                doctorCollectOperater.deletDaoctor(doctorID);
            }

            @Override
            public void onError(Exception e) {
                iscollect = true;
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
     * Wires both list adapters, then either shows the passed profile or fetches it. When an id
     * exists, it also starts five statistics and list requests that run in parallel and fill views
     * as they return.
     */
    private void init() {
        //评价列表
        evalutionLists = new ArrayList<>();
        // The adapter shares this list object; getComentList refills the same instance and calls
        // notifyDataSetChanged rather than replacing it.
        evalutionListAdapter = new UserEvalutionListAdapter(DoctorMainActivity.this, evalutionLists, true);
        evalutionListview.setAdapter(evalutionListAdapter);
        // Any row opens the full evaluation screen for this doctor; the tapped position is not
        // used.
        evalutionListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DoctorMainActivity.this, UserEvaluationDetailsActivity.class);
                intent.putExtra("doctorID", doctorID);
                startActivity(intent);
            }
        });
        //问诊列表
        consultationModels = new ArrayList<>();
        answerListAdapter = new AlreadyAnswerListAdapter(DoctorMainActivity.this, consultationModels);
        consultListView.setAdapter(answerListAdapter);
        // Without a token, the login screen opens with request code 1300, but loading below still
        // continues; onActivityResult then reads the token again.
        if (TextUtils.isEmpty(token)) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("relogin", true);
            startActivityForResult(intent, 1300);
        }
        consultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DoctorMainActivity.this, OthersChatActivity.class);
                // Opens the chat of the tapped session; position indexes consultationModels, the
                // list behind the adapter.
                intent.putExtra("sessionId", consultationModels.get(position).getSessionid());
                startActivity(intent);
            }
        });
        // A passed profile missing a nick name or portrait is discarded and refetched. getinfo
        // supplies the name and portrait, and getMoreDoctorInfo supplies the hospital, department,
        // title and texts.
        if (doctorInfo == null || TextUtils.isEmpty(doctorInfo.getNickName()) || TextUtils.isEmpty(doctorInfo.getPortrait())) {
            // A fresh model is needed because both callbacks write into doctorInfo, and onScroll
            // reads it.
            doctorInfo = new DoctorInfoModel();
            getinfo();
            getMoreDoctorInfo();
        } else {
            if (noDoctorId) {
                bitmapTools.display(doctorIcon, "http://media.service.example/" + doctorInfo.getPortrait(), R.mipmap.img_default_avata);
            } else {
                bitmapTools.display(doctorIcon, "http://media.service.example/" + doctorInfo.getPortrait(), R.mipmap.img_default_avata);
            }
            doctorName.setText(doctorInfo.getNickName());
            hospitalName.setText(doctorInfo.getHospital());
            className.setText(doctorInfo.getDepartmentsName());
            doctorPosition.setText(doctorInfo.getJobTitle());
            String str = doctorInfo.getSpecialize();
            String desStr = doctorInfo.getDes();
            desTextView.setText(desStr);
            goodAt.setText(str);
        }
        // Counters and lists need an id, so profile-only mode skips all five requests.
        if (!noDoctorId) {
            getPatients();
            getSessionCount();
            getBaseData();
            getComentList();
            getNewSessions();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_des:
                // Lets the description wrap onto as many lines as it needs.
                desTextView.setSingleLine(false);
                break;
            case R.id.more_evaluation:
                Intent intent = new Intent(this, UserEvaluationDetailsActivity.class);
                intent.putExtra("doctorID", doctorID);
                startActivity(intent);
                break;
            case R.id.consultation:
                PopwindowConsultationListView popwindowConsultationListView = new PopwindowConsultationListView(
                        DoctorMainActivity.this);
                // The popup gets doctorInfo as it is now, which may still be partly filled if the
                // profile requests have not returned.
                popwindowConsultationListView.buildDialog(doctorInfo);
                break;
            case R.id.subscribe:
                // Not logged in: opens login with code 1300, and onActivityResult refreshes the
                // token afterwards.
                if (token == null) {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    intent1.putExtra("relogin", true);
                    startActivityForResult(intent1, 1300);
                } else {
                    SharedPreferences preferences = getSharedPreferences("appInfo1", Context.MODE_PRIVATE);
                    // -1 is the default for a missing key, meaning the notice was never
                    // acknowledged. Any stored value, whatever version it holds, skips the notice
                    // and opens the appointment screen directly.
                    int versionCode = preferences.getInt("showDoctorMaindialog", -1);
                    if (versionCode == -1) {
                        createNotice();
                    } else {
                        Intent i = new Intent(this, OutpatientAppointmentActivity.class);
                        i.putExtra("doctor", doctorInfo);
                        startActivity(i);
                    }
                }
                break;
            case R.id.return_btn:
                // Leaves through the screen manager that onCreate pushed this activity onto.
                screenManager.popActivity(this);
                break;
            case R.id.commitBtn:
                if (token == null) {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    intent1.putExtra("relogin", true);
                    startActivityForResult(intent1, 1302);

                } else {
                    // The flag is flipped before the request is sent, so a second tap while
                    // waiting sends the opposite request; each request's onError restores the
                    // flag.
                    if (iscollect) {
                        iscollect = false;
                        collectDoctorDel();
                    } else {
                        iscollect = true;
                        collectDoctor();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // Read on every call so the current layout position of the name view is used. For example,
        // with the name at y=320, scrollY 400 shows the nick name in the title and scrollY 200
        // clears it.
        point = (int) doctorName.getY();
        LogUtil.error("scrolly" + scrollY + "   point" + point);
        if (scrollY > point) {
            // doctorInfo is never null here, since init replaces a missing model; the name itself
            // may still be null before getinfo returns.
            title.setText(doctorInfo.getNickName());
        } else {
            title.setText("");
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Repeats the top bar colour call from onCreate before the base class restores view state.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 获取评论列表
     */
    private void getComentList() {
        // Fetches only page 1 of the doctor's evaluations and sends no token.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.service.example:3000/iface/doctor/appraise/list";
        requestInfo.params.put("doctorId", doctorID);
        requestInfo.params.put("page", "1");
        httpTools.post(requestInfo, new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("getComentList onResult:" + string);
                try {
                    // parseJson yields the status in element 0, which is checked with isOK, and
                    // the payload in element 1.
                    String[] strs = parseJson(string);
                    if (BaseSimpleConstants.isOK(strs[0])) {
                        JSONObject jsonObject = new JSONObject(strs[1]);
                        // Here the payload is an object whose result field holds the array of
                        // evaluations.
                        String s = jsonObject.getString("result");
                        List<AppraiseModel> list = gson.fromJson(s, new TypeToken<List<AppraiseModel>>() {
                        }.getType());
                        evalutionLists.clear();
                        // Keeps at most the first three as a preview; 5 returned shows 3, and 2
                        // returned shows 2.
                        for (int i = 0; i < 3 && i < list.size(); i++) {
                            evalutionLists.add(list.get(i));
                        }
                        evalutionListAdapter.notifyDataSetChanged();
                        commentListCoplete = true;
                        // An empty result shows the empty note and hides the more arrow, since
                        // there is nothing more to open.
                        if (evalutionLists.size() == 0) {
                            emptyTextView1.setVisibility(View.VISIBLE);
                            emptyTextView1.setText("还没有评价哦！");
                            moreEvalution.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.error("onError:" + e.getMessage());
                // A failed request puts the failure note in the same label used for the empty
                // case; the more arrow stays visible.
                emptyTextView1.setVisibility(View.VISIBLE);
                emptyTextView1.setText("获取数据失败！！");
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
     * 获取患者数
     */
    private void getPatients() {
        // Asks for the number of patients related to the doctor; the payload string is shown as it
        // is after the label.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.service.example:3000/iface/doctor/relation/count";
        requestInfo.params.put("doctorId", doctorID);
        httpTools.post(requestInfo, new HttpCallback() {

            @Override
            public void onStart() {
                LogUtil.error("onStart 患者数量:");
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("getPatients 患者数量:" + string);
                try {
                    String[] strs = parseJson(string);
                    if (BaseSimpleConstants.isOK(strs[0])) {
                        patientNum.setText("患者：" + strs[1]);
                    }
                    // Set after any parsed response, even one with a non-OK status, but not when
                    // parsing throws.
                    patientsComplete = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.error("getPatients 患者数量 error:" + e.getMessage());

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
     * 获取问诊数量
     */
    private void getSessionCount() {
        // Follows the same pattern as getPatients for the consultation count, but sends the token
        // header. Failures leave the label unchanged.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.service.example:3000/iface/doctor/session/count";
        requestInfo.headers.put("token", token);
        requestInfo.params.put("doctorId", doctorID);
        httpTools.post(requestInfo, new HttpCallback() {

            @Override
            public void onStart() {
                LogUtil.error("onStart 问诊数量:");
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("getSessionCount 问诊数量:" + string);
                try {
                    String[] strs = parseJson(string);
                    if (BaseSimpleConstants.isOK(strs[0])) {
                        interrogationNum.setText("问诊：" + strs[1]);
                    }
                    sessionComplete = true;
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
     * 获取医生满意度
     */
    private void getBaseData() {
        // Loads the doctor's user record to derive a satisfaction figure from its appraisal
        // counts.
        RequestInfo info = new RequestInfo();

        info.url = "http://api.service.example:3000/iface/user";
        info.params.put("uid", doctorID);

        httpTools.post(info, new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("getBaseData onResult:" + string);
                try {
                    String[] strs = parseJson(string);
                    if (BaseSimpleConstants.isOK(strs[0])) {

                        User model = new Gson().fromJson(strs[1], User.class);
                        // This is the share of low appraisals in whole percent, truncated by the
                        // int cast, and satisfaction is the remainder. For example, 3 low out of
                        // 40 gives 300/40 = 7.5, cast to 7 and shown as 93.
                        int percent = (int) ((model.getLow() * 100f) / (model.getAppraiseCount()));
                        evalutionNum.setText("满意度：" + (100 - percent));
                    }
                    evalutionComplete = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.error("onError:" + e.getMessage());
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
     * 问诊记录
     */
    private void getNewSessions() {
        // Loads the doctor's newest consultation sessions for the preview list under the profile.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.service.example:3000/iface/doctor/session/newest";
        requestInfo.params.put("doctorId", doctorID);
        httpTools.post(requestInfo, new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error(" getNewSessions onResult:" + string);
                try {
                    String[] str = parseJson(string);
                    if (BaseSimpleConstants.isOK(str[0])) {
                        List<InterrogationInfoModel> infoModels = gson.fromJson(str[1], new TypeToken<List<InterrogationInfoModel>>() {
                        }.getType());
                        if (infoModels.size() == 0) {
                            emptyTextView2.setVisibility(View.VISIBLE);
                            emptyTextView2.setText("暂无问诊");
                        } else {
                            emptyTextView2.setVisibility(View.GONE);
                            // Appends to the adapter's list without clearing it first, then
                            // refreshes the adapter.
                            consultationModels.addAll(infoModels);
                            answerListAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                // A failure shows the same 暂无问诊 note as an empty result.
                emptyTextView2.setVisibility(View.VISIBLE);
                emptyTextView2.setText("暂无问诊");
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the token again after any returned activity, so a login started with code 1300 or
        // 1302 takes effect; the request code is not checked.
        token = mainApplication.getUserInfoModel().getToken();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session and page timing, which onPause ends.
        MobclickAgent.onResume(this); // 统计时长
        MobclickAgent.onPageStart(ToolsUtil.getClassName(DoctorMainActivity.class));
        // The token is also read on each resume, which covers a login finished while this page was
        // in the background.
        token = mainApplication.getUserInfoModel().getToken();
    }

     /*
        获取医生扩展信息
     */

    private void getMoreDoctorInfo() {
        // Fetches the doctor's extended profile and replaces doctorInfo with the parsed model.
        RequestInfo requestInfo = new RequestInfo();
        LogUtil.error("获取扩展信息");
        requestInfo.url = "http://api.service.example:3000/iface/doctor/expand";
        requestInfo.params.put("doctorId", doctorID);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                try {
                    String[] jsonStr = parseJson(string);
                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                        LogUtil.error("获取扩展信息结果:" + string);
                        // The nick name is saved first because the parsed model replaces the whole
                        // object, and an empty name in the reply is filled from it. If getinfo has
                        // not returned yet, the saved name is null. getinfo then writes its name
                        // into the new object later, because it reads the doctorInfo field when
                        // its callback runs.
                        String nickName = doctorInfo.getNickName();
                        doctorInfo = gson.fromJson(jsonStr[1], DoctorInfoModel.class);
                        if (TextUtils.isEmpty(doctorInfo.getNickName())) {
                            doctorInfo.setNickName(nickName);
                        }
                        // The uid is forced to doctorID, whatever the payload held, so screens
                        // that receive doctorInfo carry this page's id.
                        doctorInfo.setUid(doctorID);
                        // Name and portrait are not touched here; getinfo displays those.
                        hospitalName.setText(doctorInfo.getHospital());
                        className.setText(doctorInfo.getDepartmentsName());
                        doctorPosition.setText(doctorInfo.getJobTitle());
                        String str = doctorInfo.getSpecialize();
                        String desStr = doctorInfo.getDes();
                        desTextView.setText(desStr);
                        goodAt.setText(str);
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
     * 获取医生信息
     */
    private void getinfo() {
        // Loads the doctor's user record for the name and portrait, from the same endpoint
        // getBaseData calls.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.service.example:3000/iface/user";
        requestInfo.params.put("uid", doctorID);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String string) {
                LogUtil.error("医生基本信息：" + string);
                try {
                    String[] jsonStr = parseJson(string);
                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                        User user = gson.fromJson(jsonStr[1], User.class);
                        doctorName.setText(user.getNickName());
                        // Also copies the name into doctorInfo so onScroll's title and the screens
                        // opened from this page can use it.
                        doctorInfo.setNickName(user.getNickName());
                        // The portrait value is appended to the media host to form the image
                        // address, and img_default_avata is passed as the fallback image.
                        bitmapTools.display(doctorIcon, "http://media.service.example/" + user.getPortrait()
                                , R.mipmap.img_default_avata);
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

    /*
        提示
     */
    private void createNotice() {
        // Shows a one-button notice before the appointment screen; the choice is remembered only
        // when that button is pressed.
        final ThemeDialog themeDialog = new ThemeDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_notice_two, null);
        themeDialog.buildDialog("", view, null, null, "知道了");
        themeDialog.setSingelListener(new ThemeDialog.DialogsingelBtnOnClickListener() {

            @Override
            public void singelBtnOnClick() {
                SharedPreferences preferences = getSharedPreferences("appInfo1", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                PhoneMsgUtil phoneUtil = new PhoneMsgUtil(DoctorMainActivity.this);
                // Stores the current app version code under the key the subscribe branch checks.
                // Since only -1 is tested, any stored value suppresses the notice from then on.
                editor.putInt("showDoctorMaindialog", phoneUtil.getAppVersionCode());
                // commit writes synchronously, so the flag is saved before the appointment screen
                // opens.
                editor.commit();
                // Performs the same launch as the subscribe branch, carrying doctorInfo to
                // OutpatientAppointmentActivity.
                Intent i = new Intent(DoctorMainActivity.this, OutpatientAppointmentActivity.class);
                i.putExtra("doctor", doctorInfo);
                startActivity(i);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page and session timing that onResume began.
        MobclickAgent.onPause(this);//统计时长
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(DoctorMainActivity.class));
    }
}
