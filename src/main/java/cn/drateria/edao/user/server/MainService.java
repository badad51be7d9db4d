/*
 * Keeps a persistent, line-based TCP chat connection alive in the background and turns each pushed
 * message into stored chat records, notifications and an in-app broadcast. createSocket starts a
 * worker thread that runs newSocket; that thread connects through Apache MINA, blocks until the
 * session closes, then waits 10 seconds and starts the next attempt until onDestroy sets
 * destroyed. The connectivity receiver starts new attempts when the network is up and disposes the
 * connector when it is down. When the server sends an accepted type, init asks for one location
 * fix, and onLocationChanged sends a login line carrying the token and coordinates.
 * socketConnector and cf are shared between the main thread, the connect threads and MINA's I/O
 * threads.
 */
package cn.drateria.edao.user.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.ConsultChatActivity;
import cn.drateria.edao.user.activity.GroupChatActivity;
import cn.drateria.edao.user.activity.MainActivity;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.entity.UserInfoModel;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.Gson;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.PhoneMsgUtil;
import com.sellavo.library.util.ToolsUtil;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AMapLocationListener so that init can register this service itself for location
 * updates.
 */
public class MainService extends Service implements AMapLocationListener {

    private ChatInfoHelper chatInfoHelper;
    private MainApplication application;
    private String token;
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Null until the first successful fix in onLocationChanged.
     */
    public Double geoLat;//获取纬度
    public Double geoLng;//获取经度
    /**
     * In seconds; init multiplies it by 1000, so 30 becomes a 30000 ms location request interval.
     */
    private int spaceTime = 30;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired.
     */
    private ConnectionChangeReceiver myReceiver;
    private long oldTome;
    /**
     * Each method that disposes it also sets it to null. newSocket builds a new connector only
     * when this is null or already disposed.
     */
    private NioSocketConnector socketConnector;
    public final String HOST = "chat-host.example";
    public final int PORT = 3001;
    private InetSocketAddress address;
    /**
     * Future of the latest connect attempt; sendMsg and onStartCommand check it before writing.
     */
    private ConnectFuture cf;
    /**
     * The request and response strings are equal, so an incoming "xt" matches both isRequest and
     * isResponse.
     */
    private final String HEARTBEATREQUEST = "xt";
    private final String HEARTBEATRESPONSE = "xt";
    private NotificationManager manager;
    /**
     * Set when newSocket begins an attempt and cleared only after the retry pause in its finally
     * block; newSocket skips the attempt while it is set.
     */
    boolean isNew = false;
    /**
     * Volatile because the connect threads read it while onDestroy writes it on the main thread.
     */
    private volatile boolean destroyed = false;

    public MainService() {


    }

