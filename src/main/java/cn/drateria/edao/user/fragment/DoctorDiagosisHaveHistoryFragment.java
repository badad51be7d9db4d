/*
 * Shows the signed-in user's one-to-one consultation sessions in a pull-to-refresh list, and
 * offers buttons to find a doctor, start a new question, open a session's chat or leave an
 * evaluation. Sessions are fetched page by page from the server. getInfo turns each returned
 * session into an InterrogationInfo. A session with more than one participant is added only after
 * two follow-up requests per other participant fill in that doctor's name, portrait and job title.
 * The shared list backs the adapter. refreshCount and requestFalse coordinate stale callbacks and
 * retries on resume.
 */
package cn.drateria.edao.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.ConsultChatActivity;
import cn.drateria.edao.user.activity.EvaluationActivity;
import cn.drateria.edao.user.activity.LoginActivity;
import cn.drateria.edao.user.activity.LunchQuestionActivity;
import cn.drateria.edao.user.activity.MainActivity;
import cn.drateria.edao.user.activity.SelectDoctorMainActivity;
import cn.drateria.edao.user.adapter.MyInterrogationListAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.InterrogationInfo;
import cn.drateria.edao.user.entity.InterrogationInfoModel;
import cn.drateria.edao.user.entity.User;
import cn.drateria.edao.user.view.EmptyView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.dialog.progress.SpotsDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorDiagosisHaveHistoryFragment extends Fragment implements View.OnClickListener,MyInterrogationListAdapter.AdapterCallback,PullToRefreshBase.OnRefreshListener2{
    private View rootView;
    private RelativeLayout fastDiagnosis;
    private RelativeLayout findDoctor;
    private SpotsDialog spotsDialog;
    private HttpTools httpTools;
    private Gson gson;
    private String token;
    private PullToRefreshListView listView;
    private MyInterrogationListAdapter adapter;
    /**
     * Same instance the adapter renders. It is cleared on a successful first-page result and
     * appended to by getInfo and by the doctor-detail callbacks.
     */
    private List<InterrogationInfo> list = new ArrayList<InterrogationInfo>();
    //使用的数据库
    private ChatInfoHelper chatInfoHelper;
    private MainApplication application;
    /**
     * 1-based page number sent with the list request. Pull-down resets it to 1, pull-up increments
     * it, and onError steps it back when above 1.
     */
    private int page=1;
    private TextView emptyTextView;
    private String uuid;
    /**
     * Set true after a failed or rejected list request. While it stays true, each onResume calls
     * initData again.
     */
    private boolean requestFalse;
    /**
     * Incremented on each successful first-page result. getInfo snapshots it so that doctor-detail
     * callbacks belonging to an earlier load are dropped once a newer first page has arrived.
     */
    private int refreshCount;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per fragment instance and cached. Later calls skip all setup and
        // only detach and return the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_doctor_diagnosis, null);
            // The cast requires the hosting activity to be MainActivity.
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.initTopClick(rootView);
            application=(MainApplication)getActivity().getApplication();
            token=application.getUserInfoModel().getToken();
            uuid=application.getUserInfoModel().getUuid();
            httpTools = new HttpTools(getActivity());
            spotsDialog = new SpotsDialog(getActivity());
            gson = new Gson();
            chatInfoHelper=application.getChatInfoHelper();
            findDoctor= (RelativeLayout) rootView.findViewById(R.id.find_doctor);
            findDoctor.setOnClickListener(this);
            fastDiagnosis= (RelativeLayout) rootView.findViewById(R.id.fast_diagnosis);
            fastDiagnosis.setOnClickListener(this);
            listView=(PullToRefreshListView)rootView.findViewById(R.id.question_list);
            EmptyView emptyView=new EmptyView(getActivity());
            emptyTextView=emptyView.getTitleText();
            // Placeholder shown while the list is empty. Result handling later replaces it with
            // the no-records or failure message.
            emptyTextView.setText("正在努力加载中，请稍后...");
            listView.setEmptyView(emptyView);
            listView.setOnRefreshListener(this);
            adapter=new MyInterrogationListAdapter(getActivity(),list);
            adapter.setCallback(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent chatIntent = new Intent(getActivity(), ConsultChatActivity.class);
                    // The pull-to-refresh list adds its own header row to the inner ListView, so
                    // click positions are offset by one: position 1 maps to list index 0.
                    InterrogationInfo interrogationInfo=list.get(position - 1);
                    chatIntent.putExtra("sessionId", interrogationInfo.getSessionid());
                    // Only "proficient" sessions carry an order code to the chat screen.
                    if(interrogationInfo.getSessionType().equals("proficient"))
                        chatIntent.putExtra("orderCode", interrogationInfo.getOrderCode());
                    startActivity(chatIntent);
                }
            });
            // Without a token the login screen opens under request code 1301, and onActivityResult
            // rereads the token on success. initData below runs either way.
            if(TextUtils.isEmpty(token)) {
                Intent intent =new Intent(getActivity(),LoginActivity.class);
                intent.putExtra("relogin",true);
                startActivityForResult(intent, 1301);
            }
            initData();
        }
        // The cached view may still be attached to the container from an earlier onCreateView.
        // Returning a view that already has a parent makes the framework throw when it adds it
        // again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initData() {
        getInterrogationLists();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()) {
            case R.id.find_doctor:
                intent=new Intent(getActivity(),SelectDoctorMainActivity.class);
                startActivity(intent);
                break;
            case R.id.fast_diagnosis:
                // Starting a fast question needs a token, so an empty token goes to login first.
                if(TextUtils.isEmpty(token)){
                    intent=new Intent(getActivity(),LoginActivity.class);
                    intent.putExtra("relogin",true);
                    startActivityForResult(intent, 1301);
                }else {
                    intent=new Intent(getActivity(),LunchQuestionActivity.class);
                    startActivityForResult(intent, 3200);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login finished successfully, so refresh the cached token from the application's user
        // model.
        if(resultCode==getActivity().RESULT_OK&&requestCode==1301){
            token=application.getUserInfoModel().getToken();
        }
        // 3020 is the request code intentToEvaluation uses. The session is marked as commented in
        // the local database, then the list redraws.
        if(resultCode==getActivity().RESULT_OK&&requestCode==3020){
            String sessionId=data.getStringExtra("sessionId");
            chatInfoHelper.updateComment(sessionId);
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume because the token may have changed while another screen was in
        // front.
        token=application.getUserInfoModel().getToken();
        if(requestFalse){
            initData();
        }
        MobclickAgent.onResume(getActivity());
        MobclickAgent.onPageStart(ToolsUtil.getClassName(DoctorDiagosisHaveHistoryFragment.class));
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(DoctorDiagosisHaveHistoryFragment.class));
    }
    /**
     * Posts the current page with type oneToOne and the token as a header. On success the
     * "content" field is parsed as a list of InterrogationInfoModel and handed to getInfo.
     */
    private void getInterrogationLists() {
        RequestInfo info = new RequestInfo();
        info.url = "http://service.example:3000/iface/token/message/session/list";
        info.headers.put("token", token);
        info.params.put("page", page+"");
        info.params.put("type", "oneToOne");
        httpTools.post(info, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                spotsDialog.dismiss();
            }

            @Override
            public void onResult(String string) {
                LogUtil.error(string);
                try {
                    String[] jsonStr = parseJson(string);
                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                        requestFalse=false;
                        List<InterrogationInfoModel> infoModels = gson.fromJson(jsonStr[1], new TypeToken<List<InterrogationInfoModel>>() {
                        }.getType());
                        // Later pages append to what is already shown. Page 1 clears the list
                        // first, which is what makes a pull-down a full reload.
                        if(page>1){
                            listView.onRefreshComplete();
                            getInfo(infoModels);
                            // The empty view only shows when the list has no rows, so this text
                            // matters only if nothing has been loaded at all.
                            if(infoModels.size()==0){
                                emptyTextView.setText("您还没有问诊记录哦！");
                            }
                        }else {
                            // Incremented before clearing so that doctor callbacks still in flight
                            // from the previous load fail the count check in getInfo.
                            refreshCount++;
                            list.clear();
                            getInfo(infoModels);
                            listView.onRefreshComplete();
                            if(infoModels.size()==0){
                                emptyTextView.setText("您还没有问诊记录哦！");
                            }
                        }

                } else {
                    // The server answered but its code was not OK. The attempt is flagged for
                    // retry on resume, and the refresh spinner is stopped.
                    requestFalse=true;
                       emptyTextView.setText("数据获取失败，请稍后重试！");
                    listView.onRefreshComplete();
                }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks "code" or "content", is treated like
                    // a rejected response.
                    requestFalse=true;
                    e.printStackTrace();
                    emptyTextView.setText("数据获取失败，请稍后重试！");
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onError(Exception e) {
                requestFalse=true;
                // Rolls the page back so the next pull-up asks for the same page again. For
                // example, a failed request for page 3 leaves page at 2, and the next pull-up
                // requests 3 again.
                if(page>1) page--;
                listView.onRefreshComplete();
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

    /**
     * Builds one InterrogationInfo per session model. The local comment flag comes from the chat
     * database by session id. Sessions with more than one user are appended only from the
     * doctor-expand success callback, so their order follows response arrival, and a session whose
     * expand request fails does not appear.
     */
    private void getInfo(final List<InterrogationInfoModel> infoModels) {
        // Snapshot of refreshCount taken when this batch starts. Callbacks compare against it
        // before appending.
        final int count=refreshCount;
        for (int i = 0; i < infoModels.size(); i++) {
            final InterrogationInfoModel infoModel = infoModels.get(i);
            final InterrogationInfo info = new InterrogationInfo();
            boolean iscomment=chatInfoHelper.getSessionIscommend(infoModel.getSessionid());
            info.setIscomment(iscomment);
            // One doctor list per session, shared by the callbacks of all its other participants.
            final List<DoctorInfoModel> doctorInfoModels = new ArrayList<>();
            List<User> users = infoModel.getUsers();
            // Zero or one user means no doctor lookup. The session goes straight to the else
            // branch with an empty doctor list.
            if(users.size()>1){
                for (User user : users) {
                    if(!TextUtils.isEmpty(user.getUid())){
                        // Skips the current user, matched by uuid, so only the other participants
                        // are looked up as doctors.
                        if(!user.getUid().equals(uuid)){
                            final String doctorId = user.getUid();
                            final DoctorInfoModel doctorBaseInfo = new DoctorInfoModel();
                            RequestInfo doctorRequestInfo = new RequestInfo();
                            doctorRequestInfo.url = "http://service.example:3000/iface/user";
                            doctorRequestInfo.params.put("uid", doctorId);
                            // First lookup: basic profile. It only fills the shared doctorBaseInfo
                            // and never touches the list.
                            httpTools.post(doctorRequestInfo, new HttpCallback() {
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
                                            User user= gson.fromJson(jsonStr[1], User.class);
                                            doctorBaseInfo.setUid(doctorId);
                                            doctorBaseInfo.setNickName(user.getNickName());
                                            doctorBaseInfo.setPortrait(user.getPortrait());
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

                            RequestInfo doctorRequestInfo2 = new RequestInfo();
                            doctorRequestInfo2.url = "http://service.example:3000/iface/doctor/expand";
                            doctorRequestInfo2.params.put("doctorId", doctorId+"");
                            // Second lookup: doctor details. Its success path is where the doctor
                            // and the session are actually added.
                            httpTools.post(doctorRequestInfo2, new HttpCallback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onFinish() {
                                }

                                @Override
                                public void onResult(String string) {
                                    LogUtil.error("我的问诊 onResult 医生详细" + string);
                                    try {
                                        String[] jsonStr = parseJson(string);
                                        if (BaseSimpleConstants.isOK(jsonStr[0])) {
                                            DoctorInfoModel doctorInfoModel = gson.fromJson(jsonStr[1], DoctorInfoModel.class);
                                            String job=doctorInfoModel.getJobTitle();
                                            LogUtil.error("job:"+job);
                                            doctorBaseInfo.setJobTitle(doctorInfoModel.getJobTitle());
                                            // Each participant whose expand request succeeds adds
                                            // its doctor to the shared list. The same list object
                                            // is set on the info each time.
                                            doctorInfoModels.add(doctorBaseInfo);
                                            info.setDoctors(doctorInfoModels);
                                            info.setCreateTime(infoModel.getCreateTime());
                                            info.setInitMessage(infoModel.getInitMessage());
                                            info.setNum(infoModel.getNum());
                                            info.setSessionid(infoModel.getSessionid());
                                            info.setVersion(infoModel.getVersion());
                                            info.setSessionType(infoModel.getSessionType());
                                            info.setStatus(infoModel.getStatus());
                                            info.setOrderCode(infoModel.getOrderCode());
                                            // The count check drops results from a superseded
                                            // first-page load. contains stops the same info from
                                            // being added again when a session has several other
                                            // participants, because each of their callbacks
                                            // reaches this line.
                                            if(count==refreshCount&&!list.contains(info))
                                                list.add(info);
                                            adapter.notifyDataSetChanged();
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
                    }
                }
            }else{
                // Sessions with at most one user are added immediately, in server order, with no
                // refreshCount check.
                info.setDoctors(doctorInfoModels);
                info.setCreateTime(infoModel.getCreateTime());
                info.setInitMessage(infoModel.getInitMessage());
                info.setNum(infoModel.getNum());
                info.setSessionid(infoModel.getSessionid());
                info.setVersion(infoModel.getVersion());
                info.setSessionType(infoModel.getSessionType());
                info.setStatus(infoModel.getStatus());
                info.setOrderCode(infoModel.getOrderCode());
                list.add(info);
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Returns [code, content]. getString returns the JSON text of a non-string value, so "content"
     * can hold an array or object for Gson to parse. It throws JSONException when the body is not
     * JSON or either key is missing.
     */
    public String[] parseJson(String string) throws JSONException {
        JSONObject jsonObject = new JSONObject(string);
        String code = jsonObject.getString("code");
        String message = jsonObject.getString("content");
        return new String[]{code, message};
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down reloads from the first page, which clears the list on success.
        page=1;
        getInterrogationLists();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up requests the next page. If that request errors, onError steps the page back.
        page++;
        getInterrogationLists();
    }
    @Override
    public void intentToEvaluation(String doctorId, String sessionID) {
        Intent intent = new Intent(getActivity(), EvaluationActivity.class);
        intent.putExtra("doctorid", doctorId);
        intent.putExtra("sessionid",sessionID);
        startActivityForResult(intent, 3020);
    }
}
