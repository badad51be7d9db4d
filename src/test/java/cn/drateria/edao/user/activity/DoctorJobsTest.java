/*
 * Drives the app's screens under Robolectric against the test backend: each test signs in, seeds
 * server state through request, OrderApi or ConsultApi, builds a main screen, clicks through views
 * and then checks rendered rows or the server's records. Every click that starts a screen is
 * followed by next(), which builds that screen from the intent it was started with, so screens are
 * reached in the order a user would reach them. Loads are asynchronous, so assertions on lists and
 * labels sit inside waitFor until the data arrives. Pull-to-refresh lists are read from position
 * 1, and their expected counts are one more than the number of entries. Shared state lives in the
 * application object (its order and family-doctor models) and in the "capture.picture" system
 * property, which the scanning test sets and clears.
 */
package cn.drateria.edao.user.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import backend.ConsultApi;
import backend.OrderApi;
import cn.drateria.edao.user.BackendTest;
import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.entity.AlreadyAnswerInfo;
import cn.drateria.edao.user.entity.DoctorInfoModel;
import cn.drateria.edao.user.entity.Familymodel;
import cn.drateria.edao.user.view.EmptyView;
import zxing.activity.CaptureActivity;

/** Doctors, the family doctor, expert help, questions and orders, each reached from the main screen. */
public class DoctorJobsTest extends BackendTest {

