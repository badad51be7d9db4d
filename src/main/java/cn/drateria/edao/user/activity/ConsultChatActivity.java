/*
 * Shows one consultation chat session: it reads the first stored page of messages for the session
 * id passed in the intent, finds the doctor from the first incoming message, and sets the header
 * and footer through changeState according to each message's type. Outgoing messages are shown and
 * stored at once, and images and recordings are uploaded before the private sendMsg pushes them.
 * Incoming messages arrive through a local broadcast receiver registered in onCreate and
 * unregistered in onDestroy. Pulling down loads earlier pages on a worker thread that hands UI
 * work to a Handler. Order-status requests decide whether the top close button shows, and two
 * parallel doctor-info requests share the isload flags to close the loading dialog.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.ChatAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.db.QuestionsInfroHelper;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.entity.User;
import cn.drateria.edao.user.https.UpdataEntity;
import cn.drateria.edao.user.https.UploadCallback;
import cn.drateria.edao.user.view.ChatSendView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.constants.OrderState;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.RecodingView;
import com.sellavo.library.widget.StickLayoutPullUpOrDownCallback;
import com.sellavo.library.widget.StickyLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 问诊聊天页面
 */
public class ConsultChatActivity extends ChatParentActivity implements View.OnClickListener, ChatSendView.RecodeCallback, ChatSendView.SendCallback, PullToRefreshBase.OnRefreshListener2, StickLayoutPullUpOrDownCallback, StickyLayout.OnGiveUpTouchEventListener {

    /**
     * changeState keeps exactly one of these two headers visible in each state.
     */
    private View waitingHeader, sendHeader;
    private ChatSendView sendFootor;
    private View waitingFootor, commentFootor;
    private PullToRefreshListView content;
    private StickyLayout stickyLayout;
    /**
     * Backing list of chatAdapter, oldest first. It holds only displayable chat messages: new ones
     * are appended and earlier pages are inserted at index 0.
     */
    private ArrayList<MessageContainerModel> talkList;
    private ChatAdapter chatAdapter;
    private String sessionid;
    private ListView listView;

    /**
     * The three UI modes used by changeState: waiting shows the waiting footer, start shows the
     * send footer, and close shows the comment footer.
     */
    public enum ChatState {
        waiting, start, close
    }

    private RecodingView recodeStateView;
    /**
     * First page read from the local database in onCreate. initData scans all of it, including
     * talk_open and talk_close control messages that never reach talkList.
     */
    private ArrayList<MessageContainerModel> messageContainerModels;
    private ChatInfoHelper chatInfoHelper;
    private QuestionsInfroHelper questionsInfroHelper;
    private MainApplication application;
    private ReciveMessageBroadCast broadCast;
    private String doctorId;
    private TextView commentBtn;
    /**
     * Taken from the first stored message only. When true and a talk_close is seen, the comment
     * button is disabled.
     */
    private boolean iscomment;
    /**
     * Created on the main thread in onCreate. refresh's worker thread posts list changes to it,
     * and the message it receives ends the pull-to-refresh and redraws the list.
     */
    private Handler handler;
    /**
     * Next page number that refresh reads; it grows only when a read returns rows. Trace: onCreate
     * shows page 1, so the first pull reads page 1 again, adds nothing (page > 1 fails) and sets
     * page to 2; the second pull reads page 2 and prepends it.
     */
    private int page = 1;
    private boolean canRefresh = true;
    private CircleImageView doctorIcon;
    private TextView doctorNikename;
    private User doctor;
    private String doctorheader;
    /**
     * orderCode comes from the intent or, when that is empty, from getOrderCode's lookup by
     * session id.
     */
    private String token, orderCode;
    private TextView topCommitBtn;

