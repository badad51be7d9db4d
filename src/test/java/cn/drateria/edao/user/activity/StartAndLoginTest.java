/*
 * Tests of the app's start, registration and login screens, run against the test backend. Screens
 * open one another through intents. next() waits for the application's next started intent and
 * builds that activity with the same intent, so each test follows the chain of screens in order.
 * The backend's Users and UserApi hooks expose the SMS codes it sent and let a test publish a new
 * version before launch.
 */
package cn.drateria.edao.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellavo.library.widget.banner.ViewFlow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.UserApi;
import backend.Users;
import cn.drateria.edao.user.BackendTest;
import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;

/** The start (splash, guide, main screen), registering, a forgotten password and logging in. */
public class StartAndLoginTest extends BackendTest {

    /**
     * The application whose started intents next() reads; the tests also read and clear its user
     * info.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen the app opened next, started as the system starts it. */
    private Activity next() {
        // A screen may start the next one after a delay, so this waits until an intent is queued.
        // getNextStartedActivity then removes that intent from the queue.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            // The class named in the intent's component is built with that same intent, so extras
            // reach the new screen. A name that cannot be loaded fails the test.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static Activity launch() {
        // Starts from the loading screen. Where it leads depends on whether the guide was already
        // seen and on any published version.
        return Robolectric.buildActivity(LoadingActivity.class).setup().get();
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainScreenAndASecondStartSkipsTheGuide() {
        launch();
        Activity guide = next();
        assertTrue(guide instanceof AppGuideActivity);
        ViewPager pages = guide.findViewById(R.id.guidePager);
        assertEquals(3, pages.getAdapter().getCount());
        // The enter button sits on the third and last guide page.
        pages.getChildAt(2).findViewById(R.id.enter).performClick();

        MainActivity main = (MainActivity) next();
        int[] tabs = {R.id.click_1, R.id.click_2, R.id.click_3, R.id.click_4};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // The tag is copied into a local on each pass because the lambda needs an effectively
            // final value. Fragments are tagged tabs0 to tabs3 in tab order.
            String tag = "tabs" + i;
            waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        }
        View menu = main.findViewById(R.id.setting);
        // The menu stays hidden until the message1 button on the fourth tab is clicked.
        assertFalse(menu.isShown());
        main.getSupportFragmentManager().findFragmentByTag("tabs3").getView().findViewById(R.id.message1).performClick();
        assertTrue(menu.isShown());

        // The consultation history tab asks a guest to log in.
        assertTrue(next() instanceof LoginActivity);

        // A second launch in the same test goes straight to the main screen, as the guide was
        // already seen.
        launch();
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void aNewerVersionThatMustBeTakenShowsTheUpdateDialogOnStart() {
        // Publishes a version marked as required. The loading screen then shows the update dialog
        // and opens no further screen.
        UserApi.publishVersion(5, "2.0", "必须更新", true);
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("版本：2.0", ((TextView) update.findViewById(R.id.updateVersion)).getText().toString());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void registeringWithTheSmsCodeLogsInOnTheMainScreen() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("type", 0)).setup().get();
        // A seven-digit number fails the phone check before any code is requested.
        type(register, R.id.phone, "1380000");
        register.findViewById(R.id.getRandom).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(register, R.id.phone, "13800000021");
        register.findViewById(R.id.getRandom).performClick();
        // The backend sends the code asynchronously, so the test waits until one is recorded for
        // the number.
        waitFor(() -> Users.smsCode("13800000021") != null);
        type(register, R.id.password, "secret1");
        // Picks a code sure to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(register, R.id.random, "000000".equals(Users.smsCode("13800000021")) ? "111111" : "000000");
        register.findViewById(R.id.register).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(register, R.id.random, Users.smsCode("13800000021"));
        register.findViewById(R.id.register).performClick();
        assertTrue(next() instanceof MainActivity);
        // A successful registration leaves the application's user info holding a token and the
        // registered phone number.
        assertNotNull(((MainApplication) app).getUserInfoModel().getToken());
        assertEquals("13800000021", ((MainApplication) app).getUserInfoModel().getPhoneNum());
    }

