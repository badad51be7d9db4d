/*
 * Runs one consultation chat room: it loads stored messages for the session id from the local
 * database page by page, shows them in a pull-to-refresh list, and sends new text, image or voice
 * messages over HTTP. Sent messages appear in the list at once and are written to the database
 * only after the server answers OK. Incoming messages for the same session arrive through a local
 * "sendmsg" broadcast. A session request fills the expert header, and one request per expert
 * fetches the profiles used by the member dialog and the evaluation screen. The isHaveDoctor flag
 * keeps those requests from repeating once experts are known, and a consultation_close message
 * swaps the input bar for the comment button.
 */
package cn.drateria.edao.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.GroupChatAdapter;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.entity.User;
import cn.drateria.edao.user.https.UpdataEntity;
import cn.drateria.edao.user.https.UploadCallback;
import cn.drateria.edao.user.view.ChatSendView;
import cn.drateria.edao.user.view.dialog.DoctorListDialog;
import cn.drateria.edao.user.view.dialog.ThemeDialog;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.RecodingView;
import com.sellavo.library.widget.StickLayoutPullUpOrDownCallback;
import com.sellavo.library.widget.StickyLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会诊室Activity
 */
public class GroupChatActivity extends ParentActivity implements View.OnClickListener, ChatSendView.RecodeCallback, ChatSendView.SendCallback, PullToRefreshBase.OnRefreshListener2, StickLayoutPullUpOrDownCallback, StickyLayout.OnGiveUpTouchEventListener {
    //listview
    private ListView listView;
    //下拉布局
    private StickyLayout stickyLayout;
    //刷新的view
    private PullToRefreshListView refreshListView;
    //录音的声浪
    private RecodingView recodeStateView;
    //发送
    private ChatSendView sendFootor;
    //adapter
    private GroupChatAdapter chatAdapter;
    //第一次请求的哪一个页面
    private int page = 1;

    /**
     * Runs on the main thread; each message sent by refresh ends the pull-to-refresh animation and
     * redraws the list, whatever its what code.
     */
    private Handler handler;

    private View view;
    //数据库操作
    private ChatInfoHelper chatInfoHelper;
    //当前会话ID
    private String sessionid;

    private String token;
    //等待区
    private View waitingHeader;
    //会诊区
    private View talkHeader;

    private Button commtentBtn;

    /**
     * True once the session request has found at least one expert, and also while the first
     * request is still pending. While it is false, onResume and each incoming message request the
     * expert list again.
     */
    private boolean isHaveDoctor = false;

    private TextView firstTitle;

    private TextView secendName;
    /**
     * Backing list shared with chatAdapter. Sent messages and received broadcasts append to it and
     * refresh prepends older pages, so every change must be followed by a notify on the adapter.
     */
    private List<MessageContainerModel> messageContainerModels;

    /**
     * Collects "name," pieces for the expert names label; it is cleared in onResume and at the
     * start of initHeader.
     */
    private StringBuffer stringBuffer=new StringBuffer();

    private List<String> doctorNames;

    /**
     * Holds the profiles fetched one per expert in initHeader; it feeds the member dialog and the
     * evaluation screen.
     */
    private ArrayList<User> doctors=new ArrayList<User>();