    /**
     * Order matters here: talkList must exist before the adapter wraps it, and
     * messageContainerModels must be loaded before initData scans it. The handler is assigned
     * last, which works because refresh only runs on a later pull.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_chat);
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        screenManager.pushActivity(this);
        findViewById(R.id.return_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("消息详情");
        topCommitBtn = (TextView) findViewById(R.id.commitBtn);
        topCommitBtn.setText("关闭问诊");
        topCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClose(orderCode);
            }
        });

        // Stays hidden until getOrderInfo reports DOCTOR_CLOSE or changeState(close) runs with an
        // order code.
        topCommitBtn.setVisibility(View.GONE);

        talkList = new ArrayList<>();
        orderCode = getIntent().getStringExtra("orderCode");
        sessionid = getIntent().getStringExtra("sessionId");
        LogUtil.error("sessionId:" + sessionid);
        application = (MainApplication) getApplication();
        application.setSessionId(sessionid);//设置可以接收当前会话的消息

        chatInfoHelper = application.getChatInfoHelper();
        questionsInfroHelper = application.getQuestionsInfroHelper();
        // Marks this session's stored messages as read as soon as the screen opens.
        chatInfoHelper.updateRead(sessionid);
        token = application.getUserInfoModel().getToken();

        waitingFootor = findViewById(R.id.bottom_waiting);
        commentFootor = findViewById(R.id.bottom_comment);
        doctorIcon = (CircleImageView) findViewById(R.id.doctor_icon);
        doctorNikename = (TextView) findViewById(R.id.doctor_name);
        LogUtil.error("doctorIcon:" + doctorIcon);
        commentBtn = (TextView) findViewById(R.id.doctor_comment);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConsultChatActivity.this, EvaluationActivity.class);
                intent.putExtra("doctorid", doctorId);
                intent.putExtra("sessionid", sessionid);
                // onActivityResult checks this same request code to record a finished evaluation.
                startActivityForResult(intent, 10086);
            }
        });
        sendFootor = (ChatSendView) findViewById(R.id.bottom_send);

        sendFootor.sendMsgCallback(this);
        sendFootor.sendRecodeCallback(this);
        // Tapping the send footer cancels any recording in progress and hides its overlay.
        sendFootor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recodeStateView.stopRecode();
                recodeStateView.setVisibility(View.GONE);
            }
        });
        recodeStateView = (RecodingView) findViewById(R.id.recodeStateView);
        stickyLayout = (StickyLayout) findViewById(R.id.sticky_layout);
        // This activity's giveUpTouchEvent decides when the sticky layout passes a drag to the
        // list.
        stickyLayout.setOnGiveUpTouchEventListener(this);
        stickyLayout.setCallback(this);
        waitingHeader = findViewById(R.id.frist_header);
        sendHeader = findViewById(R.id.second_header);

        content = (PullToRefreshListView) findViewById(R.id.content_view);

        chatAdapter = new ChatAdapter(this, talkList);
        listView = content.getRefreshableView();
        chatAdapter.setListView(listView);
        listView.setAdapter(chatAdapter);
        // With talkList still empty this selects index -1. Normal transcript mode keeps the list
        // pinned to the bottom as items arrive while it is scrolled to the end.
        listView.setSelection(talkList.size() - 1);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        content.setOnRefreshListener(this);
        content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//下拉刷新
        // Page 1 is read synchronously on the main thread. Older pages are read later by refresh.
        messageContainerModels = (ArrayList<MessageContainerModel>) chatInfoHelper.serchchatList(sessionid, 1);//加载第一页数据

        // The doctor id is the sender of the first message whose content carries item tag 2, the
        // tag the receiver puts on incoming messages. isfind ignores later matches. For example,
        // tags [1, 2, 2] give the sender of the second message.
        if (messageContainerModels != null && messageContainerModels.size() > 0) {
            boolean isfind = false;
            for (MessageContainerModel model :
                    messageContainerModels) {
                if (!isfind) {
                    ChatModel chatModel = model.getContent();
                    if (chatModel.getItemTag() == 2) {
                        isfind = true;
                        doctorId = model.getSend();
                    }
                }
            }
            LogUtil.error("医生id:" + doctorId);
            // Doctor info is fetched here only when stored messages exist. Otherwise the receiver
            // fetches it when the first incoming message arrives.
            getDoctorInfo(doctorId);
            iscomment = messageContainerModels.get(0).isCommented();
        } else if (messageContainerModels.size() == 0) {
            // No stored messages means waiting. initData then loops over nothing, so this state
            // stands.
            changeState(ChatState.waiting);
        }
        broadCast = new ReciveMessageBroadCast();
        IntentFilter filter = new IntentFilter();
        // Only the "sendmsg" action is received. The receiver itself discards messages from other
        // sessions.
        filter.addAction("sendmsg");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCast, filter);

        // false makes initData finish with notifyData, which scrolls to the newest message.
        initData(false);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                content.onRefreshComplete();
                chatAdapter.notifyDataSetChanged();
            }
        };
        //获得订单的order code


        LogUtil.error("orderCode:" + orderCode);
        // With an order code from the intent the status is queried directly. Otherwise the code is
        // looked up by session first, and that lookup chains into getOrderInfo when it succeeds.
        if (!TextUtils.isEmpty(orderCode)) {
            getOrderInfo(orderCode);
        } else {
            getOrderCode();
        }

    }

    private void getOrderCode() {
        // Posts the session id with the user token. On an OK status the second parsed field
        // becomes orderCode and starts getOrderInfo. A non-OK status or an error is only logged,
        // so the close button stays hidden.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/token/pay/weixin/order/querybysessionid";
        requestInfo.headers.put("token", mainApplication.getUserInfoModel().getToken());
        requestInfo.params.put("sessionid", sessionid);

        httpTools.post(requestInfo, new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String response) {
                LogUtil.error("getOrderCode:" + response);
                try {
                    // Index 0 of the parsed array is the status passed to isOK, and index 1 is the
                    // payload.
                    String[] strings = ToolsUtil.parseJsonContent(response);
                    if (BaseSimpleConstants.isOK(strings[0])) {
                        orderCode = strings[1];
                        getOrderInfo(orderCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.error("getOrderCode:" + e.getMessage());
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current) {

            }
        });
    }

    private void getOrderInfo(String orderCode) {

        // Shows the top close button only when the returned state code equals DOCTOR_CLOSE. Any
        // other state, a parse failure or a network error hides it.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/token/pay/weixin/order/status";
        requestInfo.headers.put("token",mainApplication.getUserInfoModel().getToken());
        requestInfo.params.put("orderCode", orderCode);
        httpTools.post(requestInfo, new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String response) {
                LogUtil.error("onResult->" + response);
                try {
                    String[] strings = ToolsUtil.parseJsonContent(response);
                    if (BaseSimpleConstants.isOK(strings[0])) {
                        // The payload is read as the numeric order state and compared with the
                        // OrderState codes.
                        int state = Integer.parseInt(strings[1]);
                        if (state == OrderState.DOCTOR_CLOSE.getCode()) {
                            topCommitBtn.setVisibility(View.VISIBLE);
                        } else {
                            topCommitBtn.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    topCommitBtn.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Exception e) {
                LogUtil.error(e.getMessage());
                topCommitBtn.setVisibility(View.GONE);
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
     * 用户主动关闭问诊
     *
     * @param orderCode
     */
    private void userClose(String orderCode) {
        // The loading dialog opens in onStart and is cancelled in onFinish, so it covers the whole
        // request. Only an OK status hides the close button; every other outcome just shows a
        // toast.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/token/pay/weixin/order/userclose";
        requestInfo.headers.put("token", mainApplication.getUserInfoModel().getToken());
        requestInfo.params.put("orderCode", orderCode);
        httpTools.post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {
                LogUtil.error("onStart->");
                spotsDialog.show();
            }

            @Override
            public void onFinish() {
                spotsDialog.cancel();
            }

            @Override
            public void onResult(String response) {
                LogUtil.error("onResult->" + response);
                try {
                    String[] strings = ToolsUtil.parseJsonContent(response);
                    if (BaseSimpleConstants.isOK(strings[0])) {
                        ToolsUtil.makeToast(ConsultChatActivity.this, "关闭成功");
                        topCommitBtn.setVisibility(View.GONE);
                    } else {
                        // A "FAIL" status is reported as already closed, and any other non-OK
                        // status as a failure.
                        if (strings[0].equals("FAIL")){
                            ToolsUtil.makeToast(ConsultChatActivity.this, "已关闭");
                        }else {
                            ToolsUtil.makeToast(ConsultChatActivity.this, "关闭失败");
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToolsUtil.makeToast(ConsultChatActivity.this, "关闭失败");
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.error(e.getMessage());
                ToolsUtil.makeToast(ConsultChatActivity.this, "关闭失败");
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current) {

            }
        });
    }

    private void initData(boolean isrefresh) {
        // Messages are scanned oldest first, and each one calls changeState, so the last message
        // decides the final state. For example, [question, talk_open, chitchat_talk, talk_close]
        // ends closed. Only the four chat types are added to talkList.
        for (MessageContainerModel m : messageContainerModels
                ) {
            LogUtil.error("会话状态：" + m.getType());
            if (m.getType().equals("talk_close")) {
                changeState(ChatState.close);
                // Each talk_close seen while already commented refreshes the question list and
                // locks the button again.
                if (iscomment) {
                    questionsInfroHelper.updateList(sessionid);
                    commentBtn.setText("已评价");
                    commentBtn.setClickable(false);
                }
            } else if (m.getType().equals("talk_open")) {
                changeState(ChatState.start);
            } else {
                // Any other type, including "question", sets waiting, so a session holding only a
                // question stays in the waiting state.
                if (m.getType().equals("chitchat_talk") || m.getType().equals("proficient_talk") || m.getType().equals("shortcut_talk")) {
                    changeState(ChatState.start);
                } else {
                    changeState(ChatState.waiting);
                }
            }
            if (m.getType().equals("chitchat_talk") || m.getType().equals("question") || m.getType().equals("proficient_talk") || m.getType().equals("shortcut_talk")) {
                talkList.add(m);
            }
        }
        // true only redraws; false also scrolls to the last item. Within this file it is only
        // called with false.
        if (isrefresh) {
            chatAdapter.notifyDataSetChanged();
            LogUtil.error("刷新");
        } else {
            notifyData();
        }


    }

    private void changeState(ChatState chatState) {
        // Each case sets all five header and footer views explicitly, so the outcome does not
        // depend on the previous state.
        switch (chatState) {
            case waiting:
                waitingFootor.setVisibility(View.VISIBLE);
                sendFootor.setVisibility(View.GONE);
                commentFootor.setVisibility(View.GONE);
                waitingHeader.setVisibility(View.VISIBLE);
                sendHeader.setVisibility(View.GONE);
                break;
            case start:
                waitingFootor.setVisibility(View.GONE);
                sendFootor.setVisibility(View.VISIBLE);
                commentFootor.setVisibility(View.GONE);
                waitingHeader.setVisibility(View.GONE);
                sendHeader.setVisibility(View.VISIBLE);
                break;
            case close:
                //有订单号时显示关闭问诊按钮
                if (orderCode != null) {
                    // Any non-null code shows the button, including an empty string. No case here
                    // ever hides it again.
                    topCommitBtn.setVisibility(View.VISIBLE);
                }
                waitingHeader.setVisibility(View.GONE);
                sendHeader.setVisibility(View.VISIBLE);
                waitingFootor.setVisibility(View.GONE);
                sendFootor.setVisibility(View.GONE);
                commentFootor.setVisibility(View.VISIBLE);
                LogUtil.error("doctorheader:" + doctorheader);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first forwarded to the send view, whatever its request code.
        sendFootor.setReult(requestCode, resultCode, data);
        // A successful evaluation disables the button and records the comment in both the chat
        // table and the question list.
        if (resultCode == RESULT_OK && requestCode == 10086) {
            Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show();
            commentBtn.setText("已评价");
            commentBtn.setClickable(false);
            chatInfoHelper.updateComment(sessionid);
            questionsInfroHelper.updateList(sessionid);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sendMsg(final ChatModel chatModel) {
        //构造消息并显示
        final MessageContainerModel message = new MessageContainerModel();
        // The message is built locally with the fixed sender "1" and id "2" and the current time
        // in milliseconds as both message time and content time.
        message.setSessionid(sessionid);
        message.setType("chitchat_talk");
        message.setSend("1");
        message.set_id("2");
        chatModel.setRead(true);
        message.setTime(String.valueOf(System.currentTimeMillis()));
        chatModel.setSysTime(System.currentTimeMillis());
        LogUtil.error("send time" + System.currentTimeMillis());
        message.setContent(chatModel);
        talkList.add(message);
        // Selects before the redraw; notifyData selects the last item again after the adapter
        // updates.
        listView.setSelection(talkList.size() - 1);
        // The bubble appears before any upload or push finishes, and a later failure only shows a
        // toast without removing it.
        notifyData();
        //将内容发送出去
        ChatModel.MsgType msgType = chatModel.getMsgType();
        // Images and recordings are uploaded first, and the key returned by success becomes the
        // pushed content. Recordings also send their duration from chatModel.getTime().
        if (msgType == ChatModel.MsgType.IMAGE) {
            //先上传图片
            UpdataEntity updataEntity = new UpdataEntity(ConsultChatActivity.this, new UploadCallback() {
                @Override
                public void progress(long cur, long count) {

                }

                @Override
                public void success(String key) {
                    //路径发送个服务器
                    sendMsg("img", key, null);
                }


                @Override
                public void onError(Exception e) {
                    Toast.makeText(ConsultChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }
            });
            updataEntity.updata(chatModel.getContent(), token,  "message_img");
        } else if (msgType == ChatModel.MsgType.RECODER) {
            //上传录音
            UpdataEntity updataEntity = new UpdataEntity(ConsultChatActivity.this, new UploadCallback() {
                @Override
                public void progress(long cur, long count) {

                }

                @Override
                public void success(String key) {
                    sendMsg("sound", key, "" + chatModel.getTime());
                }


                @Override
                public void onError(Exception e) {
                    Toast.makeText(ConsultChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }
            });
            LogUtil.error("url:" + chatModel.getContent());
            updataEntity.updata(chatModel.getContent(), token, "message_sounds");
        } else if (msgType == ChatModel.MsgType.TEXT) {
            // Text skips the upload and pushes its content directly.
            sendMsg("txt", chatModel.getContent(), null);
        }

        //存入本地数据库
        insertSendMsg(message);
    }


    @Override
    public void recodeStart() {
        // Stops any audio the adapter is playing before the recording overlay appears.
        chatAdapter.stopSound();
        recodeStateView.setVisibility(View.VISIBLE);
        recodeStateView.startRecode();
    }

    @Override
    public void recodeStateChange(boolean recode) {
        recodeStateView.changeState(recode);
    }

    @Override
    public void recodeStop() {
        recodeStateView.stopRecode();
        recodeStateView.setVisibility(View.GONE);
    }

    /**
     * Redraws and then scrolls to the newest item. Used after appending, whereas a pulled refresh
     * only redraws.
     */
    private void notifyData() {
        chatAdapter.notifyDataSetChanged();
        listView.setSelection(talkList.size() - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCast);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                screenManager.popActivity(this);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Only pull-from-start is enabled in onCreate, so this is the only refresh path and
        // onPullUpToRefresh stays empty.
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    private void refresh() {
        // The database read runs on a worker thread. Changes to talkList are posted to the
        // main-thread handler and are never made here.
        new Thread() {
            @Override
            public void run() {
                super.run();
                LogUtil.error("page:" + page);
                ArrayList<MessageContainerModel> list = (ArrayList<MessageContainerModel>) chatInfoHelper.serchchatList(sessionid, page);//加载更早的数据
                if (page > 1 && list.size() > 0) {
                    LogUtil.error("list的长度：" + list.size());
                    // Posted before sendEmptyMessage, so the handler queue runs the prepend first,
                    // then the redraw in handleMessage. The list variable is effectively final, so
                    // the Runnable can use it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            talkList.addAll(0, list);//将前面加载的数据存入到总数据中
                        }
                    });
                }
                if (list.size() > 0) {
                    page++;
                }
                // Sent even when nothing was found, so the refresh spinner always stops.
                handler.sendEmptyMessage(1);
            }
        }.start();

    }

    @Override
    public boolean giveUpTouchEvent(int header, int deltaY) {
        // Returns true only when the header argument is negative, deltaY is positive and the list
        // shows its first item. Any other drag is kept by the sticky layout.
        if (stickyLayout != null && stickyLayout.getHeader() != null && header < 0 && deltaY > 0) {
            if (listView.getFirstVisiblePosition() == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void stickLayoutPullUp() {
    }

    @Override
    public void stickLayoutPullDown() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reapplies the top-bar colour before the base class restores the rest of the state.
        applySelectedColor(getResources().getColor(R.color.top_bar_main));
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void sendMsg(final String type, String content, String time) {
        // Builds the push request from type, content and session id. time is added only for
        // "sound", so it may be null for other types.
        RequestInfo info = new RequestInfo();
        info.url = "http://api.example:3000/iface/token/message/push";
        LogUtil.error("sessionid:", sessionid);
        info.headers.put("token", token);
        info.params.put("sessionid", sessionid);
        info.params.put("type", type);
        if (type.equals("sound")) {
            info.params.put("time", time);
        }
        info.params.put("content", content);
        // A fresh HttpTools bound to this activity is used for each push instead of the inherited
        // httpTools.
        HttpTools httpTools = new HttpTools(this);
        httpTools.post(info, new HttpCallback() {


            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String response) {
                LogUtil.error("onResult:" + response);
                try {
                    // A non-OK status or a network error shows a failure toast. The local list and
                    // database are not changed.
                    if (!BaseSimpleConstants.isOK(parseJson(response)[0])) {
                        Toast.makeText(ConsultChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.error("onError:" + e.getMessage());
                Toast.makeText(ConsultChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onLoading(long count, long current) {

            }
        });
    }

    private void insertSendMsg(MessageContainerModel message) {
        // Writes the outgoing message into the local chat table that serchchatList later reads by
        // session and page.
        chatInfoHelper.insertCharRecoder(message);
    }

    //医生基本信息+扩展信息
    private void getDoctorInfo(String doctorId) {
        // Two requests run in parallel. Each onStart shows the dialog if hidden, and each onFinish
        // sets its own flag. Only when both flags are true is the dialog dismissed and the list
        // redrawn. The flags are never reset, so on a later call from the receiver the first
        // request to finish closes the dialog.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://api.example:3000/iface/user";
        requestInfo.params.put("uid", doctorId);
        httpTools.post(requestInfo, new HttpCallback() {


            @Override
            public void onStart() {
                if (!spotsDialog.isShowing()) {
                    spotsDialog.show();
                }
            }

            @Override
            public void onFinish() {
                isload1 = true;
                if (isload2 && isload1 && spotsDialog != null && spotsDialog.isShowing()) {
                    spotsDialog.dismiss();
                    chatAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResult(String response) {
                LogUtil.error("医生基本信息111111111：" + response);
                try {
                    //判断这个status具体是什么
                    String[] jsonStr = parseJson(response);
                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                        // The parsed user supplies the name and portrait that the adapter uses for
                        // the doctor's bubbles.
                        doctor = gson.fromJson(jsonStr[1], User.class);
                        doctorName = doctor.getNickName();
                        doctorheader = doctor.getPortrait();
                        LogUtil.error("doctor.getPortrait():"+doctor.getPortrait());
                        // The portrait value is a path appended to the file host base, with a
                        // default avatar while loading or on failure.
                        bitmapTools.display(doctorIcon, "http://files.example/" + doctor.getPortrait(), R.mipmap.img_default_avata);
                        doctorNikename.setText(doctor.getNickName());
                        chatAdapter.setDoctorName(doctorName);
                        chatAdapter.setDoctorPortrait(doctorheader);
                    }
                    isload1 = true;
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

        RequestInfo requestInfo1 = new RequestInfo();
        // Second request, for the doctor's job title, which the adapter also shows.
        requestInfo1.url = "http://api.example:3000/iface/doctor/expand";
        requestInfo1.params.put("doctorId", doctorId);
        httpTools.post(requestInfo1, new HttpCallback() {


            @Override
            public void onStart() {
                if (!spotsDialog.isShowing()) {
                    spotsDialog.show();
                }
            }

            @Override
            public void onFinish() {
                isload2 = true;
                if (isload2 && isload1 && spotsDialog != null && spotsDialog.isShowing()) {
                    spotsDialog.dismiss();
                    chatAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResult(String response) {
                LogUtil.error("我的问诊 onResult 医生详细" + response);
                try {
                    //判断这个status具体是什么
                    String[] jsonStr = parseJson(response);
                    if (BaseSimpleConstants.isOK(jsonStr[0])) {
                        doctorInfoModel = gson.fromJson(jsonStr[1], DoctorInfoModel.class);
                        doctorJob = doctorInfoModel.getJobTitle();
                        chatAdapter.setDoctorJob(doctorJob);
                    }
                    isload2 = true;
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
     * Set by the two onFinish callbacks of getDoctorInfo; the dialog closes only when both are
     * true.
     */
    private boolean isload1;
    private boolean isload2;
    private String doctorName;
    private DoctorInfoModel doctorInfoModel;
    private String doctorJob;

    /**
     * Handles "sendmsg" broadcasts and ignores messages from other sessions. talk_close and
     * talk_open only switch state. Any other type is tagged 2, timed and appended. A
     * proficient_talk arriving while the send footer is hidden also switches to start.
     */
    private class ReciveMessageBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MessageContainerModel messageContainerModel = (MessageContainerModel) intent.getSerializableExtra("msg");
            final String id = messageContainerModel.getSessionid();
            LogUtil.error("messageContainerModel.getType():", messageContainerModel.getType());
            if (id.equals(sessionid)) {
                ChatModel model = messageContainerModel.getContent();
                // Messages received while this screen shows the session are marked read.
                model.setRead(true);

                if (messageContainerModel.getType().equals("talk_close")) {
                    LogUtil.error("messageContainerModel.getType():" + messageContainerModel.getType());
                    changeState(ChatState.close);
                } else if (messageContainerModel.getType().equals("talk_open")) {
                    changeState(ChatState.start);
                } else {
                    if ((sendFootor.getVisibility()) == View.GONE && messageContainerModel.getType().equals("proficient_talk")) {
                        changeState(ChatState.start);
                    }
                    ChatModel content = messageContainerModel.getContent();
                    LogUtil.error(" chatactivity  Url:" + content.getUrl());

                    // Tag 2 is the same tag onCreate later uses to find the doctor's id among
                    // stored messages.
                    content.setItemTag(2);
                    //显示到messageView
                    //判断是否有医生的BasicInfo
                    if (TextUtils.isEmpty(doctorJob) || TextUtils.isEmpty(doctorName) || TextUtils.isEmpty(doctorheader)) {
                        getDoctorInfo(messageContainerModel.getSend());
                    }
                    String time = messageContainerModel.getTime();
                    // The message time string is parsed as milliseconds for the bubble's time.
                    content.setSysTime(Long.valueOf(time));
                    talkList.add(talkList.size(), messageContainerModel);
                    notifyData();
                }

            }


        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Audio playback stops whenever the screen is no longer visible.
        chatAdapter.stopSound();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session and page tracking start here and end in onPause, keyed by this class's
        // name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(ToolsUtil.getClassName(ConsultChatActivity.class));
    }

    public void onPause() {
        // Ends the analytics page and session started in onResume.
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(ToolsUtil.getClassName(ConsultChatActivity.class));
    }
}
