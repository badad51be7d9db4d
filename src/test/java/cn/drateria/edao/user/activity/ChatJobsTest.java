/*
 * Runs the chat features end to end. Each test signs in a new user on the replacement backend and
 * starts MainService with the intent queued by the app's start, so the service logs in on the push
 * socket. The test then makes doctors or the system speak through the backend's say route and
 * checks what the phone stores, notifies and shows. The push socket is started once for the class
 * and stopped after it. The phone's top screen is set before the service starts, because the
 * service asks for it. Answers arrive on other threads, so checks after an action go through
 * waitFor.
 */
package cn.drateria.edao.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import backend.ConsultApi;
import backend.MessageApi;
import backend.OrderApi;
import backend.PushServer;
import cn.drateria.edao.user.BackendTest;
import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.MessageContainerModel;
import cn.drateria.edao.user.entity.UserInfoModel;
import cn.drateria.edao.user.server.MainService;

/** Chat and pushed messages: MainService on the push socket, the message menu and the chat screens. */
public class ChatJobsTest extends BackendTest {

    /**
     * The application, for its chat store and its user and family-doctor setters.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startPushSocket() throws InterruptedException {
        // The class fails at once if the push server's start reports false; every test here needs
        // the socket.
        assertTrue("the chat port stayed taken", PushServer.start(120000));
    }

    @AfterClass
    public static void stopPushSocket() {
        PushServer.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before it is handed back.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View row(Adapter adapter, int position) {
        // Inflates a row of any adapter without a recycled view, with a throwaway LinearLayout as
        // parent.
        return adapter.getView(position, null, new LinearLayout(RuntimeEnvironment.getApplication()));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Who sent each row of a chat list (the doctor's name, or "我" for the user's own) and its text, from row 1 on. */
    private static List<String> rows(Adapter talk) {
        List<String> shown = new ArrayList<>();
        // Row 0 is skipped: these lists carry one row that is not a message, so six rows show five
        // messages.
        for (int i = 1; i < talk.getCount(); i++) {
            View row = row(talk, i);
            // A doctor's name can fill in after the row is built, so each doctor row waits for a
            // non-empty name; the user's own rows have no doctor_name view at all.
            waitFor(() -> row.findViewById(R.id.doctor_name) == null || text(row, R.id.doctor_name).length() > 0);
            String who = row.findViewById(R.id.doctor_name) == null ? "我" : text(row, R.id.doctor_name);
            shown.add(who + ": " + text(row, R.id.msg));
        }
        return shown;
    }

    /** The server's own way to speak as a doctor or the system. */
    private static String say(String... form) throws Exception {
        // Goes without a token, since it speaks for the server side.
        return request("/backend/say", null, form);
    }

    /** A paid question to doctor1; gives its session id. */
    private static String consultation(String token) throws Exception {
        // The weixin pay route gives an order code and OrderApi.paid marks it paid. message/create
        // then opens a proficient session with that code and the first question, and its content
        // is the session id.
        String code = new JSONObject(request("/iface/token/weixin/pay", token, "doctorId", "doctor1", "type", "1"))
                .getString("out_trade_no");
        OrderApi.paid(code);
        return request("/iface/token/message/create", token, "sessionType", "proficient", "doctorId", "doctor1",
                "orderCode", code, "content", "孩子发烧三天");
    }

