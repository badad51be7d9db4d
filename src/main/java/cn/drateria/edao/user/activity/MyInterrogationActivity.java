/*
 * Lists the user's one-to-one consultation sessions in a pull-to-refresh list, loaded page by page
 * from the server. Each page of session models goes through getInfo, which adds a session without
 * other participants at once. For every other participant it sends a profile request and a
 * doctor-details request, and the session is added only when a details response comes back.
 * Pulling down reloads page 1 into a cleared list, and pulling up appends the next page.
 * refreshCount lets late responses from an earlier load be dropped. Tapping a row opens its chat,
 * and an evaluation finished through intentToEvaluation comes back under request code 3020 to mark
 * the session as commented locally.
 */
package cn.drateria.edao.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.MyInterrogationListAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.InterrogationInfo;
import cn.drateria.edao.user.entity.InterrogationInfoModel;
import cn.drateria.edao.user.entity.User;
import cn.drateria.edao.user.view.EmptyView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyInterrogationActivity extends ParentActivity implements View.OnClickListener, MyInterrogationListAdapter.AdapterCallback, PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView refreshListView;
    private MyInterrogationListAdapter adapter;
    private TextView emptyTextView;
    /**
     * The same list object is given to the adapter. Both the main response and the per-doctor
     * callbacks in getInfo add to it.
     */
    private List<InterrogationInfo> list;
    /**
     * One-based page number. Pull-up advances it, pull-down resets it to 1, and a failed load
     * rolls it back.
     */
    private int page = 1;
    private String token;
    /**
     * Overwritten for each other participant inside getInfo, so callbacks must not read it later.
     * They use their own captured copy instead.
     */
    private String doctorId;
    private String uuid;
    private ChatInfoHelper chatInfoHelper;
    /**
     * Counts page-1 loads. getInfo captures it so that doctor callbacks started before a newer
     * reload do not add to the cleared list.
     */
    private int refreshCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        screenManager.pushActivity(this);
        setContentView(R.layout.activity_personal_center_my_interrogation);

        MainApplication application = (MainApplication)getApplication();
        token = application.getUserInfoModel().getToken();
        // The current user's id, used in getInfo to tell the user apart from the other
        // participants of a session.
        uuid = application.getUserInfoModel().getUuid();
        chatInfoHelper = application.getChatInfoHelper();
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("我的问诊");

        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setVisibility(View.GONE);

        initData();

    }

    private void initData(){
        refreshListView = (PullToRefreshListView) findViewById(R.id.my_interrogation_list);
        list = new ArrayList<InterrogationInfo>();
        adapter = new MyInterrogationListAdapter(this,list);
        adapter.setCallback(this);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyInterrogationActivity.this,ConsultChatActivity.class);
                // The clicked position is reduced by one before indexing list, so position 1 maps
                // to the first session.
                intent.putExtra("sessionId",list.get(position - 1).getSessionid());
                startActivity(intent);
            }
        });


        EmptyView emptyView = new EmptyView(this);
        emptyTextView = emptyView.getTitleText();
        // This loading text stays in the empty view until a response or error replaces it with the
        // no-records or failure message.
        emptyTextView.setText("正在努力加载中，请稍后...");
        refreshListView.setEmptyView(emptyView);
        refreshListView.setOnRefreshListener(this);

        getInterrogationLists();
        // The dialog shown here is dismissed in onFinish, which runs for the first load and for
        // every later pull.
        spotsDialog.show();

    }

    /**
     * Posts the current page with type oneToOne, authenticated by the token header. The response
     * either appends (page > 1) or replaces (page 1) the contents of list.
     */
    private void getInterrogationLists(){
        com.android.volley.ext.RequestInfo requestInfo = new com.android.volley.ext.RequestInfo();
        requestInfo.url = "http://clinic-api.example:3000/iface/token/message/session/list";
        requestInfo.headers.put("token",token);
        requestInfo.params.put("page",page + "");
        requestInfo.params.put("type","oneToOne");

        httpTools.post(requestInfo, new com.android.volley.ext.HttpCallback() {
            @Override
            public void onStart() {
                LogUtil.error("onStart:");
            }

            @Override
            public void onFinish() {
                // onFinish runs on both success and failure, so the dialog and the pull animation
                // are always closed here.
                spotsDialog.dismiss();
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onResult(String result) {
                LogUtil.error("onResult:" + result);
                try{
                    // Element 0 is checked as the status, and element 1 is parsed as the JSON
                    // array of session models.
                    String[] jsonStr = parseJson(result);
                    if(BaseSimpleConstants.isOK(jsonStr[0])){
                        List<InterrogationInfoModel> infoModels =  gson.fromJson(jsonStr[1],new TypeToken<List<InterrogationInfoModel>>(){
                        }.getType());

                        LogUtil.error("page：" + page);

                        // Load-more path: list is not cleared, so page 2's sessions are appended
                        // after page 1's.
                        if (page > 1) {
                            LogUtil.error("加载更多：" + infoModels.size());
                            // The adapter is handed the list before getInfo runs. Entries added
                            // afterwards appear through the notifyDataSetChanged calls inside
                            // getInfo.
                            adapter.setDataList(list);
                            refreshListView.onRefreshComplete();
                            getInfo(infoModels);

                            if (list.size() == 0) {
                                emptyTextView.setText("您还没有问诊记录哦！");
                            }

                        } else {
                            LogUtil.error("返回的数据长度：" + infoModels.size());
                            //刷新数据的时候将list集合清空
                            refreshCount++;
                            // Page-1 path. The counter bumped just above makes doctor callbacks
                            // still pending from the previous load skip their entries, so they do
                            // not reappear after this clear.
                            list.clear();
                            //getInfo方法中处理数据
                            getInfo(infoModels);

                            adapter.setDataList(list);

                            refreshListView.onRefreshComplete();

                            // Checked right after getInfo, so the count includes only sessions
                            // that were added at once. Sessions still waiting on a doctor-details
                            // response are not counted yet.
                            if (list.size() == 0) {
                                emptyTextView.setText("您还没有问诊记录哦！");
                            }

                        }

                    }else{
                        // Rolls back the page so the next pull-up asks for the same page again.
                        // For example, a failed pull from page 2 to 3 returns to 2, while page 1
                        // stays 1.
                        if (page > 1) page--;
                        emptyTextView.setText("数据获取失败，请稍后重试！");
                    }
                }catch (JSONException e){
                    // Same rollback on a parse failure, but the empty-view text is left as it was.
                    if (page > 1) page--;
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Exception e) {
                if (page > 1) page--;
                emptyTextView.setText("数据获取失败，请稍后重试！");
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
        }

    }


    /**
     * Turns server session models into list entries. The comment flag comes from the local
     * ChatInfoHelper, and doctor data comes from two network requests per other participant.
     * Entries that need requests are added later, in arrival order, which may differ from server
     * order.
     */
    private void getInfo(List<InterrogationInfoModel> infoModels){
        // The generation this batch belongs to. It is compared with refreshCount when each details
        // response arrives.
        final int count = refreshCount;
        for (int i = 0; i < infoModels.size(); i++) {
            final InterrogationInfoModel infoModel = infoModels.get(i);
            final InterrogationInfo interrogationInfo = new InterrogationInfo();
            // Read from the local store before any request, so it reflects evaluations already
            // recorded through onActivityResult.
            final boolean iscomment = chatInfoHelper.getSessionIscommend(infoModel.getSessionid());
            interrogationInfo.setIscomment(iscomment);

            final List<DoctorInfoModel> doctorInfoModels = new ArrayList<>();
            List<User> users = infoModel.getUsers();
            // Only sessions with more than one user look up other participants. All others are
            // added at once with an empty doctor list.
            if (users.size() > 1){
                for (User user : users){
                    // Users with an empty uid and the current user are skipped; every remaining
                    // user is treated as a doctor and gets two requests.
                    if (!TextUtils.isEmpty(user.getUid()) && !user.getUid().equals(uuid)){
                        doctorId = user.getUid();
                        // the field changes with every session, so the callback keeps its own copy
                        final String currentDoctorId = doctorId;

                        // One object is shared by both requests for this participant. The profile
                        // response fills uid, nickname and portrait, and the details response
                        // fills the job title and adds the object. Because the two responses can
                        // arrive in either order, the entry may be shown before its name is set.
                        final DoctorInfoModel doctorInfoModel = new DoctorInfoModel();
                        RequestInfo requestInfo1 = new RequestInfo();
                        requestInfo1.url = "http://clinic-api.example:3000/iface/user";
                        requestInfo1.params.put("uid",doctorId);

                        // First request: the participant's basic profile, parsed as a User.
                        httpTools.post(requestInfo1, new HttpCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onResult(String result) {
                                LogUtil.error("医生基本信息：" + result);

                                try{
                                    String[] jsonStr = parseJson(result);
                                    if (BaseSimpleConstants.isOK(jsonStr[0])){
                                        User user = gson.fromJson(jsonStr[1],User.class);
                                        // Uses the captured copy, since the doctorId field may
                                        // already hold a later participant's id by the time this
                                        // runs.
                                        doctorInfoModel.setUid(currentDoctorId);
                                        doctorInfoModel.setNickName(user.getNickName());
                                        doctorInfoModel.setPortrait(user.getPortrait());

                                    }
                                }catch (JSONException e){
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

                        RequestInfo requestInfo = new RequestInfo();
                        requestInfo.url = "http://clinic-api.example:3000/iface/doctor/expand";
                        requestInfo.params.put("doctorId",doctorId);

                        // Second request: doctor details. Only its success path puts the session
                        // into the list.
                        httpTools.post(requestInfo, new HttpCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onResult(String result) {
                                LogUtil.error("我的问诊 onResult 医生详细" + result);
                                try{
                                    String[] jsonStr = parseJson(result);
                                    if (BaseSimpleConstants.isOK(jsonStr[0])){
                                        DoctorInfoModel doctorInfoModel1 = gson.fromJson(jsonStr[1],DoctorInfoModel.class);
                                        String job = doctorInfoModel1.getJobTitle();
                                        LogUtil.error("job:" + job);
                                        doctorInfoModel.setJobTitle(doctorInfoModel1.getJobTitle());
                                        // doctorInfoModels is shared by all participants of this
                                        // session, so each successful response appends its doctor
                                        // and sets the same growing list on the entry again.
                                        doctorInfoModels.add(doctorInfoModel);
                                        interrogationInfo.setDoctors(doctorInfoModels);
                                        interrogationInfo.setCreateTime(infoModel.getCreateTime());
                                        interrogationInfo.setInitMessage(infoModel.getInitMessage());
                                        interrogationInfo.setNum(infoModel.getNum());
                                        interrogationInfo.setSessionid(infoModel.getSessionid());
                                        interrogationInfo.setVersion(infoModel.getVersion());
                                        interrogationInfo.setSessionType(infoModel.getSessionType());
                                        interrogationInfo.setStatus(infoModel.getStatus());

                                        // The entry is skipped if a page-1 reload happened since
                                        // this batch started. For example, a batch captured with
                                        // count 3 is dropped after a pull-down raises refreshCount
                                        // to 4. The contains check keeps a session with several
                                        // doctors from being added once per doctor.
                                        if (count == refreshCount && !list.contains(interrogationInfo))
                                            list.add(interrogationInfo);
                                        // Called even when the entry already exists, so a second
                                        // doctor added to it is redrawn.
                                        adapter.notifyDataSetChanged();

                                    }else{
                                        // On a failed status the session is not added, and only a
                                        // toast reports it.
                                        ToolsUtil.makeToast(MyInterrogationActivity.this, "数据获取失败，请稍后重试！");
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(Exception e) {
                                ToolsUtil.makeToast(MyInterrogationActivity.this, "数据获取失败，请稍后重试！");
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

            }else {
                // Runs synchronously inside the page response, so it needs no generation check,
                // and the entry is placed in list before the empty-list check that follows
                // getInfo.
                interrogationInfo.setDoctors(doctorInfoModels);
                interrogationInfo.setCreateTime(infoModel.getCreateTime());
                interrogationInfo.setInitMessage(infoModel.getInitMessage());
                interrogationInfo.setNum(infoModel.getNum());
                interrogationInfo.setSessionid(infoModel.getSessionid());
                interrogationInfo.setVersion(infoModel.getVersion());
                interrogationInfo.setSessionType(infoModel.getSessionType());
                interrogationInfo.setStatus(infoModel.getStatus());

                list.add(interrogationInfo);
                adapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Returning to page 1 sends the response down the clearing branch, which also bumps
        // refreshCount.
        page = 1;
        getInterrogationLists();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Advances before the request; the response handlers step it back if the load fails.
        page++;
        getInterrogationLists();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3020 is the request code used by intentToEvaluation, so only a finished evaluation
        // started from this list is handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 3020){
            String sessionId = data.getStringExtra("sessionId");
            // Marks the session as commented in the local store; getInfo reads this flag back
            // through getSessionIscommend on the next load.
            chatInfoHelper.updateComment(sessionId);

            LogUtil.error("onActivityResult");
            adapter.notifyDataSetChanged();
        }

        super.onActivityResult(requestCode, resultCode, data);



    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(MyInterrogationActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(MyInterrogationActivity.class));
    }

    @Override
    public void intentToEvaluation(String doctorid,String sessionid) {
        Intent intent = new Intent(MyInterrogationActivity.this,EvaluationActivity.class);
        intent.putExtra("doctorid",doctorid);
        intent.putExtra("sessionid",sessionid);
        startActivityForResult(intent,3020);
    }
}
