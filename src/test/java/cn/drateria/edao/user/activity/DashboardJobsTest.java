/*
 * Drives the app's screens under Robolectric against the server that the BackendTest helpers
 * reach. Each test seeds server data with requests, builds a main screen, clicks through to a
 * target screen and checks its texts, the intents it starts, its alarms and notifications, and
 * what the server then holds. follow chains the screens: it takes the intent the current screen
 * started last, checks its target class, parcels it and builds that screen, so each screen reads a
 * copy. The family dashboards read the database that referenceData copies in, so those tests call
 * it first. Each test signs in with its own phone number, so no two tests share server records.
 */
package cn.drateria.edao.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.imageCrop.CropImageActivity;
import com.sellavo.library.util.FileUtil;

import org.apache.mina.core.service.IoHandler;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import backend.Users;
import cn.drateria.edao.user.BackendTest;
import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.db.ChatInfoHelper;
import cn.drateria.edao.user.entity.UserInfoModel;
import cn.drateria.edao.user.module.VaccineNotice;
import cn.drateria.edao.user.server.MainService;

/**
 * Reached from the main screen: the family tab's dashboards and their modules, the vaccine plan, the personal centre,
 * settings and the forum's lists.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardJobsTest extends BackendTest {

    /**
     * The running application as the app's own class. Tests use it to read the signed-in user
     * model, to get system services, and as the context for file paths and the chat database.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    /**
     * Runs the tasks already queued on the main looper. Work a click or setup posts has then run
     * before the test reads views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the screen through create, start and resume. The idle that follows lets its
     * posted first work run.
     */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle();
        return main;
    }

    /** What a phone does to an intent between two screens: it is copied, not shared. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the read position at the end. Without rewinding to zero, createFromParcel
        // would start reading past the data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool once read. The returned intent is built from the bytes
        // and does not refer to it.
        parcel.recycle();
        return copy;
    }

    /** Opens the screen that the other one started last, which must be of that type. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the recorded queue. A second call sees the
        // start after it, and when none was recorded the next line fails on null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Only the parcelled copy reaches the new screen, so changes it makes to its intent never
        // reach the caller's.
        return Robolectric.buildActivity(type, parcelled(next)).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * %tF prints the date as year-month-day, e.g. -70 gives the date seventy days before today.
     * Ages, due dates and week counts built from it are the same on whatever day the tests run.
     */
    private static String day(int plusDays) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, plusDays);
        return String.format("%tF", day);
    }

    /** The family tab of a new main screen, once it lists the user's members (and the "add" button). */
    private static ViewGroup familyTab(MainActivity main, int members, String newest) {
        main.findViewById(R.id.click_2).performClick();
        idle();
        ViewGroup family = main.findViewById(R.id.family_list);
        // The list holds the add button besides the members, so three members give four children.
        // Checking the newest name too means the count cannot pass on rows from an earlier load.
        waitFor(() -> family.getChildCount() == members + 1 && newest.equals(text(family.getChildAt(0), R.id.name)));
        return family;
    }

    /** The reference data, as LoadingActivity.createDatabase puts it in place when the program starts. */
    private static void referenceData() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.edao_msg)) {
            // REPLACE_EXISTING lets each test overwrite the file another test already copied,
            // without failing.
            Files.copy(in, new File("/data/data/cn.drateria.edao.user/databases/edao_msg.db").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static String addMember(String token, String... form) throws Exception {
        // form is alternating keys and values, handed on with the token to the add-member request.
        return request("/iface/token/user/family/add", token, form);
    }

    private static String modules(LinearLayout parent) {
        // Joins the children's simple class names with one space and no leading space. Two
        // children give e.g. "DoctorSaidModule PabulumClassModule", and an empty parent gives "".
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < parent.getChildCount(); i++) {
            names.append(i == 0 ? "" : " ").append(parent.getChildAt(i).getClass().getSimpleName());
        }
        return names.toString();
    }

    @Test
    public void theFamilyTabOpensEachMembersDashboardByType() throws Exception {
        referenceData();
        UserInfoModel user = signIn("13700000001", "secret1");
        // The three members are added in the order infant, pregnant, old. familyTab lists them
        // newest first, so the children are 0 old, 1 pregnant, 2 infant.
        addMember(user.getToken(), "name", "小宝", "type", "infant", "birthday", day(-70));
        addMember(user.getToken(), "name", "妈妈", "type", "gravida", "edc", day(101));
        addMember(user.getToken(), "name", "爷爷", "type", "oldpeople", "age", "70");
        MainActivity main = main();
        // The newest member comes first.
        ViewGroup family = familyTab(main, 3, "爷爷");

        // Child 1 is the pregnant member, due 101 days from today.
        family.getChildAt(1).performClick();
        GravidaMainActivity gravida = follow(main, GravidaMainActivity.class);
        // 100 days to the due date: 180 days, 25 weeks and 5 days, gone; day 180 and week 26 of the reference data.
        assertEquals("25周5天", text(gravida, R.id.pregnant_time));
        assertEquals("100天", text(gravida, R.id.text_born));
        assertEquals("332.1mm", text(gravida, R.id.text_height));
        assertEquals("771.4g", text(gravida, R.id.text_weight));
        assertEquals("孕26周：均衡饮食，适当运动。", text(gravida, R.id.text_describe));
        assertTrue(text(gravida, R.id.doctor_notice).startsWith("你还没有签约家庭医生哦"));
        assertTrue(text(gravida.findViewById(R.id.matherchange), R.id.content).startsWith("肚子渐渐隆起"));
        LinearLayout modules = gravida.findViewById(R.id.module_parent);
        assertEquals("DoctorSaidModule PabulumClassModule", modules(modules));
        // The module cards fill their titles after the screen is built, so both are awaited before
        // they are read.
        waitFor(() -> text(modules.getChildAt(1), R.id.title).length() > 0 && text(modules.getChildAt(0), R.id.title).length() > 0);
        assertEquals("孕期第26周", text(modules.getChildAt(0), R.id.title));
        assertEquals("孕期营养第26周", text(modules.getChildAt(1), R.id.title));

        // Child 2 is the infant, born seventy days ago.
        family.getChildAt(2).performClick();
        InfantMianActivity infant = follow(main, InfantMianActivity.class);
        waitFor(() -> text(infant, R.id.text_height).length() > 0);
        // Week 11 of the child's reference sizes; the doctor says what fits week 10.
        assertEquals("56.0~64.6", text(infant, R.id.text_height));
        assertEquals("4.6~7.3", text(infant, R.id.text_weight));
        LinearLayout infantModules = infant.findViewById(R.id.module_parent);
        assertEquals("VaccineNotice DoctorSaidModule GrowRecode", modules(infantModules));
        // Child 1 of the infant's modules is the DoctorSaidModule card, which fills its title
        // later.
        waitFor(() -> text(infantModules.getChildAt(1), R.id.title).equals("宝宝第10周"));

        // Child 0 is the newest member, added with an age of 70.
        family.getChildAt(0).performClick();
        OldMainActivity old = follow(main, OldMainActivity.class);
        assertEquals("爷爷", text(old, R.id.text_name));
        assertEquals("70岁", text(old, R.id.age_time));
        assertEquals("DoctorSaidModule BloodPressureRecode BloodGlucoseRecode", modules(old.findViewById(R.id.module_parent)));
    }

    @Test
    public void anAddedModuleStaysOnTheDashboard() throws Exception {
        referenceData();
        UserInfoModel user = signIn("13700000002", "secret1");
        addMember(user.getToken(), "name", "妈妈", "type", "gravida", "edc", day(101));
        MainActivity main = main();
        ViewGroup family = familyTab(main, 1, "妈妈");
        family.getChildAt(0).performClick();
        GravidaMainActivity gravida = follow(main, GravidaMainActivity.class);

        gravida.findViewById(R.id.family_add).performClick();
        // The screen asked for a result. The recorded request is kept so the reply can be
        // delivered against that same intent.
        IntentForResult asked = shadowOf(gravida).getNextStartedActivityForResult();
        ServiceSettingActivity services = Robolectric.buildActivity(ServiceSettingActivity.class, parcelled(asked.intent))
                .setup().get();
        ListView list = services.findViewById(R.id.service_list);
        // Without populateItems the list has laid out no rows, and getChildAt would find none.
        shadowOf(list).populateItems();
        // Blood glucose, blood pressure, and the fixed ones: pregnancy changes, doctor said, nutrition class.
        assertEquals(5, list.getChildCount());
        View pressure = list.getChildAt(1);
        assertEquals("血压记录", text(pressure, R.id.title));
        pressure.findViewById(R.id.add_btn).performClick();
        // The button's text changes once the service is added, which shows the click took effect.
        assertEquals("已加", text(pressure, R.id.add_btn));
        services.findViewById(R.id.return_btn).performClick();
        // The settings screen's result code and a parcelled copy of its result intent go back as
        // the system would pass them.
        shadowOf(gravida).receiveResult(asked.intent, shadowOf(services).getResultCode(),
                parcelled(shadowOf(services).getResultIntent()));
        // The added service is appended after the two fixed cards rather than placed among them.
        assertEquals("DoctorSaidModule PabulumClassModule BloodPressureRecode", modules(gravida.findViewById(R.id.module_parent)));

        // Opened again, the dashboard keeps it.
        family.getChildAt(0).performClick();
        // follow consumes this new start, so it cannot mistake the earlier one for it.
        GravidaMainActivity again = follow(main, GravidaMainActivity.class);
        assertEquals("DoctorSaidModule PabulumClassModule BloodPressureRecode", modules(again.findViewById(R.id.module_parent)));
    }

    @Test
    public void theVaccinePlanDatesAChildsVaccinesAndRemindsOfOne() throws Exception {
        referenceData();
        UserInfoModel user = signIn("13700000003", "secret1");
        // A fixed birthday makes every date in the plan absolute, e.g. one month later is
        // 2025-04-02.
        addMember(user.getToken(), "name", "小宝", "type", "infant", "birthday", "2025-03-02");
        MainActivity main = main();
        familyTab(main, 1, "小宝").getChildAt(0).performClick();
        InfantMianActivity infant = follow(main, InfantMianActivity.class);
        // The infant dashboard's first module is the VaccineNotice card, as the first test shows.
        VaccineNotice card = (VaccineNotice) ((ViewGroup) infant.findViewById(R.id.module_parent)).getChildAt(0);
        ((ViewGroup) card.findViewById(R.id.parent_click)).getChildAt(0).performClick();
        VaccinePlanActivity plan = follow(infant, VaccinePlanActivity.class);

        ListView list = plan.findViewById(R.id.vaccine_list);
        assertEquals(23, list.getCount());
        // getView builds the row from the adapter directly, so no layout pass of the list is
        // needed. Position 2 is the one-month entry.
        View oneMonth = list.getAdapter().getView(2, null, list);
        assertEquals("1月龄 乙肝疫苗（第二针） 2025年4月2日", text(oneMonth, R.id.time_tag) + " "
                + text(oneMonth, R.id.vaccine_name) + " " + text(oneMonth, R.id.noculation_date));
        View tenMonths = list.getAdapter().getView(13, null, list);
        // Position 13 is the entry labelled nine months: March 2025 plus nine months gives 2
        // December 2025.
        assertEquals("9月龄 2025年12月2日", text(tenMonths, R.id.time_tag) + " " + text(tenMonths, R.id.noculation_date));
        // The last of the 23 entries, six years from the birthday, gives 2 March 2031.
        assertEquals("6岁 2031年3月2日", text(list.getAdapter().getView(22, null, list), R.id.time_tag) + " "
                + text(list.getAdapter().getView(22, null, list), R.id.noculation_date));

        // The clock sets an alarm for the vaccination day; when it goes off, the reminder shows.
        AlarmManager alarms = (AlarmManager) plan.getSystemService(Context.ALARM_SERVICE);
        // The checkbox belongs to a row freshly built for position 22, the six-year entry.
        CheckBox clock = list.getAdapter().getView(22, null, list).findViewById(R.id.clock);
        clock.performClick();
        // Ticking schedules exactly one alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // Unticked, the clock takes its alarm back.
        clock.performClick();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        clock.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger is midnight, in the default time zone, at the start of the vaccination day,
        // as GregorianCalendar builds it with no hour.
        assertEquals(new GregorianCalendar(2031, Calendar.MARCH, 2).getTimeInMillis(), alarm.triggerAtTime);
        // fireAlarm sends the alarm's pending intent. The idle then runs whatever that broadcast
        // posts, so the notification exists before it is read.
        shadowOf(alarms).fireAlarm(alarm);
        idle();
        NotificationManager notices = (NotificationManager) plan.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notices).getNotification(1);
        assertEquals("提醒内容", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the reminder would open the main screen, as the saved intent of its content
        // PendingIntent shows.
        assertEquals(MainActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void thePersonalCentreShowsTheServersCountsAndOpensEachEntry() throws Exception {
        UserInfoModel user = signIn("13700000004", "secret1");
        // One theme and two messages give the counts the personal centre is expected to show: two
        // consultations and one post.
        request("/iface/token/bbs/patient/save", user.getToken(), "code", "YE", "title", "宝宝夜醒", "content", "怎么办");
        request("/iface/token/message/create", user.getToken(), "sessionType", "shortcut", "content", "孩子发烧");
        request("/iface/token/message/create", user.getToken(), "sessionType", "shortcut", "content", "孩子咳嗽");
        MainActivity main = main();
        main.findViewById(R.id.own).performClick();
        PersonalCenterMainActivity centre = follow(main, PersonalCenterMainActivity.class);
        waitFor(() -> text(centre, R.id.interrogation).equals("问诊 2") && text(centre, R.id.post).equals("发帖 1"));

        // entries and screens are parallel arrays. Clicking entries[i] must start screens[i], so
        // both must keep the same order and length.
        int[] entries = {R.id.my_header, R.id.center_people, R.id.center_doctor, R.id.center_help, R.id.center_home,
                R.id.center_heart, R.id.center_diagnose, R.id.center_order, R.id.center_set, R.id.center_about};
        Class<?>[] screens = {ChangeUserInfoActivity.class, ManagerFamilyMemberActivity.class, MyDoctorActivity.class,
                MyHelpMainActivity.class, MyHomeActivity.class, MyHeartActivity.class, MyInterrogationActivity.class,
                MyOrderActivity.class, SetingActivity.class, AboutEdaoActivity.class};
        for (int i = 0; i < entries.length; i++) {
            centre.findViewById(entries[i]).performClick();
            // Each call consumes the start it checks. The next turn of the loop then sees only
            // what its own click started.
            assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aGuestIsAskedToLogInForThePersonalCentre() {
        // No one has signed in, so the personal-centre button must lead to the login screen with
        // the relogin extra set. The logout test calls this method too.
        MainActivity main = main();
        main.findViewById(R.id.own).performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(asked.getBooleanExtra("relogin", false));
    }

    private SetingActivity settings() {
        // A new main screen each call, so every returned settings screen reads the switches as
        // they are kept at that moment.
        MainActivity main = main();
        main.findViewById(R.id.own).performClick();
        PersonalCenterMainActivity centre = follow(main, PersonalCenterMainActivity.class);
        centre.findViewById(R.id.center_set).performClick();
        return follow(centre, SetingActivity.class);
    }

    private static String profile(String token, String field) {
        try {
            // optString gives "" when the field is absent.
            return new JSONObject(request("/iface/token/user", token)).optString(field);
        } catch (Exception e) {
            // The checked exceptions are wrapped, so this method can run inside the conditions
            // given to waitFor.
            throw new AssertionError(e);
        }
    }

    /** A message line from the chat socket, as MainService's handler receives it. */
    private static void push(MainService service, String line) throws Exception {
        // ClientIoHandler is an inner class, so its constructor takes the enclosing MainService as
        // its argument. setAccessible opens it up for the test.
        Class<?> type = Class.forName(MainService.class.getName() + "$ClientIoHandler");
        Constructor<?> make = type.getDeclaredConstructor(MainService.class);
        make.setAccessible(true);
        ((IoHandler) make.newInstance(service)).messageReceived(null, line);
    }

    @Test
    public void theNoticeSwitchesAreKeptAndTheMessageServiceHonoursThem() throws Exception {
        UserInfoModel user = signIn("13700000005", "secret1");
        // Another phone turned doctors' notices off; this phone's switches, both on, are what it keeps.
        request("/iface/token/user/update", user.getToken(), "docterMessage", "0");
        SetingActivity settings = settings();
        CheckBox system = settings.findViewById(R.id.systemMsg);
        assertTrue(system.isChecked());
        // This turns the system switch off. Leaving by the return button then sends it.
        system.performClick();
        settings.findViewById(R.id.return_btn).performClick();
        waitFor(() -> "0".equals(profile(user.getToken(), "systemMessage")));
        // Sending the change also put the doctor switch back to 1. That is this phone's value,
        // overwriting the 0 set by the request above.
        assertEquals("1", profile(user.getToken(), "docterMessage"));
        // A new settings screen shows the system switch still off, so it is kept on the phone too.
        assertFalse(((CheckBox) settings().findViewById(R.id.systemMsg)).isChecked());
        SetingActivity again = settings();
        assertTrue(((CheckBox) again.findViewById(R.id.doctorMsg_notice)).isChecked());
        // Leaving by the phone's back key sends the change too.
        again.findViewById(R.id.doctorMsg_notice).performClick();
        again.onBackPressed();
        waitFor(() -> "0".equals(profile(user.getToken(), "docterMessage")));
        settings().findViewById(R.id.doctorMsg_notice).performClick();

        // create() runs only the service's onCreate. Start commands are never delivered.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A doctor's push with an empty session id. Afterwards there is no notification, and
        // nothing is stored in the doctor notices read back for 1.
        push(service, "{\"_id\":\"m1\",\"sessionid\":\"\",\"type\":\"doctor_family_push\",\"content\":{\"type\":\"txt\",\"content\":\"记得量血压\"}}");
        assertEquals(0, shadowOf(notices).size());
        assertEquals(0, new ChatInfoHelper(app).selectAlldoctorNotice(1).size());
        // A chat message with a session does raise a notification, under id 1.
        push(service, "{\"_id\":\"m2\",\"sessionid\":\"s1\",\"sessionType\":\"chitchat\",\"type\":\"talk\",\"content\":{\"type\":\"txt\",\"content\":\"按时吃药\"}}");
        assertEquals(1, shadowOf(notices).size());
        assertEquals("您有新消息", shadowOf(notices).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void clearingTheCacheEmptiesTheImageFolder() throws Exception {
        signIn("13700000006", "secret1");
        File cached = new File(FileUtil.getPath(app) + "/edao/imageCache/picture.png");
        // The folder may not exist yet, so it is made first. createNewFile then returns true only
        // because the file is new.
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        settings().findViewById(R.id.cleaning_buffer).performClick();
        // The cache is cleared before the toast is shown, so waiting for the toast waits for the
        // clearing.
        waitFor(() -> "缓存清除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
    }

    @Test
    public void loggingOutForgetsTheUserAndTheNextProtectedScreenAsksToLogIn() throws Exception {
        signIn("13700000007", "secret1");
        SetingActivity settings = settings();
        settings.findViewById(R.id.cleaning_login).performClick();
        // The login screen is started asynchronously. The test waits until a start is recorded,
        // and peek leaves it in the queue for the next line.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The app's user model remains but has lost its token.
        assertNull(app.getUserInfoModel().getToken());
        aGuestIsAskedToLogInForThePersonalCentre();
    }

    /** The discover tab's forum kinds, once the server has counted each kind's themes. */
    private static GridView forumKinds(MainActivity main) {
        main.findViewById(R.id.click_4).performClick();
        idle();
        GridView kinds = main.findViewById(R.id.patients_list);
        // Five kinds appear only once the server's counts have come back.
        waitFor(() -> kinds.getCount() == 5);
        return kinds;
    }

    private static void open(GridView kinds, int position) {
        // The row view comes from the adapter, and position serves as both the position and the
        // id.
        kinds.performItemClick(kinds.getAdapter().getView(position, null, kinds), position, position);
    }

    /** What a screen keeps in a field of its own (there, the keys of the pictures it has uploaded). */
    private static Object field(Object screen, String name) {
        try {
            // getDeclaredField looks only at the screen's own class, not its superclasses.
            // Reflection failures turn into test failures.
            Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes a photo with the screen's picture dialog and the camera, and crops it as the dialog asks. */
    private static void takePicture(Activity screen) throws Exception {
        screen.findViewById(R.id.add_img).performClick();
        // The picture dialog is the last dialog shown, and its take-photo button starts the camera
        // for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The camera is told to write to EXTRA_OUTPUT. The test writes a 300 by 200 JPEG, at
        // quality 90, to that path itself.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data, so the photo exists only at the output path.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // Accepting the photo makes the screen start the crop screen for a result. That screen is
        // built from the same request intent.
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropScreen.findViewById(R.id.btn_done).performClick();
        // The crop screen's result goes back to the publishing screen as the reply to its crop
        // request.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
    }

    @Test
    public void aThemeWithTwoPicturesTopsItsKindsList() throws Exception {
        UserInfoModel other = signIn("13700000008", "secret1");
        // Another user's theme in the YE kind gives the kind a count of one before this user
        // posts.
        request("/iface/token/bbs/patient/save", other.getToken(), "code", "YE", "title", "宝宝夜醒", "content", "怎么办");
        UserInfoModel user = signIn("13700000009", "secret1");
        MainActivity main = main();
        open(forumKinds(main), 1);
        DiseaseFriendActivity kind = follow(main, DiseaseFriendActivity.class);
        assertEquals("育儿", text(kind, R.id.title));
        assertEquals("总贴数：1", text(kind, R.id.title_count));
        ListView list = ((PullToRefreshListView) kind.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The list counts one row more than the themes: the one theme gives 2 here and 3 after
        // publishing.
        waitFor(() -> list.getCount() == 2);

        kind.findViewById(R.id.commitBtn).performClick();
        IntentForResult asked = shadowOf(kind).getNextStartedActivityForResult();
        PublishThemeActivity publish = Robolectric.buildActivity(PublishThemeActivity.class, asked.intent).setup().get();
        takePicture(publish);
        takePicture(publish);
        assertEquals(2, ((ViewGroup) publish.findViewById(R.id.img_layout)).getChildCount());
        ((EditText) publish.findViewById(R.id.titleEdit)).setText("辅食怎么加");
        ((EditText) publish.findViewById(R.id.edit)).setText("六个月了");
        // Pictures upload after they are taken. The keys field is awaited until it holds both, so
        // the submitted theme carries two pictures.
        waitFor(() -> ((List<?>) field(publish, "urls")).size() == 2);
        publish.findViewById(R.id.commitBtn).performClick();
        waitFor(publish::isFinishing);
        // The result reaches the kind list as it would when the publishing screen closes, and this
        // makes the list take in the new theme.
        shadowOf(kind).receiveResult(asked.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());

        assertEquals(3, list.getCount());
        // The new theme is at position 1, ahead of the older one.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("辅食怎么加", text(row, R.id.diseasa_friend_main_title));
        // The server lists the kind's newest theme first, and the test checks what it kept.
        JSONObject kept = new JSONObject(request("/iface/token/bbs/patient/list", user.getToken(), "code", "YE"))
                .getJSONArray("result").getJSONObject(0);
        assertEquals("辅食怎么加", kept.getString("title"));
        assertEquals("六个月了", kept.getString("content"));
        JSONArray pictures = kept.getJSONArray("url");
        assertEquals(2, pictures.length());
        // The second image view's tag is the fixed address prefix followed by the second picture's
        // key.
        assertEquals("http://public-files.example/" + pictures.getJSONObject(1).getString("url"),
                row.findViewById(R.id.diseasa_friend_main_image_2).getTag());
        // Only two pictures, so the third slot is kept invisible.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.diseasa_friend_main_image_3).getVisibility());
    }

    @Test
    public void pullingUpAtTheEndOfAKindsListBringsItsNextPage() throws Exception {
        UserInfoModel user = signIn("13700000011", "secret1");
        for (int i = 1; i <= 11; i++) {
            request("/iface/token/bbs/patient/save", user.getToken(), "code", "YE", "title", "主题" + i, "content", "内容");
        }
        MainActivity main = main();
        open(forumKinds(main), 1);
        PullToRefreshListView pull = follow(main, DiseaseFriendActivity.class).findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // Eleven themes saved but eleven rows counted, which with the one extra row means the
        // first page stops one theme short.
        waitFor(() -> list.getCount() == 11);
        pullUp(pull);
        // Pulling up brings the last theme, for twelve rows.
        waitFor(() -> list.getCount() == 12);
    }

    @Test
    public void aGuestIsAskedToLogInBeforeTheForum() throws Exception {
        // The account is registered through the SMS code on the server only, so the app itself has
        // no signed-in user.
        request("/iface/sms/random", null, "mobile", "13700000010");
        request("/iface/login", null, "account", "13700000010", "password", "secret1", "regist", "1", "type", "mobile",
                "smscode", Users.smsCode("13700000010"));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        MainActivity main = screen.get();
        GridView kinds = forumKinds(main);
        open(kinds, 0);
        // Kind 0 asks for a result, and that request goes to the login screen.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
        // The main screen is paused and stopped while the login screen covers it.
        screen.pause().stop();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("13700000010");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        // The login screen finishes once signing in succeeds.
        waitFor(login::isFinishing);
        shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), null);
        // restart and resume bring the main screen back to the front, after which opening kind 0
        // starts the forum screen instead of the login screen.
        screen.restart().resume();
        open(kinds, 0);
        assertEquals("孕期", text(follow(main, DiseaseFriendActivity.class), R.id.title));
    }
}
