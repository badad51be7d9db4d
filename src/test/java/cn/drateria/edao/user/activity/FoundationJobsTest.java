/*
 * Drives the about, feedback, change-password, service-agreement and help-notice screens under
 * Robolectric against the backend set up by BackendTest, using its request, signIn and waitFor
 * helpers. Each test builds a fresh screen through open, fills fields through type and clicks
 * buttons. It then checks the toast, the started intent or what the backend now answers. The
 * password tests each sign in with their own account, so a password changed in one test leaves the
 * logins of the others as they were.
 */
package cn.drateria.edao.user.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellavo.library.widget.dialog.UpdateModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import backend.Backend;
import backend.UserApi;
import cn.drateria.edao.user.BackendTest;
import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;

/** About, feedback, change password, the service agreement and the help notice. */
public class FoundationJobsTest extends BackendTest {

    /**
     * The running application, cast to MainApplication so that the about test can give it an
     * update model before the screen opens.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    private static <T extends Activity> T open(Class<T> type) {
        // setup() takes the activity through create, start and resume, so its views exist and any
        // request it starts on creation is already under way.
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * The view with that id must be an EditText, or the cast throws ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aboutShowsTheVersionAndDownloadsANewerOne() throws Exception {
        // The backend now offers version 2.0 while the app under test reports 1.0, which is why
        // the label below ends in "有更新".
        UserApi.publishVersion(2, "2.0", "新功能-@修复问题", false);
        // This must come before open, because the version label is checked right after setup with
        // no wait.
        app.setUpdateModel(new Gson().fromJson(request("/update/user.json", null), UpdateModel.class));
        AboutEdaoActivity about = open(AboutEdaoActivity.class);
        assertEquals("当前版本 1.0    有更新", ((TextView) about.findViewById(R.id.current_code)).getText().toString());

        about.findViewById(R.id.check_update).performClick();
        // The dialog is the one the check_update click just showed; updateGo starts the download,
        // so the test polls until a started activity has been recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.updateGo).performClick();
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = shadowOf(about).getNextStartedActivity();
        // The install intent must carry the APK MIME type, and its content Uri must read back byte
        // for byte as the backend's APK.
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = about.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(UserApi.APK, Backend.readAll(in));
        }
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        signIn("13800000003", "secret1");
        FeedBackActivity feedback = open(FeedBackActivity.class);
        // With an empty field the click is refused on the device with a toast, before anything
        // reaches the server.
        feedback.findViewById(R.id.commitBtn).performClick();
        assertEquals("没有提交意见哦", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.edittext, "希望增加用药提醒");
        feedback.findViewById(R.id.commitBtn).performClick();
        // The success toast comes after the request returns, so it is polled for; IDEAS holds the
        // texts the backend received.
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("希望增加用药提醒", UserApi.IDEAS.get(0));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        signIn("13800000001", "secret1");
        ChangPassWordActivity change = open(ChangPassWordActivity.class);
        type(change, R.id.old_password, "secret1");
        type(change, R.id.new_password, "secret22");
        type(change, R.id.sure_password, "secret22");
        change.findViewById(R.id.save).performClick();
        // The screen finishes itself only after the server accepts the change.
        waitFor(change::isFinishing);

        // Both passwords are checked straight against the login endpoint: the new one yields a
        // token, the old one the error text.
        assertTrue(request("/iface/login", null, "account", "13800000001", "password", "secret22").contains("token"));
        assertEquals("账号或密码错误", request("/iface/login", null, "account", "13800000001", "password", "secret1"));
    }

    @Test
    public void changePasswordChecksItsFields() throws Exception {
        signIn("13800000002", "secret1");
        ChangPassWordActivity change = open(ChangPassWordActivity.class);
        // The fields are checked in order: first an empty old password, then a new one under six
        // characters ("abc" has three), then a confirmation that differs.
        change.findViewById(R.id.save).performClick();
        assertEquals("原始密码不能为空", ShadowToast.getTextOfLatestToast());
        type(change, R.id.old_password, "secret1");
        type(change, R.id.new_password, "abc");
        type(change, R.id.sure_password, "abc");
        change.findViewById(R.id.save).performClick();
        assertEquals("请确保输入6位以上的密码", ShadowToast.getTextOfLatestToast());
        // Both values have seven characters, so they pass the length rule, but they differ in the
        // last character.
        type(change, R.id.sure_password, "abcdefg");
        type(change, R.id.new_password, "abcdefh");
        change.findViewById(R.id.save).performClick();
        assertEquals("新密码确认密码不一致", ShadowToast.getTextOfLatestToast());
        // None of the refused saves reached the server, so the original password still logs in.
        assertTrue(request("/iface/login", null, "account", "13800000002", "password", "secret1").contains("token"));
    }

    @Test
    public void agreementAndHelpNoticeShowTheirTexts() {
        ServiceAgreementActivity agreement = open(ServiceAgreementActivity.class);
        String[] services = agreement.getResources().getStringArray(R.array.sign_family_list);
        TextView firstName = agreement.findViewById(R.id.service_layout).findViewById(R.id.name);
        // The first row inside service_layout shows the first entry of the sign_family_list string
        // array.
        assertEquals(services[0], firstName.getText().toString());

        HelpNoticeActivity help = open(HelpNoticeActivity.class);
        assertEquals("什么是专家会诊", ((TextView) help.findViewById(R.id.title)).getText().toString());
        assertEquals(help.getString(R.string.three_title),
                ((TextView) help.findViewById(R.id.help_service_title_3)).getText().toString());
    }
}
