/*
 * Drives the app's consultation, evaluation, appointment, order and payment screens under
 * Robolectric, against the backend behind BackendTest. Each test signs in, seeds data through
 * request calls, opens activities, clicks their views, then checks both what the screens show and
 * what the server stored through ConsultApi and OrderApi. Results between screens are passed by
 * hand: the intent a screen started is taken from its shadow, the child screen is opened with it,
 * and receiveResult returns the child's result intent. Background work is awaited with waitFor
 * conditions.
 */
package cn.drateria.edao.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.ConsultApi;
import backend.OrderApi;
import cn.drateria.edao.user.BackendTest;
import cn.drateria.edao.user.R;
import cn.drateria.edao.user.adapter.MyOrderAdapter;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.AlreadyAnswerInfo;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.entity.OrderinfoModel;
import cn.drateria.edao.user.entity.User;
import cn.drateria.edao.user.entity.UserInfoModel;
import cn.drateria.edao.user.view.LunchQuesionRecoding;
import cn.drateria.edao.user.view.dialog.DeleteOrderDialog;
import cn.drateria.edao.user.view.dialog.WXPayDialog;

/** Asking, evaluations, answers, appointments, orders and payment. */
public class ConsultJobsTest extends BackendTest {

    /**
     * The shared application object: the payment test stores and reads its order model here, and
     * the answers test reads activities started from it.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views are laid out and its start-up requests have begun.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Adds a family member of type youth with a fixed birthday. The response body is used as the
     * member's id: the tests pass it on as familyId and uuid.
     */
    private static String member(String token, String name) throws Exception {
        return request("/iface/token/user/family/add", token, "name", name, "type", "youth", "birthday", "1990-05-06");
    }

    /** An order for a consultation with the doctor; WeChat tells the server it was paid when paid is set. */
    private static String order(String token, String doctorId, boolean paid) throws Exception {
        // Asks the pay endpoint for a consultation order (type 1) and keeps its out_trade_no;
        // OrderApi.paid then marks it paid on the server, and without it the order stays unpaid.
        String code = new JSONObject(request("/iface/token/weixin/pay", token, "doctorId", doctorId, "type", "1"))
                .getString("out_trade_no");
        if (paid) {
            OrderApi.paid(code);
        }
        return code;
    }

    /**
     * The result field holds the order list as a JSON string; the TypeToken keeps the element type
     * for Gson. The list is newest first: an order made second is at index 0 and the first one at
     * index 1.
     */
    private List<OrderinfoModel> orders(String token) throws Exception {
        return gson.fromJson(new JSONObject(request("/iface/token/patient/orderquery", token)).getString("result"),
                new TypeToken<List<OrderinfoModel>>() {
                }.getType());
    }