    /** Opens the screen that the screen started last, with the intent it was started with. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the screen's queue and gives null if
        // nothing was started, so the click must start its screen synchronously before this call,
        // and each started screen can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is loaded by the name in the intent's component, and the same intent is passed
        // so its extras reach onCreate. setup() runs the lifecycle up to a visible, resumed
        // screen. The cast is unchecked, so a wrong T fails only at the caller's assignment.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The main screen, as logging in opens it. */
    private static MainActivity mainScreen() {
        // Each call builds a new instance, so a test that needs a tab to load again from the
        // server calls this again rather than reusing an older screen.
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    /** An order of a question to the doctor, which WeChat has told the server was paid. */
    private static String paidOrder(String token, String doctorId) throws Exception {
        // The pay request's text is parsed as JSON only to take out_trade_no; no other field of
        // the response is used.
        String code = new JSONObject(request("/iface/token/weixin/pay", token, "doctorId", doctorId, "type", "1"))
                .getString("out_trade_no");
        // Marks the order paid on the server; an order left unpaid is refused when a question is
        // created with it, as the unpaid-price test checks.
        OrderApi.paid(code);
        return code;
    }

    /** A paid question to the doctor; gives its session id. */
    private static String paidQuestion(String token, String doctorId, String content) throws Exception {
        // The order is created and paid while the arguments are evaluated, before message/create
        // is sent. The raw response text is returned unchanged and used by callers as the session
        // id.
        return request("/iface/token/message/create", token, "sessionType", "proficient", "doctorId", doctorId,
                "orderCode", paidOrder(token, doctorId), "content", content);
    }

    /** Finding a doctor from the main screen, once the doctors list. */
    private static SelectDoctorMainActivity findDoctor(MainActivity main) throws Exception {
        // The doctor-finding button starts the selection screen, which is then followed with
        // next().
        main.findViewById(R.id.find_doctor).performClick();
        SelectDoctorMainActivity find = next(main);
        ListView list = ((PullToRefreshListView) find.findViewById(R.id.doctor_list)).getRefreshableView();
        // Five rows is position 0 plus four doctors, the same four names that the satisfaction
        // searches return in the search test.
        waitFor(() -> list.getAdapter().getCount() == 5);
        return find;
    }

    /**
     * Renders a fresh row with no recycled view. The LinearLayout parent only supplies layout
     * parameters and the row is never attached, so calling this again inside waitFor re-renders
     * from the adapter's current data.
     */
    private static View row(Adapter adapter, int position) {
        return adapter.getView(position, null, new LinearLayout(RuntimeEnvironment.getApplication()));
    }

    /**
     * Throws if the id is missing or not a TextView, which inside waitFor surfaces as a failing
     * condition.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void aDoctorFoundByDepartmentShowsThePageFromTheServer() throws Exception {
        // Another patient is related to 李静, asked her a paid question and rated her answer good.
        String other = signIn("13800000100", "secret1").getToken();
        // Relating this patient to the doctor, asking one paid question and rating it give the
        // counts that the second user sees on her page.
        request("/iface/token/user/relation/save", other, "doctorId", "doctor2");
        String asked = paidQuestion(other, "doctor2", "产后腰痛");
        // One rating with num 3 is what later shows as satisfaction 100, with one patient and one
        // consultation.
        request("/iface/token/doctor/appraise", other, "uid", "doctor2", "num", "3", "sessionid", asked, "comment", "很专业");

        // A second user signs in, so the doctor's figures come from the other patient's activity
        // alone.
        signIn("13800000101", "secret1");
        MainActivity main = mainScreen();
        SelectDoctorMainActivity find = findDoctor(main);
        ListView list = ((PullToRefreshListView) find.findViewById(R.id.doctor_list)).getRefreshableView();
        find.findViewById(R.id.doctor_class).performClick();
        // The department menu is a popup window rather than a dialog, so it is reached through the
        // application shadow's latest popup.
        ListView departments = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_listview);
        assertEquals("妇产科", text(row(departments.getAdapter(), 1), R.id.name));
        // Position 1 is the department checked just above. Choosing it reloads the doctor list,
        // which then holds position 0 plus the one matching doctor.
        departments.performItemClick(null, 1, 0);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("李静", text(row(list.getAdapter(), 1), R.id.doctor_name));
        // performItemClick with a null view only fires the item listener, which is enough to start
        // the doctor's page.
        list.performItemClick(null, 1, 0);
        DoctorMainActivity page = next(find);
        View shown = page.getWindow().getDecorView();
        waitFor(() -> text(shown, R.id.evalution_num).equals("满意度：100") && text(shown, R.id.patient_num).equals("患者：1")
                && text(shown, R.id.interrogation_num).equals("问诊：1") && text(shown, R.id.hospital).equals("市妇幼保健院"));
        ListView newest = page.findViewById(R.id.doctor_consult_list);
        ListView evaluations = page.findViewById(R.id.doctor_comment_list);
        // Both lists on the page fill from separate responses, so the wait covers the latest
        // questions and the evaluations together.
        waitFor(() -> newest.getAdapter().getCount() == 1 && evaluations.getAdapter().getCount() == 1);
        assertEquals("产后腰痛", text(row(newest.getAdapter(), 0), R.id.problem_description));
        assertEquals("很专业", text(row(evaluations.getAdapter(), 0), R.id.problem_description));

        // Collected, she is on the doctors' page of my favourites; uncollected, she is gone.
        page.findViewById(R.id.commitBtn).performClick();
        // The collect button toggles, and its label is read back to know the server answered
        // before the favourites are opened.
        waitFor(() -> text(shown, R.id.commitBtn).equals("已收藏"));
        // favourites() opens a new personal centre from the same main screen, so each check reads
        // the favourites list as freshly loaded.
        assertEquals(Arrays.asList("李静"), favourites(main, 1));
        page.findViewById(R.id.commitBtn).performClick();
        waitFor(() -> text(shown, R.id.commitBtn).equals("收藏"));
        assertEquals(Arrays.asList(), favourites(main, 0));
    }

    /** The personal centre's entry opened from the main screen. */
    private static <T extends Activity> T fromCentre(MainActivity main, int entry) throws Exception {
        // Each call opens a new personal centre, so entries can be reached repeatedly from one
        // main screen.
        main.findViewById(R.id.own).performClick();
        PersonalCenterMainActivity centre = next(main);
        centre.findViewById(entry).performClick();
        return next(centre);
    }

    /** My orders, once they list that many orders. */
    private static ListView orders(MainActivity main, int count) throws Exception {
        MyOrderActivity orders = fromCentre(main, R.id.center_order);
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // count + 1 because the list's position 0 is not an order entry.
        waitFor(() -> list.getAdapter().getCount() == count + 1);
        return list;
    }

    @Test
    public void aDoctorsPriceComesFromTheServerAndTheOrderStaysUnpaid() throws Exception {
        String token = signIn("13800000102", "secret1").getToken();
        MainActivity main = mainScreen();
        SelectDoctorMainActivity find = findDoctor(main);
        ListView list = ((PullToRefreshListView) find.findViewById(R.id.doctor_list)).getRefreshableView();
        list.performItemClick(null, 1, 0);
        DoctorMainActivity page = next(find);
        // The hospital label is filled by a load, so waiting for it shows the doctor's details
        // arrived before the consultation dialog is opened.
        waitFor(() -> text(page.getWindow().getDecorView(), R.id.hospital).equals("市第一人民医院"));
        page.findViewById(R.id.consultation).performClick();
        Dialog kinds = ShadowDialog.getLatestDialog();
        // The price label is filled from the server after the dialog shows, hence the wait rather
        // than a direct read.
        waitFor(() -> text(kinds.getWindow().getDecorView(), R.id.picture_consultation_cost).equals("20.0元"));
        kinds.findViewById(R.id.picture_consultation_btn).performClick();
        SelectPayMethodActivity pay = next(page);
        // The pay screen's title is built from the doctor's name and title carried into it.
        assertEquals("向张明主任医师的咨询", text(pay.getWindow().getDecorView(), R.id.pay_title));
        pay.findViewById(R.id.toPay).performClick();
        // Waits for a dialog other than the consultation kinds dialog, which stays the latest one
        // until the pay dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != kinds && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_pay_confirm).performClick();
        // Nothing marks this order paid on the server, so confirming the payment ends with the
        // unfinished-payment toast.
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));