    /**
     * Holds the session users after the first entry, as returned by getDoctorList; each OK answer
     * replaces it with a new list.
     */
    private ArrayList<User> doctorlist=new ArrayList<User>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenManager.pushActivity(this);
        LogUtil.error("onCreate");
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        setContentView(R.layout.activity_group_chat);
        // The sessionId extra, the token and the database helper must be set before initView,
        // which queries the database and the server with them.
        sessionid = getIntent().getStringExtra("sessionId");
        LogUtil.error("sessionId:"+sessionid);
        token = mainApplication.getUserInfoModel().getToken();
        chatInfoHelper = mainApplication.getChatInfoHelper();
        broadCast = new ReciveMessageBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("sendmsg");
        // Unregistered in onDestroy; the receiver filters messages by session id itself.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCast, filter);
        initView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.error("onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.error("onDestroy");
        // Stops any voice clip the adapter is playing so that it doesn't outlive the screen.
        chatAdapter.stopSound();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCast);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.error("onRestart");
    }

    private void initView() {
        findViewById(R.id.return_btn).setOnClickListener(this);
        findViewById(R.id.commitBtn).setOnClickListener(this);
        stickyLayout = (StickyLayout) findViewById(R.id.sticky_layout);
        stickyLayout.setOnGiveUpTouchEventListener(this);
        stickyLayout.setCallback(this);
        recodeStateView = (RecodingView) findViewById(R.id.recodeStateView);
        sendFootor = (ChatSendView) findViewById(R.id.bottom_send);
        sendFootor.sendMsgCallback(this);
        sendFootor.sendRecodeCallback(this);
        //点击发送栏时停止录音并隐藏录音视图
        sendFootor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recodeStateView.stopRecode();
                recodeStateView.setVisibility(View.GONE);
            }
        });

        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        // In normal transcript mode the list scrolls to the bottom on a data change only when the
        // last row is already visible.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        view = findViewById(R.id.header_frist);
        //第一次进入聊天室从数据库中取第一页数据
        messageContainerModels = chatInfoHelper.serchchatList(sessionid,page);
        chatAdapter = new GroupChatAdapter(this, messageContainerModels);
        chatAdapter.setListView(listView);
        listView.setAdapter(chatAdapter);
        // Starts the view at the newest stored message.
        listView.setSelection(messageContainerModels.size() - 1);

        waitingHeader = findViewById(R.id.header_frist);

        talkHeader = findViewById(R.id.header_secend);
        // The talk header stays hidden until initHeader finds at least one expert.
        talkHeader.setVisibility(View.GONE);

        commtentBtn = (Button) findViewById(R.id.comment_btn);
        commtentBtn.setOnClickListener(this);


        firstTitle = (TextView) talkHeader.findViewById(R.id.first_title);
        secendName = (TextView) talkHeader.findViewById(R.id.secend_name);


        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                refreshListView.onRefreshComplete();
                chatAdapter.notifyDataSetChanged();
            }
        };

        //将所有的未读消息标志为已读
        chatInfoHelper.updateRead(sessionid);
        initdata();


        // Asks the server who is in the session; the answer fills the header and sets
        // isHaveDoctor.
        getDoctorList();
        // Until its answer says whether any expert has joined, so that onResume doesn't ask again.
        isHaveDoctor=true;
    }

    /**
     * Scans every loaded message. Any consultation_close switches the screen to the closed state,
     * with the comment button shown and the input bar hidden. If that message is flagged as
     * commented, the button is relabelled and disabled.
     */
    private void initdata(){
        LogUtil.error(" 会诊室 size:"+messageContainerModels.size());
        for(int i=0;i<messageContainerModels.size();i++){
            LogUtil.error(" 会诊室 type:"+messageContainerModels.get(i).getType());
            if(messageContainerModels.get(i).getType().equals("consultation_close")){
                //如果已经会诊结束了 那么隐藏发送框
                commtentBtn.setVisibility(View.VISIBLE);
                sendFootor.setVisibility(View.GONE);
                LogUtil.error("是否评价"+ messageContainerModels.get(i).isCommented());
                if(messageContainerModels.get(i).isCommented()){
                    commtentBtn.setText("已评价");
                    commtentBtn.setClickable(false);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.error("onResume");
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(GroupChatActivity.class));
        // initHeader rebuilds the names text from scratch, so stale pieces are dropped on every
        // resume.
        if (stringBuffer.length()>0){
            stringBuffer.delete(0,stringBuffer.length());
        }
        LogUtil.error("stringBuffer:"+stringBuffer.toString());
        // Refetches only when no expert is known yet. Both lists are emptied first because
        // initHeader appends profiles to doctors.
        if (!isHaveDoctor){
            doctors.clear();
            doctorlist.clear();
            getDoctorList();
        }
    }

    @Override
    public boolean giveUpTouchEvent(int otherViewHeight, int deltaY) {
        // Lets the sticky layout take the gesture only when its header exists, otherViewHeight is
        // negative, the finger moves down (deltaY > 0) and the list is scrolled to its first row.
        // If any check fails, the touch stays with the list.
        return stickyLayout != null && stickyLayout.getHeader() != null && otherViewHeight < 0 && deltaY > 0 && listView.getFirstVisiblePosition() == 0;
    }

    @Override
    public void stickLayoutPullUp() {
        LogUtil.error("上画:"+secendName.getText());
    }

    @Override
    public void stickLayoutPullDown() {
    }

    @Override
    public void sendMsg(ChatModel chatModel) {
        // Local copy of the outgoing message, marked as sent by this side and shown before the
        // server answers.
        final MessageContainerModel message = new MessageContainerModel();
        message.setSessionid(sessionid);
        message.setType("consultation_talk");
        message.setSend("1");
        message.set_id("2");
        chatModel.setRead(true);
        message.setContent(chatModel);
        message.setTime(String.valueOf(System.currentTimeMillis()));
        chatModel.setSysTime(System.currentTimeMillis());
        // Added to the list right away. On an upload or push failure it stays on screen but is
        // never written to the database.
        messageContainerModels.add(message);
        listView.setSelection(messageContainerModels.size() - 1);
        this.notifyData();
        ChatModel.MsgType msgType = chatModel.getMsgType();
        // Images and voice clips are uploaded first, and the returned key becomes the pushed
        // content; a voice push also carries the clip length from getTime. Text is pushed
        // directly.
        if (msgType == ChatModel.MsgType.IMAGE) {
            UpdataEntity updataEntity = new UpdataEntity(this, new UploadCallback() {
                @Override
                public void progress(long cur, long count) {
                }

                @Override
                public void success(String key) {
                    sendMsg("img", key, null, message);
                }

                @Override
                public void onError(Exception e) {
                    Toast.makeText(GroupChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }
            });
            updataEntity.updata(chatModel.getContent(), token, "message_img");
        } else if (msgType == ChatModel.MsgType.RECODER) {
            UpdataEntity updataEntity = new UpdataEntity(this, new UploadCallback() {
                @Override
                public void progress(long cur, long count) {
                }

                @Override
                public void success(String key) {
                    sendMsg("sound", key, chatModel.getTime() + "", message);
                }

                @Override
                public void onError(Exception e) {
                    Toast.makeText(GroupChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }
            });
            updataEntity.updata(chatModel.getContent(), token, "message_sounds");
        } else if (msgType == ChatModel.MsgType.TEXT) {
            sendMsg("txt", chatModel.getContent(), null, message);

        }
    }

    private void insertSendMsg(MessageContainerModel chatModel) {
        chatInfoHelper.insertCharRecoder(chatModel);
    }

    /**
     * Pushes one message to the server, and only type "sound" sends the time parameter. An OK
     * status stores the local message through insertSendMsg. Any other status shows a failure
     * toast, and a status reporting a time outside the consultation also builds the notice dialog.
     */
    private void sendMsg(String type, final String content, final String time, final MessageContainerModel message) {
        RequestInfo info = new RequestInfo();
        info.url = "http://im.example:3000/iface/token/message/push";
        LogUtil.error("sessionid:", sessionid);
        info.headers.put("token", token);
        info.params.put("sessionid", sessionid);
        info.params.put("type", type);
        if (type.equals("sound")) {
            info.params.put("time", time);
        }
        info.params.put("content",content);
        new HttpTools(this).post(info, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String s) {

                LogUtil.error("onResult:" + s);
                try {
                    String[] str = parseJson(s);
                    if(BaseSimpleConstants.isOK(str[0]))
                        insertSendMsg(message);
                    else
                        Toast.makeText(GroupChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    if(BaseSimpleConstants.isNotConsultationTime(str[0])){
                        createDialog();

                    }
                } catch (JSONException e) {
                    // A malformed answer is only logged, and no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {

                LogUtil.error("onError:" + e.getMessage());
                Toast.makeText(GroupChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long l, long l2) {

            }
        });
    }

    private ReciveMessageBroadCast broadCast;

    /**
     * Handles "sendmsg" broadcasts that carry a serialized message under "msg"; messages for other
     * sessions are ignored.
     */
    private class ReciveMessageBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
                MessageContainerModel messageContainerModel = (MessageContainerModel) intent.getSerializableExtra("msg");
                String id = messageContainerModel.getSessionid();
                LogUtil.error("messageContainerModel.getType():",messageContainerModel.getType());

                if (id.equals(sessionid)){
                    // Messages shown in the room count as read.
                    messageContainerModel.getContent().setRead(true);
                    if(messageContainerModel.getType().equals("consultation_close")){
                        commtentBtn.setVisibility(View.VISIBLE);
                        sendFootor.setVisibility(View.GONE);
                    }
                    // An incoming message may mean an expert has joined, so while none is known
                    // the expert list is fetched again.
                    if(!isHaveDoctor){
                        getDoctorList();
                        isHaveDoctor=true;
                    }
                    ChatModel c=messageContainerModel.getContent();
                    LogUtil.error(" chatactivity  Url:"+c.getUrl());
                    // Item tag 2 is set on every received message. The message time must be a
                    // decimal number string, because Long.valueOf throws NumberFormatException
                    // otherwise.
                    c.setItemTag(2);
                    c.setSysTime(Long.valueOf(messageContainerModel.getTime()));
                    messageContainerModels.add(messageContainerModels.size(),messageContainerModel);
                    // When the last visible position equals the visible child count, notifyData
                    // also jumps to the newest row; otherwise the list is redrawn in place.
                    if (listView.getLastVisiblePosition() == listView.getChildCount()) {
                        notifyData();
                    }else {
                        chatAdapter.notifyDataSetChanged();
                    }
                }
        }
    }

    /**
     * Loads the current page from the database on a worker thread. For example, after initView
     * shows page 1, the first pull reloads page 1 but doesn't insert it (page > 1 fails) and moves
     * page to 2. The next pull prepends page 2 and moves page to 3. An empty page leaves page
     * unchanged.
     */
    private void refresh() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                LogUtil.error("page:"+page);
                List<MessageContainerModel> list = chatInfoHelper.serchchatList(sessionid,page);
                if (page > 1&&list.size()>0) {
                    LogUtil.error("list的长度："+list.size());
                    // The prepend is posted before the message below, so both run on the main
                    // thread in that order and the adapter is notified after the rows are in.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            messageContainerModels.addAll(0, list);
                        }
                    });
                }
                if (list.size() > 0)
                    page++;
                // Sent even when nothing was found, so the refresh spinner always stops.
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Redraws the list and jumps to the last row.
     */
    private void notifyData() {
        chatAdapter.notifyDataSetChanged();
        listView.setSelection(messageContainerModels.size() - 1);
    }

    @Override
    public void recodeStart() {
        // Playback is stopped before recording starts.
        chatAdapter.stopSound();
        recodeStateView.setVisibility(View.VISIBLE);
        recodeStateView.startRecode();
    }

    @Override
    public void recodeStateChange(boolean isRecode) {
        recodeStateView.changeState(isRecode);
    }

    @Override
    public void recodeStop() {
        recodeStateView.stopRecode();
        recodeStateView.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
            case R.id.comment_btn:
                for (int i=0;i<doctorlist.size();i++){
                    LogUtil.error("会诊医生的名字："+doctorlist.get(i).getNickName()+"\nid"+doctorlist.get(i).getUid());
                }
                // onActivityResult matches request code 3400 to mark the session as commented.
                Intent intent = new Intent(this,ExpertEvaluationAcrivity.class);
                intent.putExtra("doctorInfos",doctors);
                intent.putExtra("doctors",doctorlist);
                intent.putExtra("sessionId",sessionid);
                startActivityForResult(intent,3400);
                break;
            case R.id.commitBtn:
                // doctors holds only the profiles fetched so far, so the dialog lists the experts
                // whose answers have already arrived.
                if (doctors.size()>0){
                    createDoctorList(doctors);
                }else{
                    Toast.makeText(this, "还没有医生进入会诊室！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds the notice used when the server reports a push outside consultation time; its single
     * button does nothing extra.
     */
    private void createDialog(){
        ThemeDialog themeDialog = new ThemeDialog(this);
        TextView view = new TextView(this);
        view.setText("本次会诊将于");
        themeDialog.buildDialog("温馨提示",view,null,null,"确定");
        themeDialog.setSingelListener(new ThemeDialog.DialogsingelBtnOnClickListener() {
            @Override
            public void singelBtnOnClick() {

            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Only pulling down loads older messages; pulling up does nothing.
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Requests the session's users. On OK the first user is skipped and the rest become
     * doctorlist, so three users give two experts. The header is then refreshed, and isHaveDoctor
     * is true only if any experts remain. A network error resets isHaveDoctor so that onResume or
     * the next incoming message tries again; a non-OK status leaves the flag as it was.
     */
    private void getDoctorList(){
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://im.example:3000/iface/token/message/session";
        requestInfo.headers.put("token",token);
        requestInfo.params.put("sessionid",sessionid);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                LogUtil.error("onStart");

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String s) {
                try {
                    String[] str = parseJson(s);
                    if(BaseSimpleConstants.isOK(str[0])){
                        String userStr = new JSONObject(str[1]).getString("users");
                        List<User> users = gson.fromJson(userStr,new TypeToken<List<User>>(){}.getType());
                        doctorlist = new ArrayList<User>();
                        if(users.size()>1){
                            for(int i=1;i<users.size();i++){
                                doctorlist.add(users.get(i));
                            }
                        }

                        initHeader(doctorlist);
                        isHaveDoctor=doctorlist.size()>0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                isHaveDoctor=false;
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long l, long l2) {

            }
        });
    }

    /**
     * Does nothing for an empty list. Otherwise it swaps to the talk header, shows the expert
     * count and fetches each expert's profile with a separate request.
     */
    private void initHeader(List<User> docotrs){
        if (docotrs.size()>0){
            waitingHeader.setVisibility(View.GONE);
            talkHeader.setVisibility(View.VISIBLE);
            doctorNames = new ArrayList<String>();
            firstTitle.setText("本次会诊共有 "+docotrs.size()+"位专家参与");
            if (stringBuffer.length()>0){
                stringBuffer.delete(0,stringBuffer.length());
            }
            for(User user:docotrs){
                RequestInfo requestInfo = new RequestInfo();
                requestInfo.url = "http://im.example:3000/iface/user";
                requestInfo.params.put("uid",user.getUid());
                httpTools.post(requestInfo, new HttpCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onResult(String s) {
                        try {
                            String[] str = parseJson(s);
                            if (BaseSimpleConstants.isOK(str[0])){

                                User user = gson.fromJson(str[1],User.class);
                                LogUtil.error("user.getNickName():"+user.getNickName());
                                // Added without a duplicate check; onResume clears doctors before
                                // a refetch.
                                doctors.add(user);
                                doctorNames.add(user.getNickName());
                                // Each answer appends "name," and the label shows everything
                                // before the last comma. After A then B, the buffer holds "A,B,"
                                // and the label shows "A,B". Names appear in the order the answers
                                // arrive.
                                stringBuffer.append(user.getNickName()+",");
                                String s1 = stringBuffer.toString();
                                s1 =s1.substring(0,s1.lastIndexOf(","));
                                LogUtil.error("s :"+s1);
                                secendName.setText(s1);
                                chatAdapter.notifyDataSetChanged();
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
                    public void onLoading(long l, long l2) {

                    }
                });
            }
        }
    }

    private void createDoctorList(List<User> doctors){
        DoctorListDialog doctorListDialog = new DoctorListDialog(this);
        doctorListDialog.buildDialog(doctors);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the send bar first, whatever its request code.
        sendFootor.setReult(requestCode, resultCode, data);
        // A successful evaluation is shown on the button and saved in the database, so initdata
        // shows the session as commented on the next visit.
        if (resultCode==RESULT_OK&&requestCode==3400){
            Toast.makeText(this,"评价成功",Toast.LENGTH_SHORT).show();
            commtentBtn.setText("已评价");
            commtentBtn.setClickable(false);

            chatInfoHelper.updateComment(sessionid);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the analytics calls in onResume.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(GroupChatActivity.class));
    }

}