    private User user(String uid) throws Exception {
        // A public lookup, so no token is sent.
        return gson.fromJson(request("/iface/user", null, "uid", uid), User.class);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static View row(Adapter adapter, int position) {
        // A null convertView makes the adapter inflate a fresh row each time, so rows are never
        // reused between reads; the LinearLayout only serves as the parent for inflation.
        return adapter.getView(position, null, new LinearLayout(RuntimeEnvironment.getApplication()));
    }

    private static String text(View parent, int id) {
        // Throws if the id is missing or the view is not a TextView, which also fails the test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window, including views added by the activity at runtime.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void touch(View view, int action) {
        // A single event at (0, 0) with zero times is enough for a press or a release, since the
        // button only reacts to the action.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
        // The event goes through the view's normal touch handling, so any touch listener sees it
        // as a real press or release.
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once dispatched; it must not be used after this.
        event.recycle();
    }

    /** Holds the record button until the time shows while the microphone gives the sound, then lets go and waits for the upload. */
    static void record(LunchQuesionRecoding recorder, String sound) throws Exception {
        touch(recorder.findViewById(R.id.recoding_btn), MotionEvent.ACTION_DOWN);
        // The timer shows only once recording has begun, so the file path is set before it is
        // written.
        waitFor(() -> recorder.findViewById(R.id.recoding_time).getVisibility() == View.VISIBLE);
        // Overwrites the recording file with an AMR header and the given text, so the upload
        // carries known content instead of real audio.
        try (FileOutputStream out = new FileOutputStream(recorder.getRecoderPath())) {
            out.write(("#!AMR\n" + sound).getBytes("UTF-8"));
        }
        touch(recorder.findViewById(R.id.recoding_btn), MotionEvent.ACTION_UP);
        // The URL is only set once the server has taken the upload.
        waitFor(() -> recorder.getRecoderUrl() != null);
    }

    /** Adds a picture through the screen's picture dialog: the camera takes it and the crop screen squares it. */
    static void addPhoto(Activity screen, int color) throws Exception {
        // This button opens the picture dialog that takePhoto answers.
        screen.findViewById(R.id.input_add).performClick();
        takePhoto(screen, color);
    }

    /** Waits until the screen holds the keys of its uploaded pictures, which it learns as the server answers each upload. */
    private static void waitForUploads(Activity screen, int count) {
        // Reads the screen's private "list" by reflection; count is the total expected, so waiting
        // for 2 waits for both uploads, not just the latest.
        waitFor(() -> ReflectionHelpers.<List<?>>getField(screen, "list").size() == count);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void askingTheExpertsSendsTextPhotosAndVoiceForAMember() throws Exception {
        UserInfoModel user = signIn("13800000011", "secret1");
        String token = user.getToken();
        String memberId = member(token, "王小明");
        Activity ask = open(LunchHelpTwoActivity.class, new Intent());
        ((EditText) ask.findViewById(R.id.phone_num)).setText("13912345678");
        ask.findViewById(R.id.commitBtn).performClick();
        // With only a phone number and no description or voice, the screen refuses to send and
        // shows a toast.
        assertEquals("必须输入病情描述或语音", ShadowToast.getTextOfLatestToast());

        ask.findViewById(R.id.select_family_member).performClick();
        Intent picked = new Intent().putExtra("people",
                gson.fromJson(request("/iface/token/user/family/get", token, "uuid", memberId), Familymodel.class));
        // The member picker is not really run: the intent it was started with is answered with the
        // member fetched from the server, under "people".
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK, picked);
        ((EditText) ask.findViewById(R.id.input_describe)).setText("咳嗽一周，夜间加重");
        addPhoto(ask, Color.RED);
        addPhoto(ask, Color.BLUE);
        // Both pictures must be uploaded before sending, or their keys would be absent from the
        // question.
        waitForUploads(ask, 2);

        // More details: a voice note about the medicines taken.
        ask.findViewById(R.id.more_help_details).performClick();
        // The started intent carries the request code, so opening details with it and later
        // answering it with receiveResult routes the result to the right handler.
        Intent toDetails = shadowOf(ask).getNextStartedActivityForResult().intent;
        MoreHelpDetailActivity details = open(MoreHelpDetailActivity.class, toDetails);
        // Switches to voice input, which shows the recorder.
        details.findViewById(R.id.radio_input_btn).performClick();
        record(details.findViewById(R.id.recode_layout), "cough syrup twice a day");
        details.findViewById(R.id.commitBtn).performClick();
        shadowOf(ask).receiveResult(toDetails, Activity.RESULT_OK, shadowOf(details).getResultIntent());

        ask.findViewById(R.id.commitBtn).performClick();
        // The question is sent in the background; the test waits until the server holds exactly
        // one session for this user.
        waitFor(() -> ConsultApi.sessions(user.getUuid()).size() == 1);
        JsonObject session = json(ConsultApi.sessions(user.getUuid()).get(0));
        assertEquals(memberId, session.get("familyId").getAsString());
        assertEquals("consultation_waiting", session.get("status").getAsString());
        List<String> messages = new ArrayList<>();
        for (JsonElement m : session.getAsJsonArray("initMessage")) {
            JsonObject message = m.getAsJsonObject();
            // Each message becomes type:des:content, with any 32-hex key replaced by KEY so the
            // check does not depend on random upload names; for example "message_img/" plus 32 hex
            // digits and ".jpg" becomes "message_img/KEY.jpg".
            messages.add(message.get("type").getAsString() + ":" + (message.has("des") ? message.get("des").getAsString() : "")
                    + ":" + message.get("content").getAsString().replaceAll("/[0-9a-f]{32}", "/KEY"));
        }
        // Order sent: phone, description, the voice from more details, then the two pictures in
        // upload order.
        assertEquals(Arrays.asList("txt:mobile:13912345678", "txt:default:咳嗽一周，夜间加重",
                "sound:history:message_sounds/KEY.amr", "img::message_img/KEY.jpg", "img::message_img/KEY.jpg"), messages);
        // Index 2 is the voice message; a positive time shows its length was sent with it.
        assertTrue(session.getAsJsonArray("initMessage").get(2).getAsJsonObject().get("time").getAsInt() > 0);
    }

    @Test
    public void moreDetailsSavedEmptyReopenAndTheQuestionIsSent() throws Exception {
        UserInfoModel user = signIn("13800000014", "secret1");
        String memberId = member(user.getToken(), "王小红");
        Activity ask = open(LunchHelpTwoActivity.class, new Intent());
        ask.findViewById(R.id.select_family_member).performClick();
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("people",
                gson.fromJson(request("/iface/token/user/family/get", user.getToken(), "uuid", memberId), Familymodel.class)));
        ((EditText) ask.findViewById(R.id.input_describe)).setText("发烧两天");
        ((EditText) ask.findViewById(R.id.phone_num)).setText("13912345678");
        // Opening more details twice and committing it empty each time must not stop the question
        // from going out.
        for (int i = 0; i < 2; i++) {
            ask.findViewById(R.id.more_help_details).performClick();
            Intent toDetails = shadowOf(ask).getNextStartedActivityForResult().intent;
            MoreHelpDetailActivity details = open(MoreHelpDetailActivity.class, toDetails);
            details.findViewById(R.id.commitBtn).performClick();
            shadowOf(ask).receiveResult(toDetails, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        }
        ask.findViewById(R.id.commitBtn).performClick();
        // Passes only once the server holds the one session this question creates.
        waitFor(() -> ConsultApi.sessions(user.getUuid()).size() == 1);
    }

    /** Opens more details as the expert question does, before any were given. */
    private static Intent moreDetailsIntent() {
        // Matches a first visit: no pictures yet and an empty status.
        return new Intent().putExtra("historyImg", new ArrayList<Map<String, String>>()).putExtra("status", "");
    }

    /** What the more-details screen gives back: its text or recording, then its pictures' keys. */
    private static List<String> moreDetails(Activity details) {
        // The result holds the chosen text or recording as a ChatModel under "historyModel" and
        // the pictures as maps under "historyImg".
        Intent result = shadowOf(details).getResultIntent();
        ChatModel chat = (ChatModel) result.getSerializableExtra("historyModel");
        List<String> given = new ArrayList<>(Arrays.asList(chat.getType() + " " + chat.getContent()));
        for (Object picture : (List<?>) result.getSerializableExtra("historyImg")) {
            // Only each picture's "key" entry is kept.
            given.add(((Map<?, ?>) picture).get("key").toString());
        }
        return given;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void moreDetailsKeepTheVoiceOrTheTextThatIsChosen() throws Exception {
        signIn("13800000012", "secret1");
        MoreHelpDetailActivity details = open(MoreHelpDetailActivity.class, moreDetailsIntent());
        ((EditText) details.findViewById(R.id.input_describe)).setText("服用止咳糖浆");
        details.findViewById(R.id.radio_input_btn).performClick();
        LunchQuesionRecoding recorder = details.findViewById(R.id.recode_layout);
        record(recorder, "two spoons");
        addPhoto(details, Color.GREEN);
        // Commit must come after the upload, or the picture's key would be missing from the
        // result.
        waitForUploads(details, 1);
        details.findViewById(R.id.commitBtn).performClick();
        List<String> given = moreDetails(details);
        // With voice chosen, the result carries the recorder's uploaded URL and not the typed
        // text, followed by the picture's key.
        assertEquals("sound " + recorder.getRecoderUrl(), given.get(0));
        assertTrue(given.get(1).startsWith("message_img/"));

        // Back to typing: the typed text is kept, the recording is not.
        details = open(MoreHelpDetailActivity.class, moreDetailsIntent());
        ((EditText) details.findViewById(R.id.input_describe)).setText("服用止咳糖浆");
        details.findViewById(R.id.radio_input_btn).performClick();
        record(details.findViewById(R.id.recode_layout), "two spoons");
        // Switching back to text after recording drops the sound, so only the typed text remains
        // and no pictures are added.
        details.findViewById(R.id.text_input_btn).performClick();
        details.findViewById(R.id.commitBtn).performClick();
        assertEquals(Arrays.asList("txt 服用止咳糖浆"), moreDetails(details));
    }

    /** A question to doctor1, paid for; gives its session id. */
    private static String consultation(String token) throws Exception {
        // Each call makes a new paid order, so every consultation has its own order code; the
        // response body is the session id.
        return request("/iface/token/message/create", token, "sessionType", "proficient", "doctorId", "doctor1",
                "orderCode", order(token, "doctor1", true), "content", "孩子发烧三天");
    }

    @Test
    public void evaluatingTheDoctorShowsOnTheDoctorsEvaluationPage() throws Exception {
        String token = signIn("13800000013", "secret1").getToken();
        String sessionid = consultation(token);
        Intent intent = new Intent().putExtra("doctorid", "doctor1").putExtra("sessionid", sessionid);
        EvaluationActivity evaluation = open(EvaluationActivity.class, intent);
        // The doctor's details load from the server, so the test waits for them before reading the
        // name.
        waitFor(() -> text(evaluation, R.id.hosiptal).equals("市第一人民医院"));
        assertEquals("张明", text(evaluation, R.id.doctor_name));
        evaluation.findViewById(R.id.commitBtn).performClick();
        // Committing before any score is picked is refused with a toast.
        assertEquals("请先对医生评分后再提交", ShadowToast.getTextOfLatestToast());

        ((LinearLayout) evaluation.findViewById(R.id.evalution_layout)).getChildAt(1).performClick();
        ((EditText) evaluation.findViewById(R.id.evaluation_edit)).setText("很耐心");
        // Picking the second child of the rating row stores num 3 on the session, which the page
        // later shows with its own tag.
        evaluation.findViewById(R.id.commitBtn).performClick();
        waitFor(evaluation::isFinishing);
        assertEquals(sessionid, shadowOf(evaluation).getResultIntent().getStringExtra("sessionId"));
        assertEquals("3", json(ConsultApi.session(sessionid)).get("num").getAsString());
        // A session may be evaluated only once; a second try through the endpoint is rejected.
        assertEquals("已评价过该医生", request("/iface/token/doctor/appraise", token, "uid", "doctor1", "num", "1",
                "sessionid", sessionid, "comment", "again"));

        // Ten later evaluations fill the page; pulling up brings the next, with this one.
        for (int i = 0; i < 10; i++) {
            // Each evaluation needs a fresh paid consultation, because sessions cannot be
            // evaluated twice.
            request("/iface/token/doctor/appraise", token, "uid", "doctor1", "num", "2", "sessionid",
                    consultation(token), "comment", "第" + i + "次");
        }
        UserEvaluationDetailsActivity page = open(UserEvaluationDetailsActivity.class,
                new Intent().putExtra("doctorID", "doctor1"));
        PullToRefreshListView pull = page.findViewById(R.id.evalution_details_list);
        ListView list = pull.getRefreshableView();
        // The first load shows 11 rows; pulling up adds one more, and that last row (index 11) is
        // this user's first evaluation, so the page runs newest first.
        waitFor(() -> list.getAdapter().getCount() == 11);
        pullUp(pull);
        waitFor(() -> list.getAdapter().getCount() == 12);
        View earliest = row(list.getAdapter(), 11);
        assertEquals("13800000013", text(earliest, R.id.user_name));
        assertEquals("满意", text(earliest, R.id.tag));
        assertEquals("很耐心", text(earliest, R.id.problem_description));
        // The relative time reads zero minutes because the evaluation was just made.
        assertEquals("0分钟前", text(earliest, R.id.answer_time));
    }

    @Test
    public void theExpertsOfAConsultationAreEvaluatedTogether() throws Exception {
        String token = signIn("13800000014", "secret1").getToken();
        // A consultation session names a family member and a mobile number and needs no order.
        String sessionid = request("/iface/token/message/create", token, "sessionType", "consultation",
                "familyId", member(token, "李奶奶"), "mobile", "13912345678", "content", "头晕两周");
        // The same two doctors are passed under both extras the screen reads.
        ArrayList<User> doctors = new ArrayList<>(Arrays.asList(user("doctor1"), user("doctor4")));
        Intent intent = new Intent().putExtra("doctors", doctors).putExtra("doctorInfos", doctors)
                .putExtra("sessionId", sessionid);
        ExpertEvaluationAcrivity evaluation = open(ExpertEvaluationAcrivity.class, intent);
        Adapter grid = ((AdapterView<?>) evaluation.findViewById(R.id.doctor_list)).getAdapter();
        // Grid rows follow the order of the doctors passed, so row 1 is doctor4.
        assertEquals("陈芳", text(row(grid, 1), R.id.doctor_name));

        ((LinearLayout) evaluation.findViewById(R.id.evalution_layout)).getChildAt(0).performClick();
        // Only a score is picked and no text is typed.
        evaluation.findViewById(R.id.commitBtn).performClick();
        waitFor(evaluation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(evaluation).getResultCode());
        for (String doctor : new String[]{"doctor1", "doctor4"}) {
            // Each doctor gets one appraisal, counted as low, stored with a default comment
            // because none was typed.
            assertEquals(1, user(doctor).getAppraiseCount());
            assertEquals(1, user(doctor).getLow());
            assertTrue(request("/iface/doctor/appraise/list", null, "doctorId", doctor).contains("该患者太忙了，什么都没有留下"));
        }
    }

    @Test
    public void answersListWithTheirDoctors() throws Exception {
        signIn("13800000015", "secret1");
        YourAnswerActivity answers = open(YourAnswerActivity.class, new Intent());
        Adapter questions = ((PullToRefreshListView) answers.findViewById(R.id.answer_list)).getRefreshableView().getAdapter();
        // The answers come from the backend's seeded data for this account: six questions, the
        // second with three doctors' answers.
        assertEquals(6, questions.getCount());
        View question = row(questions, 1);
        assertEquals("为儿子提问", text(question, R.id.forWho));
        Adapter doctors = ((AdapterView<?>) question.findViewById(R.id.doctor_answer)).getAdapter();
        assertEquals(3, doctors.getCount());
        assertEquals("李华", text(row(doctors, 2), R.id.doctor_name));

        // Gson reads this loosely written JSON (unquoted names, single quotes) because fromJson is
        // lenient.
        String detail = "{familyPeople: '女儿', questionContent: '皮疹发痒', picUrl: [], doctors: ["
                + "{doctorInfo: {name: '张明', doctorProfessional: '主任医师'}, answerContent: '先涂炉甘石', evaluationState: 'GOOD'},"
                + "{doctorInfo: {name: '陈芳', doctorProfessional: '主任医师'}, answerContent: '避免抓挠'}]}";
        MyInterrogationDetailsActivity details = open(MyInterrogationDetailsActivity.class,
                new Intent().putExtra("detail", gson.fromJson(detail, AlreadyAnswerInfo.class)));
        assertEquals("为女儿提问", text(details, R.id.forwho));
        Adapter answered = ((AdapterView<?>) details.findViewById(R.id.doctor_list)).getAdapter();
        View evaluated = row(answered, 0);
        // A doctor whose answer has an evaluationState hides the evaluation button and shows the
        // state instead.
        assertEquals(View.GONE, evaluated.findViewById(R.id.evaluation_Btn).getVisibility());
        assertEquals(View.VISIBLE, evaluated.findViewById(R.id.evaluation_state).getVisibility());
        View open = row(answered, 1);
        assertEquals("避免抓挠", text(open, R.id.answer_content));
        open.findViewById(R.id.evaluation_Btn).performClick();
        // The unevaluated answer's button starts the evaluation screen through the application
        // context, so it is seen on the application's shadow.
        assertEquals(EvaluationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAppointmentIsBookedOnADayTheDoctorWorks() throws Exception {
        String token = signIn("13800000016", "secret1").getToken();
        Intent intent = new Intent().putExtra("doctor",
                gson.fromJson(request("/iface/doctor/expand", null, "doctorId", "doctor1"), DoctorInfoModel.class));
        Activity book = open(OutpatientAppointmentActivity.class, intent);
        ViewGroup mornings = book.findViewById(R.id.am_row);
        // Cells of the morning row are shown or hidden by the doctor's schedule once it loads:
        // cell 2 and cell 10 are bookable here and cell 4 is not.
        waitFor(() -> mornings.getChildAt(2).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, mornings.getChildAt(4).getVisibility());
        assertEquals(View.VISIBLE, mornings.getChildAt(10).getVisibility());

        mornings.getChildAt(2).performClick();
        // The confirming button of the family members' ThemeDialog.
        int confirm = book.getResources().getIdentifier("right_tBtn", "id", book.getPackageName());
        ShadowDialog.getLatestDialog().findViewById(confirm).performClick();
        waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        // The booked slot lands on a Monday no earlier than today, as morning moment 1.
        JsonObject appointment = json(ConsultApi.appointments().get(0));
        LocalDate day = LocalDate.parse(appointment.get("bespokeTime").getAsString());
        assertEquals(DayOfWeek.MONDAY, day.getDayOfWeek());
        assertFalse(day.isBefore(LocalDate.now()));
        assertEquals(1, appointment.get("moment").getAsInt());
        // Booking the same slot again is refused.
        assertEquals("您已经预约了这个时段", request("/iface/token/work/offline/save", token, "doctorId", "doctor1",
                "bespokeTime", day.toString(), "moment", "1"));
        // Moment 2 on the same day is refused because the doctor does not work then.
        assertEquals("医生该时段不出诊", request("/iface/token/work/offline/save", token, "doctorId", "doctor1",
                "bespokeTime", day.toString(), "moment", "2"));
    }

    @Test
    public void refundAndDeleteChangeTheOrderOnTheServer() throws Exception {
        String token = signIn("13800000017", "secret1").getToken();
        String paid = order(token, "doctor1", true);
        String unpaid = order(token, "doctor3", false);
        // Newest first, so the paid order made first is at index 1.
        OrderinfoModel paidOrder = orders(token).get(1);
        assertEquals(paid, paidOrder.getOut_trade_no());

        RefundAskActivity refund = open(RefundAskActivity.class, new Intent().putExtra("model", paidOrder));
        LinearLayout reasons = refund.findViewById(R.id.list);
        reasons.getChildAt(4).performClick();
        refund.findViewById(R.id.commit).performClick();
        // Choosing only the fifth reason is not enough to submit; a toast asks for a reason.
        assertEquals("请输入退款原因", ShadowToast.getTextOfLatestToast());
        // The second reason goes through and is stored as the order's refundReason.
        reasons.getChildAt(1).performClick();
        refund.findViewById(R.id.commit).performClick();
        waitFor(refund::isFinishing);
        assertTrue(shadowOf(refund).getResultIntent().getBooleanExtra("refund", false));
        // A refund request sets the order's status to -2, after which the server refuses another
        // update of it.
        assertEquals(-2, json(OrderApi.order(paid)).get("status").getAsInt());
        assertEquals("等待回复时间长", json(OrderApi.order(paid)).get("refundReason").getAsString());
        assertEquals("订单当前状态不能这样操作", request("/iface/token/patient/orderupdate", token, "code", paid));

        // A bare activity is enough to host the dialog.
        Activity orders = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback hand back which order was deleted.
        String[] deleted = new String[1];
        DeleteOrderDialog delete = new DeleteOrderDialog(orders, token);
        delete.setCallback(new DeleteOrderDialog.Callback() {
            @Override
            public void success(String code) {
                deleted[0] = code;
            }

            @Override
            public void failure() {
                deleted[0] = "failure";
            }
        });
        delete.buildDialog(unpaid);
        // In this dialog the left button confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.left_Btn).performClick();
        waitFor(() -> deleted[0] != null);
        assertEquals(unpaid, deleted[0]);
        // Only the paid order is left after the unpaid one is deleted.
        assertEquals(Arrays.asList(paid), Arrays.asList(orders(token).get(0).getOut_trade_no()));
        assertEquals(1, orders(token).size());
    }

    @Test
    public void orderRowsOfferWhatTheirStateAllows() throws Exception {
        String token = signIn("13800000018", "secret1").getToken();
        String refunding = order(token, "doctor1", true);
        // Asking for a refund with a reason moves this paid order into the refunding state.
        request("/iface/token/pay/weixin/deleteOrder", token, "code", refunding, "des", "不想问了");
        order(token, "doctor2", true);
        order(token, "doctor3", false);
        List<String> asked = new ArrayList<>();
        // The adapter gets the orders newest first: the unpaid one, the paid one, then the
        // refunding one.
        MyOrderAdapter adapter = new MyOrderAdapter(orders(token), app);
        adapter.setCallback(new MyOrderAdapter.ClickCallback() {
            public void deleteOrder(OrderinfoModel order) {
                asked.add("delete " + order.getDoctorName());
            }

            public void intentToRefund(OrderinfoModel order) {
                asked.add("refund " + order.getDoctorName());
            }

            public void intentToCreate(OrderinfoModel order) {
                asked.add("ask " + order.getDoctorName());
            }

            public void intentToTalk(OrderinfoModel order) {
                asked.add("talk " + order.getDoctorName());
            }

            public void intentTopay(OrderinfoModel order) {
                asked.add("pay " + order.getDoctorName());
            }
        });
        List<String> rows = new ArrayList<>();
        // For each row, the title and state are listed, then each visible button's label, and the
        // button is clicked so its callback is recorded.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = row(adapter, i);
            rows.add(text(row, R.id.orderTitle) + " " + text(row, R.id.orderState));
            for (int button : new int[]{R.id.btn1, R.id.btn2, R.id.btn3}) {
                if (row.findViewById(button).getVisibility() == View.VISIBLE) {
                    rows.add(text(row, button));
                    row.findViewById(button).performClick();
                }
            }
        }
        // An unpaid order offers pay and delete, a paid one offers refund and ask, and a refunding
        // one only shows a refunding label.
        assertEquals(Arrays.asList("向王强主治医师的问诊 付款状态:未支付", "去付款", "删除订单",
                "向李静副主任医师的问诊 付款状态:支付成功", "申请退款", "去问诊",
                "向张明主任医师的问诊 付款状态:申请退款", "退款中"), rows);
        // The refunding row's label calls no callback, so four actions are recorded from three
        // rows.
        assertEquals(Arrays.asList("pay 王强", "delete 王强", "refund 李静", "ask 李静"), asked);
    }

    @Test
    public void payingShowsThePaymentStepAndLeavesTheOrderUnpaid() throws Exception {
        String token = signIn("13800000019", "secret1").getToken();
        OrderinfoModel consultation = new OrderinfoModel();
        consultation.setDoctorId("doctor2");
        consultation.setType(1);
        // The dialog works from the order model stored on the application rather than from
        // arguments.
        app.setOrderinfoModel(consultation);
        Activity payScreen = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> told = new ArrayList<>();
        payScreen.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "bool" extra reads as true, so only an explicit false counts as a
                // failed payment.
                told.add(intent.getBooleanExtra("bool", true));
            }
        }, new IntentFilter("com.edao.pay"), Context.RECEIVER_NOT_EXPORTED);

        // Creating the dialog places the order on the server in the background and shows the
        // payment step once it is ready.
        new WXPayDialog(payScreen).create();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog step = ShadowDialog.getLatestDialog();
        // Afterwards the application's order model carries the server's out_trade_no and
        // prepay_id.
        OrderinfoModel made = app.getOrderinfoModel();
        // The consultation with doctor2 costs 30.0 here.
        assertEquals("30.0元", ((TextView) step.findViewById(R.id.wx_pay_cost)).getText().toString());
        assertEquals(json(OrderApi.order(made.getOut_trade_no())).get("prepay_id").getAsString(), made.getPrepay_id());

        // Confirming goes to WeChat payment, which does not complete under test, so the app
        // broadcasts false.
        step.findViewById(R.id.wx_pay_confirm).performClick();
        waitFor(() -> !told.isEmpty());
        assertEquals(Arrays.asList(false), told);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // The failed payment leaves the app's paySuccess flag false.
        assertFalse(app.paySuccess);
        // The order stays at status 1 on the server.
        assertEquals(1, json(OrderApi.order(made.getOut_trade_no())).get("status").getAsInt());
        // Checking the payment status by prepay_id reports the order unpaid.
        assertEquals("订单未支付", request("/iface/token/patient/paystatus", token, "code", made.getPrepay_id()));
    }
}