        View order = row(orders(main, 1).getAdapter(), 1);
        assertEquals("向张明主任医师的问诊", text(order, R.id.orderTitle));
        assertEquals("付款状态:未支付", text(order, R.id.orderState));
        // The order code stored in the application's order model by the pay flow is refused for
        // asking a question while unpaid.
        assertEquals("该订单不能用于问诊", request("/iface/token/message/create", token, "sessionType", "proficient",
                "doctorId", "doctor1", "orderCode", ((MainApplication) RuntimeEnvironment.getApplication())
                        .getOrderinfoModel().getOut_trade_no(), "content", "咳嗽"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPaidOrderAsksTheDoctorForAMemberWithPhotosAndVoice() throws Exception {
        String token = signIn("13800000103", "secret1").getToken();
        // The response of family/add is the new member's id, later compared with the session's
        // familyId.
        String member = request("/iface/token/user/family/add", token, "name", "小宝", "type", "infant", "birthday", "2024-01-02");
        String code = paidOrder(token, "doctor1");
        MainActivity main = mainScreen();
        View order = row(orders(main, 1).getAdapter(), 1);
        assertEquals("去问诊", text(order, R.id.btn2));
        order.findViewById(R.id.btn2).performClick();
        // The row was inflated by the orders screen's adapter with that screen as its context, so
        // casting its context gives the screen that started the question screen.
        LunchQuestionActivity ask = next((Activity) order.getContext());
        assertEquals("找医生咨询", text(ask.getWindow().getDecorView(), R.id.title));

        ask.findViewById(R.id.select_family_member).performClick();
        // Peeking keeps the intent queued, so next(ask) can still follow it while the intent is
        // kept to hand back the result.
        Intent toMembers = shadowOf(ask).peekNextStartedActivity();
        SelectFamilyPeopleAcivity members = next(ask);
        ListView memberList = members.findViewById(R.id.family_list);
        waitFor(() -> memberList.getAdapter().getCount() == 1);
        row(memberList.getAdapter(), 0).performClick();
        // The member screen's result is fed into the question screen by hand, since separately
        // built screens don't pass results to each other here.
        shadowOf(ask).receiveResult(toMembers, Activity.RESULT_OK, shadowOf(members).getResultIntent());
        ConsultJobsTest.addPhoto(ask, Color.RED);
        // images is a private field of the question screen, read by reflection to know the photo
        // was added.
        waitFor(() -> ReflectionHelpers.<List<?>>getField(ask, "images").size() == 1);
        // Switching to voice input means the question goes out as a voice message rather than
        // text.
        ask.findViewById(R.id.radio_input_btn).performClick();
        ConsultJobsTest.record(ask.findViewById(R.id.recode_layout), "fever since monday");
        ask.findViewById(R.id.commitBtn).performClick();
        // The shown dialog marks that the commit finished, after which the server records are read
        // directly.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The order record gives the session it was used for, and the session gives the member and
        // the message types.
        JsonObject asked = JsonParser.parseString(OrderApi.order(code)).getAsJsonObject();
        JsonObject session = JsonParser.parseString(ConsultApi.session(asked.get("sessionid").getAsString())).getAsJsonObject();
        assertEquals(member, session.get("familyId").getAsString());
        // Voice comes before the photo in the session's first messages, as types() lists them in
        // order.
        assertEquals("[sound, img]", types(session));

        // The consultation history tab of the main screen lists it with the doctor who answers.
        main = mainScreen();
        // The new main screen loads its consultation history tab afresh.
        ListView history = ((PullToRefreshListView) main.findViewById(R.id.question_list)).getRefreshableView();
        // The doctor's name comes with another request.
        waitFor(() -> history.getAdapter().getCount() == 2 && text(row(history.getAdapter(), 1), R.id.doctor_name).equals("张明"));
        assertEquals("语音提问", text(row(history.getAdapter(), 1), R.id.problem_description));
    }

    @Test
    public void aQuickQuestionIsSentAndItsNoticeSaysSo() throws Exception {
        String user = signIn("13800000110", "secret1").getUuid();
        MainActivity main = mainScreen();
        main.findViewById(R.id.fast_diagnosis).performClick();
        LunchQuestionActivity ask = next(main);
        // Sets the description text directly, with no key events.
        type(ask, R.id.input_describe, "孩子咳嗽");
        // Of two pictures, the one deleted is left out and the other is sent.
        List<Map<?, ?>> images = ReflectionHelpers.getField(ask, "images");
        ConsultJobsTest.addPhoto(ask, Color.RED);
        waitFor(() -> images.size() == 1);
        // The first value of the first image's map is what the screen keeps for the red photo,
        // compared later with the image content sent.
        Object red = images.get(0).values().iterator().next();
        ConsultJobsTest.addPhoto(ask, Color.BLUE);
        waitFor(() -> images.size() == 2);
        LinearLayout pictures = ask.findViewById(R.id.input_scroll_layout);
        // The last child of the pictures layout is the most recently added photo, so the blue one
        // is the one deleted.
        pictures.getChildAt(pictures.getChildCount() - 1).findViewById(R.id.illness_delete).performClick();
        ask.findViewById(R.id.commitBtn).performClick();
        // Waits for the server to hold the session and for the success dialog to show, since
        // either may come first.
        waitFor(() -> ConsultApi.sessions(user).size() == 1 && ShadowDialog.getLatestDialog().findViewById(R.id.success) != null);
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("提交成功 您的问题已发送给医生", text(notice, R.id.success) + " " + text(notice, R.id.frist_notice));
        JsonObject session = JsonParser.parseString(ConsultApi.sessions(user).get(0)).getAsJsonObject();
        assertEquals("shortcut", session.get("sessionType").getAsString());
        // initMessage holds the text first and the remaining image second, whose content must be
        // the red photo's value.
        assertEquals("[txt, img] " + red, types(session) + " " + session.getAsJsonArray("initMessage").get(1).getAsJsonObject().get("content").getAsString());
    }

    /**
     * Sets the field directly, so no text-change behaviour beyond setText is exercised.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The family tab of a new main screen, once it shows the family doctor. */
    private static String familyDoctor() {
        MainActivity main = mainScreen();
        // Switching tabs posts work to the main looper, which idle() runs before the wait starts.
        main.findViewById(R.id.click_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> main.findViewById(R.id.family_doctor_layout).getVisibility() == View.VISIBLE);
        // The name is read from the family doctor layout once it shows, whether the doctor came
        // from the application's cache or from the server.
        return text(main.findViewById(R.id.family_doctor_layout), R.id.doctor_name);
    }

    @Test
    public void aFamilyDoctorIsSignedWithTheServiceAgreement() throws Exception {
        String token = signIn("13800000104", "secret1").getToken();
        MainActivity main = mainScreen();
        main.findViewById(R.id.click_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A user with no family doctor sees the add layout on the family tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.family_doctor_add).getVisibility());
        main.findViewById(R.id.service_notice_btn).performClick();
        SignFamilyDoctorActivity services = next(main);
        services.findViewById(R.id.sign_btn).performClick();
        SelectFamilyDoctorActivity choose = next(services);
        ListView list = ((PullToRefreshListView) choose.findViewById(R.id.family_doctor_list)).getRefreshableView();
        // doctors() waits for two entries, so the signing list must have finished loading.
        assertEquals(Arrays.asList("张明", "王强"), doctors(list, 2));
        // Position 2 is the second doctor listed, whose own sign button opens the form.
        row(list.getAdapter(), 2).findViewById(R.id.sign_btn).performClick();
        SignFamilyMsgActivity form = next(choose);
        waitFor(() -> text(form.getWindow().getDecorView(), R.id.doctor_phone).equals("13900000003"));
        assertEquals("地址:示例省示例市解放路36号", text(form.getWindow().getDecorView(), R.id.hospital_address));
        form.findViewById(R.id.notice_content).performClick();
        assertEquals(ServiceAgreementActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // The agreement box starts ticked, so this first click unticks it and the commit below is
        // refused with the read-the-agreement toast.
        form.findViewById(R.id.check).performClick();
        form.findViewById(R.id.commit).performClick();
        assertEquals("请阅读服务协议", ShadowToast.getTextOfLatestToast());
        // A second click ticks the box again, allowing the filled form to be committed.
        form.findViewById(R.id.check).performClick();
        type(form, R.id.name, "刘洋");
        type(form, R.id.card, "11010119900307123X");
        type(form, R.id.phone, "13912345678");
        type(form, R.id.address, "示例市幸福路2号");
        form.findViewById(R.id.commit).performClick();
        // Committing returns to the main screen once the server accepts the signing.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("王强", familyDoctor());
        // The server records the doctor chosen at position 2 as this user's family doctor.
        assertEquals("doctor3", new JSONObject(request("/iface/token/user/myfamilyDoctor", token)).getString("uid"));

        // Logged in again (logging out forgets the family doctor), the tab has it from the server.
        ((MainApplication) RuntimeEnvironment.getApplication()).setFamilydoctor(new DoctorInfoModel());
        // The cached family doctor is replaced by an empty model above, so this name can only have
        // come from the server.
        assertEquals("王强", familyDoctor());
        // The doctor listed first in the search test doesn't offer family doctor service, so
        // signing with that doctor is refused.
        assertEquals("该医生不提供家庭医生服务", request("/iface/token/user/relation/save", token, "doctorId", "doctor2",
                "familyDoctor", "YES", "realName", "刘洋", "pid", "11010119900307123X", "address", "幸福路", "linkPhone", "13912345678"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningADoctorsCodeOnTheMainScreenAddsTheDoctor() throws Exception {
        signIn("13800000105", "secret1");
        // Encodes the doctor's id as a 240 by 240 QR code.
        BitMatrix code = new QRCodeWriter().encode("doctor4", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                // A set module becomes a black pixel and every other pixel white, giving a plain
                // two-colour image for decoding.
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("doctor4", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the stored image.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set only around the scan; the finally block clears it even when an assertion fails, so
        // later tests don't see it.
        System.setProperty("capture.picture", file.getPath());
        try {
            MainActivity main = mainScreen();
            main.findViewById(R.id.ecode).performClick();
            // Peeking for result keeps the intent queued, so next(main) still builds the capture
            // screen while the intent is kept for receiveResult.
            Intent scan = shadowOf(main).peekNextStartedActivityForResult().intent;
            CaptureActivity camera = next(main);
            // Hands the capture screen's result code and intent back into the main screen, as a
            // finished scan would.
            shadowOf(main).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
            waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
            MyDoctorActivity mine = fromCentre(main, R.id.center_doctor);
            // The scanned doctor now appears as the only entry of my doctors.
            assertEquals(Arrays.asList("陈芳"), doctors(((PullToRefreshListView) mine.findViewById(R.id.doctor_list)).getRefreshableView(), 1));
        } finally {
            System.clearProperty("capture.picture");
        }
    }

    @Test
    public void expertHelpShowsTheExpertsAndAnAgreedPlanStartsTheConsultation() throws Exception {
        String token = signIn("13800000106", "secret1").getToken();
        String member = request("/iface/token/user/family/add", token, "name", "李奶奶", "type", "oldpeople", "birthday", "1950-03-04");
        String asked = request("/iface/token/message/create", token, "sessionType", "consultation", "familyId", member,
                "mobile", "13912345678", "content", "头晕两周");
        // Creates a plan for the question on the server; its response is the plan id, used later
        // to reply to it a second time.
        String plan = ConsultApi.plan(asked, "2", "", "2025-07-01 09:00", "500元", "doctor1", "doctor4");

        MainActivity main = mainScreen();
        main.findViewById(R.id.click_3).performClick();
        // The expert tab's content is posted work, run here before the wait for the top experts.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup top = main.findViewById(R.id.viewFlow);
        waitFor(() -> top.getChildCount() > 0);
        // The first top expert's view is clicked to open the full expert list.
        assertEquals("张明", text(top.getChildAt(0), R.id.doctor_name));
        top.getChildAt(0).performClick();
        ExpertDoctorActivty experts = next(main);
        ListView list = experts.findViewById(R.id.expert_doctor_list);
        // Three rows is position 0 plus two experts; row 2 is the second expert.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("内分泌科专家", text(row(list.getAdapter(), 2), R.id.tag));
        list.performItemClick(null, 2, 0);
        DoctorMainActivity page = next(experts);
        waitFor(() -> text(page.getWindow().getDecorView(), R.id.doctor_name).equals("陈芳"));

        // My help lists the question; its plan waits for me, and agreeing to it starts the consultation.
        main.findViewById(R.id.success_case).performClick();
        MyHelpMainActivity help = next(main);
        ListView questions = ((PullToRefreshListView) help.findViewById(R.id.my_help_list)).getRefreshableView();
        // Two rows is position 0 plus the one help question created above.
        waitFor(() -> questions.getAdapter().getCount() == 2);
        questions.performItemClick(null, 1, 0);
        MyHelpDetailActivity detail = next(help);
        View shown = detail.getWindow().getDecorView();
        // The for-whom label names the member given as familyId when the question was created.
        waitFor(() -> text(shown, R.id.for_who).equals("为李奶奶提问"));
        assertEquals("头晕两周", text(shown, R.id.problem_description));
        assertEquals("方案确认中", text(shown, R.id.notice_content));
        // A plan that waits for the user turns the pay button into a plan confirmation button.
        assertEquals("确认方案", text(shown, R.id.pay_btn));
        detail.findViewById(R.id.pay_btn).performClick();
        ConsultationPlanActivity consider = next(detail);
        waitFor(() -> text(consider.getWindow().getDecorView(), R.id.consultation_way).equals("线上会诊"));
        assertEquals("500元", text(consider.getWindow().getDecorView(), R.id.consultation_cost));
        consider.findViewById(R.id.agree).performClick();
        // The dialog's button id is looked up by name at run time rather than through R.
        int ok = consider.getResources().getIdentifier("single_btn", "id", consider.getPackageName());
        ShadowDialog.getLatestDialog().findViewById(ok).performClick();
        // Agreeing moves the session to consultation_talking on the server, which the test polls
        // for.
        waitFor(() -> JsonParser.parseString(ConsultApi.session(asked)).getAsJsonObject().get("status").getAsString()
                .equals("consultation_talking"));
        assertEquals(MyHelpMainActivity.class.getName(), shadowOf(consider).getNextStartedActivity().getComponent().getClassName());
        // The plan has been answered, so a second reply to it is refused.
        assertEquals("该方案已答复", request("/iface/token/consultation/status", token, "uuid", plan, "sessionid", asked,
                "status", "NO"));
    }

    @Test
    public void myConsultationsListTheQuestionsAndSuccessCasesOpen() throws Exception {
        String token = signIn("13800000107", "secret1").getToken();
        // A quick question has no doctor, so its row hides the single-doctor part.
        request("/iface/token/message/create", token, "sessionType", "shortcut", "content", "嗓子疼");
        String asked = paidQuestion(token, "doctor3", "血压偏高");
        MainActivity main = mainScreen();
        MyInterrogationActivity mine = fromCentre(main, R.id.center_diagnose);
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.my_interrogation_list)).getRefreshableView();
        List<String> rows = new ArrayList<>();
        // A question joins the list once its doctor's details have come, so the quick one may come first.
        waitFor(() -> {
            // rows is rebuilt on each try, so it always matches the list as last rendered.
            rows.clear();
            for (int i = 1; i < list.getAdapter().getCount(); i++) {
                View question = row(list.getAdapter(), i);
                // A row names its doctor only when the single-doctor view is visible, otherwise
                // "-" stands for no doctor.
                rows.add(text(question, R.id.problem_description) + " " + (question.findViewById(R.id.single_doctor)
                        .getVisibility() == View.VISIBLE ? text(question, R.id.doctor_name) : "-"));
            }
            // Compared as sets because the two questions can arrive in either order.
            return new HashSet<>(rows).equals(new HashSet<>(Arrays.asList("血压偏高 王强", "嗓子疼 -")));
        });
        // indexOf gives the place in rows, which starts at list position 1, hence the + 1.
        list.performItemClick(null, rows.indexOf("血压偏高 王强") + 1, 0);
        // Clicking a question starts its detail screen with the session id as the sessionId extra.
        assertEquals(asked, shadowOf(mine).getNextStartedActivity().getStringExtra("sessionId"));

        // Success cases offer asking for help; an answer's details show the question.
        SuccessCaseActivity cases = Robolectric.buildActivity(SuccessCaseActivity.class, new Intent()).setup().get();
        // The help button starts the help screen, whose intent is checked and then used to build
        // it.
        cases.findViewById(R.id.help_btn).performClick();
        Intent help = shadowOf(cases).getNextStartedActivity();
        assertEquals(LunchHelpActivity.class.getName(), help.getComponent().getClassName());
        // The member chosen to ask for shows on the help screen.
        LunchHelpActivity ask = Robolectric.buildActivity(LunchHelpActivity.class, help).setup().get();
        ask.findViewById(R.id.select_family_member).performClick();
        Familymodel member = new Familymodel();
        member.setPortrait("portrait/grandma.jpg");
        // The member picker's result is replaced by a hand-made member with only a portrait path
        // set.
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("people", member));
        // The header's tag holds the relative portrait path joined to the media host.
        assertEquals("http://media.example/portrait/grandma.jpg", ask.findViewById(R.id.family_header).getTag());
        AlreadyAnswerInfo answer = new AlreadyAnswerInfo();
        answer.setUserName("雄霸");
        answer.setQuestionContent("孩子夜里咳嗽");
        // The answer travels to the details screen as an intent extra, as the answers list would
        // send it.
        AnswerDetailsActivity details = Robolectric.buildActivity(AnswerDetailsActivity.class,
                new Intent().putExtra("answer", answer)).setup().get();
        assertEquals("孩子夜里咳嗽", text(details.getWindow().getDecorView(), R.id.problem_description));
        GridView doctors = details.findViewById(R.id.participate_in_doctor_list);
        assertEquals("石成金", text(doctors.getAdapter().getView(0, null, doctors), R.id.doctor_name));
    }

    /** The names of the doctors that /iface/doctor/find lists for the form. */
    private static List<String> found(String... form) throws Exception {
        List<String> names = new ArrayList<>();
        // Searches without a token, so the result is what any visitor sees; form holds alternating
        // field names and values.
        JSONArray result = new JSONObject(request("/iface/doctor/find", null, form)).getJSONArray("result");
        for (int i = 0; i < result.length(); i++) {
            // Names are kept in the server's order, which the search assertions depend on.
            names.add(result.getJSONObject(i).getString("nickName"));
        }
        return names;
    }

    @Test
    public void doctorsAreFoundByCrowdAndSatisfactionAndAUserHasOneFamilyDoctor() throws Exception {
        String token = signIn("13800000108", "secret1").getToken();
        // One rating with num 1 for the fourth doctor feeds the satisfaction orderings checked
        // below.
        request("/iface/token/doctor/appraise", token, "uid", "doctor4", "num", "1", "sessionid",
                paidQuestion(token, "doctor4", "血糖高"), "comment", "太慢");
        assertEquals(Arrays.asList("李静", "陈芳"), found("crowd", "gravida"));
        // With high set to 1 the rated doctor comes first; with 0 the same four come in a
        // different order.
        assertEquals(Arrays.asList("陈芳", "张明", "李静", "王强"), found("high", "1"));
        assertEquals(Arrays.asList("张明", "李静", "王强", "陈芳"), found("high", "0"));
        assertEquals(Arrays.asList("王强"), found("familyDoctor", "family", "crowd", "oldpeople"));

        String[] form = {"familyDoctor", "YES", "realName", "刘洋", "pid", "11010119900307123X", "address", "幸福路",
                "linkPhone", "13912345678"};
        for (String doctor : new String[]{"doctor1", "doctor3"}) {
            // Each request's form is the doctorId pair followed by the shared signing fields.
            List<String> signing = new ArrayList<>(Arrays.asList("doctorId", doctor));
            signing.addAll(Arrays.asList(form));
            // The two signings happen in turn; the later one is what myfamilyDoctor returns below.
            request("/iface/token/user/relation/save", token, signing.toArray(new String[0]));
        }
        assertEquals("doctor3", new JSONObject(request("/iface/token/user/myfamilyDoctor", token)).getString("uid"));
        // Both signed doctors stay related to the user, so my doctors counts two while only one is
        // the family doctor.
        assertEquals(2, new JSONObject(request("/iface/token/my/doctor/list", token)).getInt("total"));

        request("/iface/token/user/collect", token, "doctorId", "doctor1");
        // Collecting the same doctor twice is refused with an already-collected message.
        assertEquals("已收藏该医生", request("/iface/token/user/collect", token, "doctorId", "doctor1"));
        // Removing a doctor that was never collected is refused.
        assertEquals("没有收藏该医生", request("/iface/token/user/collect/del", token, "doctorId", "doctor2"));
        // A token the server doesn't know gets the login-expired message.
        assertEquals("登录已失效，请重新登录", request("/iface/token/user/collect", "nobody", "doctorId", "doctor1"));
    }

    /**
     * Lists the type of each first message of a session in order; List.toString gives the "[a, b]"
     * form the tests compare against.
     */
    private static String types(JsonObject session) {
        List<String> types = new ArrayList<>();
        for (JsonElement message : session.getAsJsonArray("initMessage")) {
            types.add(message.getAsJsonObject().get("type").getAsString());
        }
        return types.toString();
    }

    /** The names of the doctors that a list shows once it holds that many, or once it says it has none. */
    private static List<String> doctors(ListView list, int count) {
        // When no entries are expected, the count alone can't tell a finished load from one still
        // running, so it also waits until the empty view's title no longer starts with the loading
        // prefix.
        waitFor(() -> list.getAdapter().getCount() == count + 1 && (count > 0
                || !((EmptyView) list.getEmptyView()).getTitleText().getText().toString().startsWith("正在")));
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Entries start at position 1, so positions 1 to count are read.
            names.add(text(row(list.getAdapter(), i), R.id.doctor_name));
        }
        return names;
    }

    /** The doctors that my favourites list, reached from the main screen through the personal centre. */
    private static List<String> favourites(MainActivity main, int count) throws Exception {
        // Each call opens a new personal centre from the main screen, so favourites are freshly
        // loaded every time.
        main.findViewById(R.id.own).performClick();
        PersonalCenterMainActivity centre = next(main);
        centre.findViewById(R.id.center_heart).performClick();
        MyHeartActivity heart = next(centre);
        ((ViewPager) heart.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page 2 of the pager is the doctors' page; idle() lets the page switch and its load start
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return doctors(((PullToRefreshListView) heart.findViewById(R.id.doctor_list)).getRefreshableView(), count);
    }
}
