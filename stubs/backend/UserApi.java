// Part of the backend replacement (see Backend): the version file and APK, SMS codes, log in and register,
// passwords, the user's profile and feedback.
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UserApi {

    /** The feedback texts received, newest last. */
    public static final List<String> IDEAS = new CopyOnWriteArrayList<>();
    private static volatile JsonObject version;

    private UserApi() {
    }

    /** Keeps the version that /update/user.json offers. */
    public static void publishVersion(int versionCode, String versionName, String updateContent, boolean mustUpdate) {
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
        v.addProperty("updateContent", updateContent);
        v.addProperty("updateSize", APK.length + "B");
        v.addProperty("mustUpdate", mustUpdate);
        version = v;
    }

    /** The APK that the download addresses serve. */
    public static final byte[] APK = "edao user apk".getBytes(StandardCharsets.UTF_8);

    static void register() {
        Backend.onReset(() -> {
            IDEAS.clear();
            publishVersion(1, "1.0", "首个版本", false);
        });
        Backend.route("/update/user.json",
                call -> new Backend.Raw("application/json; charset=utf-8", version.toString().getBytes(StandardCharsets.UTF_8)));
        Backend.route("/apk/app_user.apk", call -> new Backend.Raw("application/vnd.android.package-archive", APK));
        Backend.route("/iface/sms/random", call -> {
            String mobile = call.need("mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw new Refusal("E0002", "手机号码格式错误");
            }
            Users.sendSms(mobile);
            return "验证码已发送";
        });
        Backend.route("/iface/login", call -> {
            String account = call.need("account");
            String password = call.need("password");
            if ("1".equals(call.param("regist"))) {
                Users.checkSms(account, call.param("smscode"));
                Users.register(account, password);
                return "注册成功";
            }
            JsonObject content = new JsonObject();
            content.addProperty("token", Users.login(account, password));
            content.addProperty("uuid", Users.byMobile(account).uuid);
            return content;
        });
        Backend.route("/iface/user/update/password", call -> {
            String account = call.need("account");
            Users.checkSms(account, call.param("smscode"));
            Users.User user = Users.byMobile(account);
            if (user == null) {
                throw new Refusal("E0006", "该手机号未注册");
            }
            user.password = call.need("newPassword");
            return "密码已修改";
        });
        Backend.route("/iface/token/user", call -> call.user().profile);
        Backend.route("/iface/token/user/update", call -> {
            Users.User user = call.user();
            for (String key : new String[]{"nickName", "portrait", "systemMessage", "docterMessage"}) {
                if (call.param(key) != null) {
                    user.profile.addProperty(key, call.param(key));
                }
            }
            return user.profile;
        });
        Backend.route("/iface/token/user/update/password", call -> {
            Users.User user = call.user();
            if (!user.password.equals(call.need("oldPassword"))) {
                throw new Refusal("E0007", "原密码错误");
            }
            user.password = call.need("newPassword");
            return "密码已修改";
        });
        Backend.route("/iface/token/user/idea", call -> {
            call.user();
            IDEAS.add(call.need("content"));
            return "提交成功";
        });
        Backend.route("/iface/user/idea", call -> {
            IDEAS.add(call.need("content"));
            return "提交成功";
        });
    }
}