    /**
     * Writes only when the future is connected and its session is still open; otherwise the
     * message is dropped with no error. The codec filter added in newSocket encodes the string as
     * one UTF-8 text line.
     */
    public void sendMsg(String message) {
        if (cf != null && cf.isConnected() && cf.getSession() != null && !cf.getSession().isClosing()) {
            cf.getSession().write(message);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept for getUserInfoModel and getSessionId, which messageReceived and init read.
        application = (MainApplication) getApplication();
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Static flag that onDestroy clears again.
        MainApplication.serviceRun = true;
        registerReceiver();

    }

    /**
     * With a live session, sends a heartbeat line and calls init, which leads to a fresh login
     * once a location fix arrives. Without one, it starts a connect thread. START_STICKY asks the
     * system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (cf != null && cf.isConnected() && cf.getSession() != null && !cf.getSession().isClosing()) {
            cf.getSession().write(HEARTBEATRESPONSE);
            LogUtil.error("重新登录");
            init();
        } else {
            createSocket();
        }

        return START_STICKY;
    }


    /**
     * newSocket blocks for the whole life of a connection, so it has to run off the main thread.
     * Each call starts a new thread.
     */
    private void createSocket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                newSocket();
            }
        }).start();
    }

    /**
     * Synchronized, so only one thread at a time runs an attempt; other callers wait on the
     * monitor and enter one after another. Nothing happens while offline or after destroy. Every
     * attempt that passes those checks ends in the finally block, which pauses and then schedules
     * the next attempt.
     */
    private synchronized void newSocket() {
        LogUtil.error("newSocket 1:"+PhoneMsgUtil.isNetConnect(this));
        if (PhoneMsgUtil.isNetConnect(this) && !destroyed){
            LogUtil.error("newSocket 2:" + isNew);
            if (!isNew) {
                LogUtil.error("newSocket 2");
                try {
                    isNew = true;
                    // A live connector means nothing is built, but the finally block still runs.
                    // The thread sleeps 10 s and starts another check, which polls every 10
                    // seconds.
                    if (socketConnector != null && !socketConnector.isDisposed()) {

                    } else {
                        socketConnector = new NioSocketConnector();
                        SocketSessionConfig cfg = socketConnector.getSessionConfig();
                        cfg.setKeepAlive(true);
                        cfg.setReceiveBufferSize(1024);
                        // Passing false leaves Nagle's algorithm on. Small writes such as
                        // heartbeats may be grouped before they are sent.
                        cfg.setTcpNoDelay(false);
                        KeepAliveMessageFactory heartBeatFactory = new KeepAliveMessageFactoryImpl();
                        // A heartbeat request is sent only when the session has been idle for both
                        // reading and writing.
                        KeepAliveFilter heartBeat = new KeepAliveFilter(heartBeatFactory, IdleStatus.BOTH_IDLE);
                        heartBeat.setRequestTimeoutHandler(new KeepAliveRequestTimeoutHandler() {
                            @Override
                            public void keepAliveRequestTimedOut(KeepAliveFilter kaFilter, IoSession session) throws Exception {
                                // Closing ends the wait on the close future in newSocket, so a
                                // missed heartbeat reply leads to a reconnect after the 10-second
                                // pause.
                                session.close(true);
                            }
                        });
                        // Idle events are also passed on to ClientIoHandler.sessionIdle, which
                        // ignores them.
                        heartBeat.setForwardEvent(true);
                        // Both values are in seconds: a request goes out after 5 idle seconds, and
                        // the session is dropped if no reply comes within 6.
                        heartBeat.setRequestInterval(5);
                        heartBeat.setRequestTimeout(6);
                        //添加过滤器
                        DefaultIoFilterChainBuilder chain = socketConnector.getFilterChain();
                        //粘包处理 分包处理 以回车 换行 传输的数据
                        chain.addLast("codec", new ProtocolCodecFilter(new TextLineCodecFactory(Charset.forName("UTF-8"))));
                        // Added after the codec, so the heartbeat filter sees decoded String
                        // lines, which KeepAliveMessageFactoryImpl compares with "xt".
                        chain.addLast("heartbeat", heartBeat);
                        // The connector allows 12 s to connect, but the next step waits only 3 s.
                        // If no session is available by then, the chained getSession call throws
                        // and the catch block disposes the connector.
                        socketConnector.setConnectTimeoutMillis(12000);
                        socketConnector.setHandler(new ClientIoHandler());
                        address = new InetSocketAddress(HOST, PORT);
                        cf = socketConnector.connect(address);
                        cf.awaitUninterruptibly(3000);
                        // Blocks this thread, and holds the method's monitor, until the session
                        // closes through server close, heartbeat timeout, network loss or destroy.
                        cf.getSession().getCloseFuture().awaitUninterruptibly();
                    }
                } catch (Exception e) {
                    // Disposing and clearing the connector after any failure makes the next
                    // attempt build a fresh one.
                    if (socketConnector != null && !socketConnector.isDisposed()) {
                        socketConnector.dispose();
                        socketConnector = null;
                    }
                } finally {
                    try {
                        // Spaces retries at least 10 seconds apart, even when connecting fails at
                        // once.
                        Thread.sleep(10 * 1000);
                    } catch (Exception e) {
                        LogUtil.error(e.getMessage());
                    }
                    isNew = false;
                    try {
                        // Checked so that closing the session in onDestroy does not start the loop
                        // again.
                        if (!destroyed) {
                            createSocket();
                        }
                    } catch (Exception e) {
                        LogUtil.error(e.getMessage());
                    }
                }
            }

        }

    }

    /**
     * Listens for connectivity changes so the connection can follow the network state.
     */
    private void registerReceiver() {
        //注册广播
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new ConnectionChangeReceiver();
        registerReceiver(myReceiver, filter);
    }

    private void unregisterReceiver() {
        // Must run only once per registration, since Android throws IllegalArgumentException for a
        // receiver that is not registered.
        unregisterReceiver(myReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started and not bound.
        return null;
    }


    /**
     * 监听网络变化
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.error("网络产生改变");
            // On any change with a network present, a connect thread is started; newSocket then
            // decides whether a new connector is needed.
            if (PhoneMsgUtil.isNetConnect(MainService.this)) {
                createSocket();
            } else {
                // Going offline disposes the connector, which closes its session and releases the
                // blocked connect thread.
                if (socketConnector != null && !socketConnector.isDisposed()) {
                    socketConnector.dispose();
                    socketConnector = null;
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // Set before disposing, so the connect thread that wakes up from the session close does
        // not schedule another attempt.
        destroyed = true;
        if (socketConnector != null && !socketConnector.isDisposed()) {
            socketConnector.dispose();
            socketConnector = null;
        }
        // The proxy exists only after init has run.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
        }
        unregisterReceiver();
        MainApplication.serviceRun = false;
        super.onDestroy();
    }

    /**
     * Defines the heartbeat protocol for the KeepAliveFilter: the client sends "xt" when idle and
     * expects "xt" back.
     */
    public class KeepAliveMessageFactoryImpl implements KeepAliveMessageFactory {
        @Override
        public boolean isRequest(IoSession session, Object message) {
            // The message is a decoded String, so this is a plain string comparison with "xt".
            if (message.equals(HEARTBEATREQUEST)) {
                LogUtil.error("客户端发送的信息是心跳包");
                return true;
            } else {
                LogUtil.error("客户端发送的信息是心跳包");
                return false;
            }
        }

        @Override
        public boolean isResponse(IoSession session, Object message) {
            if (message.equals(HEARTBEATRESPONSE)) {
                LogUtil.error("服务器返回的信息是心跳包");
                return true;
            } else {
                LogUtil.error("服务器返回的信息不是心跳包");
                return false;
            }
        }

        @Override
        public Object getRequest(IoSession session) {
            LogUtil.error("客户端发送心跳包：" + HEARTBEATREQUEST);
            // Sent at each idle interval; the reply must match isResponse within the 6-second
            // timeout.
            return HEARTBEATREQUEST;
        }

        @Override
        public Object getResponse(IoSession session, Object request) {
            LogUtil.error("接受到服务器心跳，回复心跳：" + HEARTBEATRESPONSE);
            // Returning null means the filter sends no reply to heartbeat requests from the
            // server.
            return null;
        }
    }

    /**
     * Its callbacks run on MINA's I/O threads, not on the main thread.
     */
    class ClientIoHandler extends IoHandlerAdapter {

        @Override
        public void sessionCreated(IoSession session) throws Exception {
            super.sessionCreated(session);

        }

        @Override
        public void sessionOpened(IoSession session) throws Exception {
            LogUtil.error("sessionOpened");

        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status) throws Exception {

        }

        @Override
        public void sessionClosed(IoSession session) throws Exception {
            // Disposes and clears the shared connector so the next newSocket run builds a new one.
            session.close(true);
            if (socketConnector != null && !socketConnector.isDisposed()) {
                socketConnector.dispose();
            }
            socketConnector = null;
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) throws Exception {

        }

        /**
         * Ignores heartbeats, calls init for accepted types, and otherwise parses a
         * MessageContainerModel. It acknowledges the model over HTTP, fills in content where the
         * server sent none, and stores it. It then notifies the user and broadcasts it locally,
         * each depending on the notice settings.
         */
        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            // Both switches default to true. systemMsg governs messages with an empty session id,
            // and doctorMsg governs messages that have one.
            SharedPreferences spf = getSharedPreferences("noticeState", MODE_PRIVATE);
            boolean systemMsgState = spf.getBoolean("systemMsg", true);
            boolean doctorMsgState =spf.getBoolean("doctorMsg",true);

            String msgStr = message.toString();

            LogUtil.error("message.recivee:" + msgStr);
            // Any line starting with "xt" counts as a heartbeat and is dropped.
            if (msgStr.substring(0, 2).equals(HEARTBEATRESPONSE)) {
                //心跳包


            } else {
                // Keeps text only up to the last closing brace, so trailing characters after the
                // JSON object do not break parsing.
                String substring = msgStr.substring(0, msgStr.lastIndexOf("}") + 1);
                JSONObject jsonObject = new JSONObject(substring);
                String type = jsonObject.getString("type");
                // An accepted type starts init: a location request whose fix is sent as a login
                // message.
                if (BaseSimpleConstants.isOK(type)) {
                    init();
                } else {
                    Gson gson = new Gson();
                    msgStr = msgStr.trim();
                    // Gson parses the full trimmed line, not the cut substring used for the type
                    // check.
                    MessageContainerModel messageContainerModel = gson.fromJson(msgStr, MessageContainerModel.class);
                    // The two conditions exclude each other, so a message is acknowledged at most
                    // once, and only when its category is switched on. The session id must not be
                    // null here.
                    if (messageContainerModel.getSessionid().isEmpty()&&systemMsgState){
                        messageRead(messageContainerModel.get_id());
                    }
                    if(!messageContainerModel.getSessionid().isEmpty()&&doctorMsgState){
                        messageRead(messageContainerModel.get_id());
                    }
                    // Builds a text ChatModel from the type. For work_cancel, moment "1", "2" or
                    // "3" selects morning, afternoon or evening; with moment "2" and bespoke time
                    // T, the text reads "您T下午的预约已被取消！". Any other type gets a ChatModel with no
                    // text.
                    if (messageContainerModel.getContent() == null) {// 没有content时按type生成提示内容
                        messageContainerModel.setTime(System.currentTimeMillis() + "");
                        ChatModel  c = new ChatModel();
                        if (messageContainerModel.getType().equals("talk_open")) {
                            c.setContent("可以开始回话了");
                            messageContainerModel.setSessionType("chitchat");
                        } else if (messageContainerModel.getType().equals("talk_close")) {
                            messageContainerModel.setSessionType("chitchat");
                            c.setContent("会话结束");
                        } else if (messageContainerModel.getType().equals("consultation_close")) {
                            c.setContent("会诊已结束");
                            messageContainerModel.setSessionType("consultation");
                        }else if (messageContainerModel.getType().equals("work_cancel")){
                            if (messageContainerModel.getMoment().equals("1")){
                                c.setContent("您"+messageContainerModel.getBespokeTime()+"上午的预约已被取消！");
                            }else if (messageContainerModel.getMoment().equals("2")){
                                c.setContent("您"+messageContainerModel.getBespokeTime()+"下午的预约已被取消！");
                            }else if (messageContainerModel.getMoment().equals("3")){
                                c.setContent("您"+messageContainerModel.getBespokeTime()+"晚上的预约已被取消！");
                            }
                            messageContainerModel.setSessionType("notice");
                        }
                        // Both branches set item tag 2 on the content.
                        c.setItemTag(2);
                        c.setMsgType(ChatModel.MsgType.TEXT);
                        messageContainerModel.setContent(c);
                    } else {
                        ChatModel chatModel = messageContainerModel.getContent();
                        // The original content is kept in temp, and the visible text becomes a
                        // fixed prompt to open the consultation plan.
                        if (messageContainerModel.getType().equals("consultation_waiting")){
                            String string = chatModel.getContent();
                            LogUtil.error("string:"+string);
                            chatModel.setTemp(string);
                            messageContainerModel.setSessionType("consultation");
                            chatModel.setContent("您好，我们已为您准备好一份会诊方案，请点击查看");
                        }
                        chatModel.setItemTag(2);
                    }
                    // Created lazily on the first message that needs storing.
                    if (chatInfoHelper == null) {
                        chatInfoHelper = new ChatInfoHelper(MainService.this);
                    }
                    LogUtil.error("type;" + messageContainerModel.getSessionid());
                    // Messages with no session id are system notices. They are marked read, shown
                    // with the title "医生提醒" and a null session id, and stored only when systemMsg
                    // is on.
                    if (TextUtils.isEmpty(messageContainerModel.getSessionid())) {
                        messageContainerModel.getContent().setRead(true);
                        LogUtil.error("type;" + messageContainerModel.getType());
                        if (systemMsgState){
                            showNotification("医生提醒", messageContainerModel, null);
                            chatInfoHelper.insertCharRecoder(messageContainerModel);
                        }

                    } else {
                        // 对应聊天页面在前台时直接标为已读，否则发通知
                        if (messageContainerModel.getSessionType().equals("chitchat") && ToolsUtil.getTopActivity(MainService.this).contains("ConsultChatActivity") && messageContainerModel.getSessionid().equals(application.getSessionId())) {
                            // Matching uses a substring of the top activity name. For consultation
                            // only the activity is checked, not the session id.
                            messageContainerModel.getContent().setRead(true);
                        } else if (messageContainerModel.getSessionType().equals("consultation") && ToolsUtil.getTopActivity(MainService.this).contains("GroupChatActivity")) {
                            messageContainerModel.getContent().setRead(true);
                        } else if (messageContainerModel.getSessionType().equals("proficient") && ToolsUtil.getTopActivity(MainService.this).contains("ConsultChatActivity") && messageContainerModel.getSessionid().equals(application.getSessionId())) {
                            messageContainerModel.getContent().setRead(true);
                        } else if (messageContainerModel.getSessionType().equals("shortcut") && ToolsUtil.getTopActivity(MainService.this).contains("ConsultChatActivity") && messageContainerModel.getSessionid().equals(application.getSessionId())) {
                            messageContainerModel.getContent().setRead(true);
                        } else if (doctorMsgState) {
                            showNotification("您有新消息", messageContainerModel, messageContainerModel.getSessionid());
                        }

                        // Storing does not depend on whether the chat page is in front.
                        if (doctorMsgState){
                            chatInfoHelper.insertCharRecoder(messageContainerModel);
                        }

                    }
                    // The "sendmsg" action carries the model under "msg". The two conditions below
                    // exclude each other, so it is broadcast at most once, and only for an enabled
                    // category.
                    Intent  intent = new Intent();
                    intent.setAction("sendmsg");
                    intent.putExtra("msg", messageContainerModel);
                    if (messageContainerModel.getSessionid().isEmpty()&&systemMsgState) {
                        LocalBroadcastManager.getInstance(MainService.this).sendBroadcast(intent);
                    }
                    if(!messageContainerModel.getSessionid().isEmpty()&&doctorMsgState){
                        LocalBroadcastManager.getInstance(MainService.this).sendBroadcast(intent);
                    }
                }

            }


        }

        @Override
        public void messageSent(IoSession session, Object message) throws Exception {


        }
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Only error code 0 counts as a fix. Updates are removed after the first fix, so each
            // init leads to one login message.
            if (amapLocation.getAMapException().getErrorCode() == 0) {
                geoLat = amapLocation.getLatitude();//获取纬度
                geoLng = amapLocation.getLongitude();//获取经度
                LogUtil.error("定位成功:" + "lat=" + geoLat + ";lng=" + geoLng);
                mLocationManagerProxy.removeUpdates(this);
                buildRegister(geoLat, geoLng);
            }
        }
    }

    private void init() {
        // Without a user or token, no location is requested and no login follows. The request uses
        // the "lbs" provider, a 30000 ms interval and a minimum distance of 15.
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        UserInfoModel userInfoModel = application.getUserInfoModel();
        if (userInfoModel == null) {
        } else {
            token = userInfoModel.getToken();
            if (token != null) {
                oldTome = System.currentTimeMillis();
                mLocationManagerProxy.requestLocationData(
                        "lbs", spaceTime * 1000, 15, this);
            }
        }


    }

    /**
     * Builds {"code":"login","token":…,"longitude":…,"latitude":…}. sendMsg drops it if no session
     * is live at that moment.
     */
    private void buildRegister(Double lat, Double lng) {
        //上传坐标到服务器
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "login");
            jsonObject.put("token", token);
            jsonObject.put("longitude", lng);
            jsonObject.put("latitude", lat);
            String string = jsonObject.toString();
            sendMsg(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the AMapLocation overload acts on fixes; these platform listener callbacks are left
     * empty.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    //提示通知
    private void showNotification(String title,MessageContainerModel messageContainerModel,String sessionID) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle("content")
                .setSummaryText("SummaryText")
                .bigText("......");
        // Chooses the target activity. An empty session id opens MainActivity, and otherwise the
        // session type decides. A session type not listed leaves this null, so no notification is
        // shown.
        Intent resultIntent = null;
        if (TextUtils.isEmpty(messageContainerModel.getSessionid())) {
            resultIntent = new Intent(this, MainActivity.class);
        } else {
            if (messageContainerModel.getSessionType().equals("consultation")) {

                resultIntent = new Intent(this, GroupChatActivity.class);

            } else if (messageContainerModel.getSessionType().equals("chitchat")) {
                resultIntent = new Intent(this, ConsultChatActivity.class);

            } else if (messageContainerModel.getSessionType().equals("proficient")) {
                resultIntent = new Intent(this, ConsultChatActivity.class);

            } else if (messageContainerModel.getSessionType().equals("shortcut")) {
                resultIntent = new Intent(this, ConsultChatActivity.class);

            }
        }
        if (resultIntent != null) {
            // Null for system notices, since messageReceived passes null there.
            resultIntent.putExtra("sessionId", sessionID);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and its extras are
            // replaced by the latest message.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String msgContent = null;
            // Images, voice and web links show fixed placeholders. Text and consultation plans
            // show their content, and any other type leaves the text null.
            if (messageContainerModel.getContent().getMsgType() == ChatModel.MsgType.IMAGE) {
                msgContent = "[图片信息]";
            } else if (messageContainerModel.getContent().getMsgType() == ChatModel.MsgType.RECODER) {
                msgContent = "[语音信息]";
            } else if (messageContainerModel.getContent().getMsgType() == ChatModel.MsgType.WEB) {
                msgContent = "[网页链接]";
            } else if (messageContainerModel.getContent().getMsgType() == ChatModel.MsgType.TEXT) {
                msgContent = messageContainerModel.getContent().getContent();
            } else if (messageContainerModel.getContent().getMsgType() == ChatModel.MsgType.CONSULTATION_PROJECT) {
                msgContent = messageContainerModel.getContent().getContent();
            }
            // DEFAULT_ALL turns on the default sound, vibration and lights for every notification.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.patient_notify_big)
                    .setContentTitle(title)
                    .setContentText(msgContent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(resultPendingIntent);
            Notification notification = mBuilder.build();
            // The fixed id 1 makes each new notification replace the previous one, so only the
            // latest is shown.
            manager.notify(1, notification);
        }
    }

    //确认消息
    private void messageRead(String ids) {
        // Posts the message id with the token header and ignores the result and any error. token
        // is set only in init, so acknowledgements sent before init runs carry a null token.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.url = "http://chat-host.example:3000/iface/token/message/read";
        LogUtil.error("messageRead 推送已接受");
        requestInfo.headers.put("token", token);
        requestInfo.params.put("messageids", ids);
        new HttpTools(this).post(requestInfo, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(String result) {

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