    /** The screen that the phone lists at the top of the app's task, which MainService asks for. */
    private void onTop(Class<? extends Activity> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A single task whose top component is the given screen replaces the task list that
        // BackendTest set up.
        task.topActivity = new ComponentName(app, screen);
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /** Starts MainService with the intent that the app's start sent, as the system does; waits until it logs in. */
    private void startService(UserInfoModel user) {
        Intent intent = shadowOf(app).getNextStartedService();
        // The app's start must have queued exactly this action; if nothing was queued, intent is
        // null and getAction throws.
        assertEquals("edao.user.pushService", intent.getAction());
        Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        // The user's uuid coming online on the push server shows that the service has logged in.
        waitFor(() -> PushServer.online(user.getUuid()));
    }

    /** Opens the main screen, which the phone lists on top, with MainService logged in on the socket. */
    private MainActivity mainScreen(UserInfoModel user) {
        // The screen opens before onTop and startService, so the top task the service reads is
        // already the main screen.
        MainActivity main = open(MainActivity.class, new Intent());
        onTop(MainActivity.class);
        startService(user);
        return main;
    }

    /** Holds the talk button for two seconds while the microphone gives the sound, slides the finger away, then lets go. */
    private static void sendVoice(Activity screen, String sound, int slide) throws Exception {
        View press = screen.findViewById(R.id.recoderbutton);
        // The click switches the input bar to the talk button, and the down touch on press starts
        // a recording.
        press.performClick();
        touch(screen.findViewById(R.id.press), MotionEvent.ACTION_DOWN, 0);
        // Just over two seconds, so the sent recording's time is 2 (asserted as time 2 and as
        // "2''" in the chat).
        Thread.sleep(2100);
        // The recorder's file path is read from the input bar's recoderUrl field. The given sound
        // text, after an AMR header line, is written into that file as the recorded sound.
        try (FileOutputStream out = new FileOutputStream(ReflectionHelpers.<String>getField(
                screen.findViewById(R.id.bottom_send), "recoderUrl"))) {
            out.write(("#!AMR\n" + sound).getBytes("UTF-8"));
        }
        // slide is the y of both the move and the release: 0 stays on the button, while 400 is far
        // enough away to cancel.
        touch(screen.findViewById(R.id.press), MotionEvent.ACTION_MOVE, slide);
        touch(screen.findViewById(R.id.press), MotionEvent.ACTION_UP, slide);
    }

    /** Once the user logs in on another phone, a recording and a text sent in this chat each say they failed. */
    private static void sendingFailsOnceLoggedInElsewhere(Activity chat, UserInfoModel user) throws Exception {
        // Logging in again gives a new token and makes the chat's stored one refused, so both
        // sends below end in the failure toast.
        logIn(user.getPhoneNum(), "secret1");
        sendVoice(chat, "还在吗", 0);
        waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so that the second wait sees the text send's own toast, not the one left by the
        // recording.
        ShadowToast.reset();
        ((EditText) chat.findViewById(R.id.edittext)).setText("在吗");
        chat.findViewById(R.id.send).performClick();
        waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void touch(View view, int action, int y) {
        // One event at x 0 and the given y; its down time and event time are both 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 0, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aDoctorsMessageIsStoredNotifiedListedAsUnreadAndOpened() throws Exception {
        // A doctor's reply must be stored unread, raise a notification, show as an unread menu row
        // with a badge, and be marked read once its chat opens.
        UserInfoModel user = signIn("13800000101", "secret1");
        String sessionid = consultation(user.getToken());
        MainActivity main = mainScreen(user);
        // The pushed messages go within the app alone: another app's broadcast of the same action reaches no screen.
        app.sendBroadcast(new Intent("sendmsg"));
        // The doctor's message reaches MainService through the push socket.
        say("sessionid", sessionid, "send", "doctor1", "content", "孩子现在体温多少？");

        // The slide menu is a private field of MainActivity, read by reflection.
        ListView menu = ReflectionHelpers.<View>getField(main, "slideMenu").findViewById(R.id.listview);
        // One row only: the stray "sendmsg" broadcast added none.
        waitFor(() -> menu.getAdapter().getCount() == 1);
        List<MessageContainerModel> stored = app.getChatInfoHelper().serchchatList(sessionid, 1);
        assertEquals("孩子现在体温多少？", stored.get(0).getContent().getContent());
        assertFalse(stored.get(0).getContent().isRead());
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("您有新消息", shadowOf(notice).getContentTitle());
        assertEquals("孩子现在体温多少？", shadowOf(notice).getContentText());
        View unread = row(menu.getAdapter(), 0);
        assertEquals(View.VISIBLE, unread.findViewById(R.id.new_massage_tag).getVisibility());
        // The doctor's name on the row fills in later, so it is waited for.
        waitFor(() -> text(unread, R.id.doctorNameText).equals("张明"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.num).getVisibility());
        // The backend's unread list for the user must empty even before the chat is opened.
        waitFor(() -> MessageApi.unread(user.getUuid()).isEmpty());

        // message1 shows the menu; clicking the row hides the badge and starts the consultation
        // chat with the session id.
        main.findViewById(R.id.message1).performClick();
        menu.performItemClick(unread, 0, 0);
        assertEquals(View.GONE, main.findViewById(R.id.num).getVisibility());
        Intent toChat = shadowOf(main).getNextStartedActivity();
        assertEquals(sessionid, toChat.getStringExtra("sessionId"));
        ConsultChatActivity chat = open(ConsultChatActivity.class, toChat);
        Adapter talk = ((PullToRefreshListView) chat.findViewById(R.id.content_view)).getRefreshableView().getAdapter();
        // Two rows: one that is not a message, then the doctor's reply.
        assertEquals(2, talk.getCount());
        assertEquals("孩子现在体温多少？", text(row(talk, 1), R.id.msg));
        // Opening the chat marks the stored message read.
        assertTrue(app.getChatInfoHelper().serchchatList(sessionid, 1).get(0).getContent().isRead());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theUserSendsTextPictureAndVoiceThenClosesTheConsultationAndEvaluates() throws Exception {
        UserInfoModel user = signIn("13800000102", "secret1");
        String sessionid = consultation(user.getToken());
        // This time the chat screen is on top before the service starts and the doctor speaks.
        onTop(ConsultChatActivity.class);
        startService(user);
        say("sessionid", sessionid, "send", "doctor1", "content", "请说说孩子的症状");
        // The doctor's first message is stored before the chat opens, so the chat starts with it.
        waitFor(() -> app.getChatInfoHelper().serchchatList(sessionid, 1).size() == 1);

        ConsultChatActivity chat = open(ConsultChatActivity.class, new Intent().putExtra("sessionId", sessionid));
        // An open consultation shows the send bar.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bottom_send).getVisibility());
        // A message in another consultation, while this one is open, stays unread.
        String other = consultation(user.getToken());
        say("sessionid", other, "send", "doctor1", "content", "另一个问题的回复");
        waitFor(() -> app.getChatInfoHelper().serchchatList(other, 1).size() == 1);
        // The other session's message is stored but stays unread, because it is not the chat on
        // screen.
        assertFalse(app.getChatInfoHelper().serchchatList(other, 1).get(0).getContent().isRead());
        ((EditText) chat.findViewById(R.id.edittext)).setText("体温三十九度");
        chat.findViewById(R.id.send).performClick();
        // The takePhoto button opens the picture dialog, where the helper takes a red picture and
        // accepts its crop.
        chat.findViewById(R.id.takePhoto).performClick();
        takePhoto(chat, Color.RED);
        // The backend's history counts three messages: the doctor's, the text and the picture.
        waitFor(() -> MessageApi.history(sessionid).size() == 3);
        sendVoice(chat, "coughing at night", 0);
        // The recording makes four.
        waitFor(() -> MessageApi.history(sessionid).size() == 4);
        List<String> sent = new ArrayList<>();
        // Each history entry is JSON. The check line joins its type, its content's type and its
        // content, with every 32-hex key after a slash replaced by KEY, so generated keys do not
        // matter.
        for (String m : MessageApi.history(sessionid)) {
            JSONObject content = new JSONObject(m).getJSONObject("content");
            sent.add(new JSONObject(m).getString("type") + " " + content.getString("type") + " "
                    + content.getString("content").replaceAll("/[0-9a-f]{32}", "/KEY"));
        }
        assertEquals(Arrays.asList("proficient_talk txt 请说说孩子的症状", "proficient_talk txt 体温三十九度",
                "proficient_talk img message_img/KEY.jpg", "proficient_talk sound message_sounds/KEY.amr"), sent);
        // The recording, held for just over two seconds, goes out with time 2.
        assertEquals(2, new JSONObject(MessageApi.history(sessionid).get(3)).getJSONObject("content").getInt("time"));
        Adapter talk = ((PullToRefreshListView) chat.findViewById(R.id.content_view)).getRefreshableView().getAdapter();
        // Five rows: one that is not a message, then the doctor's message, the text, the picture
        // and the recording.
        assertEquals(5, talk.getCount());
        assertEquals("体温三十九度", text(row(talk, 2), R.id.msg));
        assertEquals(View.VISIBLE, row(talk, 3).findViewById(R.id.image).getVisibility());
        // The time field shows the seconds with two quote marks and two trailing spaces.
        assertEquals("2''  ", text(row(talk, 4), R.id.time));
        // Sliding far from the button before letting go cancels the recording: nothing is sent, and its file goes.
        sendVoice(chat, "never mind", 400);
        // A recording cancelled by sliding away leaves no file behind and adds no row.
        assertFalse(new File(ReflectionHelpers.<String>getField(chat.findViewById(R.id.bottom_send), "recoderUrl")).exists());
        assertEquals(5, talk.getCount());
        // So does a gesture that the system takes back.
        touch(chat.findViewById(R.id.press), MotionEvent.ACTION_DOWN, 0);
        // The file is created by hand after the down touch, so its deletion on cancel can be seen.
        File dropped = new File(ReflectionHelpers.<String>getField(chat.findViewById(R.id.bottom_send), "recoderUrl"));
        assertTrue(dropped.createNewFile());
        touch(chat.findViewById(R.id.press), MotionEvent.ACTION_CANCEL, 0);
        assertFalse(dropped.exists());
        // The cancel hides the recording state view, and commitBtn stays hidden while the
        // consultation is open.
        assertEquals(View.GONE, chat.findViewById(R.id.recodeStateView).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.commitBtn).getVisibility());

        // The doctor closes the consultation: the chat closes, and its order waits for the user to close it.
        say("sessionid", sessionid, "send", "doctor1", "type", "talk_close");
        // talk_close from the doctor swaps the send bar for the comment bar.
        waitFor(() -> chat.findViewById(R.id.bottom_comment).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.findViewById(R.id.bottom_send).getVisibility());
        // A newly opened chat of the closed session shows commitBtn once loaded; its click closes
        // the order on the backend.
        ConsultChatActivity reopened = open(ConsultChatActivity.class, new Intent().putExtra("sessionId", sessionid));
        waitFor(() -> reopened.findViewById(R.id.commitBtn).getVisibility() == View.VISIBLE);
        reopened.findViewById(R.id.commitBtn).performClick();
        waitFor(() -> "关闭成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, reopened.findViewById(R.id.commitBtn).getVisibility());
        String code = new JSONObject(ConsultApi.session(sessionid)).getString("orderCode");
        // The order's status is 4 after the user's close, where the doctor's close alone leaves it
        // at 3 (see the last test).
        assertEquals(4, new JSONObject(OrderApi.order(code)).getInt("status"));

        reopened.findViewById(R.id.doctor_comment).performClick();
        // The doctor comment button starts EvaluationActivity for a result, carrying the doctor id
        // and the session id.
        Intent evaluate = shadowOf(reopened).getNextStartedActivityForResult().intent;
        assertEquals(EvaluationActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals("doctor1", evaluate.getStringExtra("doctorid"));
        assertEquals(sessionid, evaluate.getStringExtra("sessionid"));

        // The other consultation is still open, so its chat can show the failed sends once the
        // user logs in elsewhere.
        sendingFailsOnceLoggedInElsewhere(open(ConsultChatActivity.class, new Intent().putExtra("sessionId", other)), user);
    }

    @Test
    public void aGroupConsultationShowsTwoExpertsAndTheUserInOrderWithItsMembers() throws Exception {
        UserInfoModel user = signIn("13800000103", "secret1");
        String token = user.getToken();
        // Adds a family member; the answer's content is its id, which opens a consultation-type
        // session for that member.
        String member = request("/iface/token/user/family/add", token, "name", "李奶奶", "type", "oldpeople",
                "birthday", "1950-03-04");
        String sessionid = request("/iface/token/message/create", token, "sessionType", "consultation",
                "familyId", member, "mobile", "13912345678", "content", "头晕两周");
        onTop(GroupChatActivity.class);
        startService(user);
        // The room opens before any expert has joined; the experts' first message brings them to its header.
        GroupChatActivity room = open(GroupChatActivity.class, new Intent().putExtra("sessionId", sessionid));
        // isHaveDoctor, a private field of the room, must become false because no expert has
        // joined yet.
        waitFor(() -> !ReflectionHelpers.<Boolean>getField(room, "isHaveDoctor"));
        say("sessionid", sessionid, "send", "doctor1", "content", "请先量一下血压");
        say("sessionid", sessionid, "send", "doctor4", "content", "血糖也要复查");
        // Both experts' messages are stored before the user speaks.
        waitFor(() -> app.getChatInfoHelper().serchchatList(sessionid, 1).size() == 2);

        ((EditText) room.findViewById(R.id.edittext)).setText("血压一百五");
        room.findViewById(R.id.send).performClick();
        // The second goes before the server has answered the first; each is kept on the phone.
        ((EditText) room.findViewById(R.id.edittext)).setText("心率九十");
        room.findViewById(R.id.send).performClick();
        // Four stored messages, compared as a set, because the order in which the two quick sends
        // are stored is not part of the check.
        waitFor(() -> app.getChatInfoHelper().serchchatList(sessionid, 1).size() == 4);
        assertEquals(Set.of("请先量一下血压", "血糖也要复查", "血压一百五", "心率九十"), app.getChatInfoHelper()
                .serchchatList(sessionid, 1).stream().map(m -> m.getContent().getContent()).collect(Collectors.toSet()));
        say("sessionid", sessionid, "send", "doctor1", "content", "需要调整用药");
        Adapter talk = ((PullToRefreshListView) room.findViewById(R.id.listview)).getRefreshableView().getAdapter();
        // Six rows: one that is not a message, then five messages, with doctor1 shown as 张明 and
        // doctor4 as 陈芳.
        waitFor(() -> talk.getCount() == 6);
        assertEquals(Arrays.asList("张明: 请先量一下血压", "陈芳: 血糖也要复查", "我: 血压一百五", "我: 心率九十", "张明: 需要调整用药"), rows(talk));
        // The message that came while the chat was open shows its own time.
        long sent = new JSONObject(MessageApi.history(sessionid).get(4)).getLong("time");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sent)), text(row(talk, 5), R.id.chat_time));
        // Entry 2, the user's first text, goes out as consultation_talk.
        assertEquals("consultation_talk", new JSONObject(MessageApi.history(sessionid).get(2)).getString("type"));

        // The header's second name line fills in once both names are known. Only its length is
        // compared, so the two names may come in either order.
        waitFor(() -> text(room.getWindow().getDecorView(), R.id.secend_name).length() == "张明,陈芳".length());
        assertEquals("本次会诊共有 2位专家参与", text(room.getWindow().getDecorView(), R.id.first_title));
        room.findViewById(R.id.commitBtn).performClick();
        Adapter members = ((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.doctor_list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < members.getCount(); i++) {
            names.add(text(row(members, i), R.id.doctor_name));
        }
        // Sorted, because only the set of names is checked, not the dialog's order.
        Collections.sort(names);
        assertEquals(Arrays.asList("张明", "陈芳"), names);

        // The dialog is closed before the room is used again.
        ShadowDialog.getLatestDialog().dismiss();
        sendingFailsOnceLoggedInElsewhere(room, user);
    }

    @Test
    public void aSystemMessageAndAConsultationsHistoryShowInOthersChat() throws Exception {
        UserInfoModel user = signIn("13800000104", "secret1");
        String sessionid = consultation(user.getToken());
        MainActivity main = mainScreen(user);
        // Without a session id, say sends a system message to the user's phone number.
        say("mobile", user.getPhoneNum(), "content", "您的体检报告已出");
        ListView menu = ReflectionHelpers.<View>getField(main, "slideMenu").findViewById(R.id.listview);
        waitFor(() -> menu.getAdapter().getCount() == 1);
        View notice = row(menu.getAdapter(), 0);
        assertEquals("小e助手", text(notice, R.id.doctorNameText));
        assertEquals("您的体检报告已出", text(notice, R.id.content));
        menu.performItemClick(notice, 0, 0);
        // Clicking the system message starts OthersChatActivity, which shows it under the
        // message-detail title.
        OthersChatActivity message = open(OthersChatActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("消息详情", text(message.getWindow().getDecorView(), R.id.title));
        assertEquals(Arrays.asList("小e助手: 您的体检报告已出"),
                rows(((PullToRefreshListView) message.findViewById(R.id.listview)).getRefreshableView().getAdapter()));

        say("sessionid", sessionid, "send", "doctor1", "content", "有没有咳嗽？");
        // A second expert joins the consultation.
        say("sessionid", sessionid, "send", "doctor4", "content", "建议查血常规");
        // The upload request with a type and a name gives back a key, which the ninth push sends
        // as an img message.
        String photo = request("/iface/token/upload", user.getToken(), "type", "message_img", "name", "cough.jpg");
        // Nine user messages: texts 0 to 7, then the picture when i is 8.
        for (int i = 0; i < 9; i++) {
            request("/iface/token/message/push", user.getToken(), "sessionid", sessionid, "type", i == 8 ? "img" : "txt",
                    "content", i == 8 ? photo : "晚上咳得厉害" + i);
        }
        say("sessionid", sessionid, "send", "doctor1", "type", "talk_close");
        // Opened with a session id, the same screen shows the consultation record.
        OthersChatActivity history = open(OthersChatActivity.class, new Intent().putExtra("sessionId", sessionid));
        assertEquals("问诊记录", text(history.getWindow().getDecorView(), R.id.title));
        PullToRefreshListView pull = history.findViewById(R.id.listview);
        Adapter talk = pull.getRefreshableView().getAdapter();
        // Twelve rows on the first page: one that is not a message, then eleven messages, from the
        // opening question and the two experts' replies through the user's texts 0 to 7.
        waitFor(() -> talk.getCount() == 12);
        assertEquals(Arrays.asList("我: 孩子发烧三天", "张明: 有没有咳嗽？", "陈芳: 建议查血常规", "我: 晚上咳得厉害0"),
                rows(talk).subList(0, 4));

        // Pulling up at the end of the record brings its next page.
        pullUp(pull);
        // The next page adds one row, the picture message.
        waitFor(() -> talk.getCount() == 13);
        // The user's own picture comes from the file host.
        List<Object> pictures = new ArrayList<>();
        for (int i = 1; i < talk.getCount(); i++) {
            View picture = row(talk, i).findViewById(R.id.image);
            if (picture != null && picture.getVisibility() == View.VISIBLE) {
                // The image view's tag holds the address of the picture it shows.
                pictures.add(picture.getTag());
            }
        }
        // Only one visible picture, at the file host followed by the upload key.
        assertEquals(Arrays.asList("http://files.chat-app.example/" + photo), pictures);
    }

    @Test
    public void theFamilyDoctorsMessagesListOnTheirScreen() throws Exception {
        UserInfoModel user = signIn("13800000105", "secret1");
        // The family doctor is doctor2's doctor/expand answer, parsed into the model and set on
        // the application before the main screen opens.
        app.setFamilydoctor(new Gson().fromJson(request("/iface/doctor/expand", null, "doctorId", "doctor2"),
                DoctorInfoModel.class));
        MainActivity main = mainScreen(user);
        // doctor_family_push messages go to the family doctor's notices, under a notification
        // titled 医生提醒.
        say("mobile", user.getPhoneNum(), "send", "doctor2", "type", "doctor_family_push", "content", "记得按时测血压");
        say("mobile", user.getPhoneNum(), "send", "doctor2", "type", "doctor_family_push", "content", "明天上午复诊");
        // Page 1 of the doctor notices holds both.
        waitFor(() -> app.getChatInfoHelper().selectAlldoctorNotice(1).size() == 2);
        assertEquals("医生提醒", shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0)).getContentTitle());

        main.findViewById(R.id.click_2).performClick();
        // more_btn can appear only after the tab loads, so it is waited for.
        waitFor(() -> main.findViewById(R.id.more_btn) != null);
        main.findViewById(R.id.more_btn).performClick();
        Activity messages = open(FamilyDoctotMessageActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("李静", text(messages.getWindow().getDecorView(), R.id.doctor_name));
        assertEquals("副主任医师", text(messages.getWindow().getDecorView(), R.id.professional));
        Adapter list = ((PullToRefreshListView) messages.findViewById(R.id.message_list)).getRefreshableView()
                .getAdapter();
        // Three rows: one that is not a message, then the two notices in the order sent.
        assertEquals(3, list.getCount());
        assertEquals("记得按时测血压", text(row(list, 1), R.id.content));
        assertEquals("明天上午复诊", text(row(list, 2), R.id.content));
    }

    @Test
    public void theServiceConnectsAgainWhenTheNetworkComesBackAndGetsWhatWasSaidMeanwhile() throws Exception {
        UserInfoModel user = signIn("13800000106", "secret1");
        String sessionid = consultation(user.getToken());
        onTop(MainActivity.class);
        startService(user);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no network, a connectivity broadcast takes the service off the socket.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !PushServer.online(user.getUuid()));
        // Said while the phone is offline, so it waits on the backend.
        say("sessionid", sessionid, "send", "doctor1", "content", "明天再来复查");

        // Ten seconds after losing the socket the service tries again; with no network it stops there.
        Thread.sleep(11000);
        assertFalse(PushServer.online(user.getUuid()));
        // Restoring the network and broadcasting again brings the service back, and the message
        // said in the meantime is delivered and stored.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> app.getChatInfoHelper().serchchatList(sessionid, 1).size() == 1);
        assertEquals("明天再来复查", app.getChatInfoHelper().serchchatList(sessionid, 1).get(0).getContent().getContent());
        waitFor(() -> MessageApi.unread(user.getUuid()).isEmpty());
    }

    @Test
    public void messagesKeepToTheirSessionAndTheOrderClosesOnlyAfterTheDoctor() throws Exception {
        UserInfoModel user = signIn("13800000107", "secret1");
        String token = user.getToken();
        String sessionid = consultation(token);
        // A second user's token, to show that a session belongs to one user.
        String stranger = signIn("13800000108", "secret1").getToken();
        String push = "/iface/token/message/push";
        // A stranger's push into this session is refused, and so is a picture push naming an
        // unknown file.
        assertEquals("没有该问诊", request(push, stranger, "sessionid", sessionid, "type", "txt", "content", "你好"));
        assertEquals("没有该文件", request(push, token, "sessionid", sessionid, "type", "img",
                "content", "message_img/x.jpg"));
        // The session's order code, looked up by session id.
        String code = request("/iface/token/pay/weixin/order/querybysessionid", token, "sessionid", sessionid);
        String close = "/iface/token/pay/weixin/order/userclose";
        // The user cannot close the order while the consultation is open.
        assertEquals("订单当前状态不能这样操作", request(close, token, "orderCode", code));

        // The answer to say is the message id, which the read route takes.
        String said = say("sessionid", sessionid, "send", "doctor1", "content", "按时吃药");
        // A stranger's read mark changes nothing, so one message stays unread; the owner's read
        // mark empties the list.
        request("/iface/token/message/read", stranger, "messageids", said);
        assertEquals(1, MessageApi.unread(user.getUuid()).size());
        request("/iface/token/message/read", token, "messageids", said);
        assertTrue(MessageApi.unread(user.getUuid()).isEmpty());

        // After the doctor's close, the order's status is 3, new pushes are refused, the user's
        // close succeeds once, and a second close answers that the order is already closed.
        say("sessionid", sessionid, "send", "doctor1", "type", "talk_close");
        assertEquals("3", request("/iface/token/pay/weixin/order/status", token, "orderCode", code));
        assertEquals("问诊已结束", request(push, token, "sessionid", sessionid, "type", "txt", "content", "谢谢"));
        assertEquals("关闭成功", request(close, token, "orderCode", code));
        assertEquals("已关闭", request(close, token, "orderCode", code));

        // The socket greets a connection and answers the heartbeat.
        try (Socket socket = new Socket("chat-host.example", PushServer.PORT)) {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // The greeting is one JSON line of type success.
            assertEquals("success", new JSONObject(in.readLine()).getString("type"));
            // Messages are lines; the heartbeat line xt comes back as xt.
            socket.getOutputStream().write("xt\n".getBytes(StandardCharsets.UTF_8));
            assertEquals("xt", in.readLine());
        }
    }
}