    @Test
    public void aForgottenPasswordIsReplacedAndTheNewOneLogsIn() throws Exception {
        signIn("13800000022", "secret1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget).performClick();
        // The forget link opens a screen titled 忘记密码 that uses the same field ids as registration.
        Activity forgot = next();
        assertEquals("忘记密码", ((TextView) forgot.findViewById(R.id.title)).getText().toString());
        type(forgot, R.id.phone, "13800000022");
        forgot.findViewById(R.id.getRandom).performClick();
        waitFor(() -> Users.smsCode("13800000022") != null);
        type(forgot, R.id.random, Users.smsCode("13800000022"));
        type(forgot, R.id.password, "secret2");
        forgot.findViewById(R.id.register).performClick();
        // The screen finishes once the new password is stored, and only then is the login tried
        // with it.
        waitFor(forgot::isFinishing);

        type(login, R.id.phone, "13800000022");
        type(login, R.id.password, "secret2");
        login.findViewById(R.id.login).performClick();
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void aScreenThatAsksForLoginGetsTheUserBackAndAWrongPasswordIsTold() throws Exception {
        signIn("13800000023", "secret1");
        ((MainApplication) app).setUserInfoModel(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().findFragmentByTag("tabs0").getView().findViewById(R.id.own).performClick();
        // For a guest, the own button starts the login screen. That intent is kept so its result
        // can be delivered back.
        Intent asked = shadowOf(main).getNextStartedActivity();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, asked).setup();
        LoginActivity login = controller.get();
        type(login, R.id.phone, "13800000023");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.password, "secret1");
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The login result is handed to the main screen along with the intent that started the
        // login. After that, the own button opens the personal centre.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        main.findViewById(R.id.own).performClick();
        assertEquals(PersonalCenterMainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The main screen with the tab at that index chosen; its fragment's view. */
    private static View tab(MainActivity main, int index) {
        // Clicks the tab's button, waits for its fragment tagged "tabs" plus the index, and
        // returns that fragment's view.
        main.findViewById(new int[]{R.id.click_1, R.id.click_2, R.id.click_3, R.id.click_4}[index]).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tabs" + index) != null);
        return main.getSupportFragmentManager().findFragmentByTag("tabs" + index).getView();
    }

    @Test
    public void eachTabLoadsWhatTheServerHoldsForAGuestAndForAUser() throws Exception {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewFlow experts = tab(guest, 2).findViewById(R.id.viewFlow);
        // For a guest, the expert banner on the third tab and the five kinds on the fourth still
        // load from the server.
        waitFor(() -> experts.getChildCount() > 0);
        GridView kinds = tab(guest, 3).findViewById(R.id.patients_list);
        waitFor(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() == 5);

        String token = signIn("13800000024", "secret1").getToken();
        request("/iface/token/user/family/add", token, "name", "小宝", "type", "infant", "birthday", "2025-01-02");
        String asked = request("/iface/token/message/create", token, "sessionType", "shortcut", "content", "孩子咳嗽");
        // A question two doctors answer is one row.
        request("/backend/say", null, "sessionid", asked, "send", "doctor1", "content", "多喝水");
        // Two doctors answer the one question through the backend's say hook.
        request("/backend/say", null, "sessionid", asked, "send", "doctor4", "content", "注意休息");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView history = ((PullToRefreshListView) tab(main, 0).findViewById(R.id.question_list)).getRefreshableView();
        waitFor(() -> history.getCount() >= 2);
        // The second doctor's details come a moment after the first's.
        Thread.sleep(500);
        // Running the main looper's queued tasks lets late replies reach the list before the count
        // is checked; the count must still be 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, history.getCount());
        ViewGroup family = tab(main, 1).findViewById(R.id.family_list);
        // The family tab lists the infant member added for this user.
        waitFor(() -> "小宝".equals(((TextView) family.getChildAt(0).findViewById(R.id.name)).getText().toString()));
    }
}
