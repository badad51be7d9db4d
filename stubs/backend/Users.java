// Part of the backend replacement (see Backend): the accounts, the tokens it issued and the SMS codes it made.
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Users {

    public static final class User {
        public final String uuid = UUID.randomUUID().toString().replace("-", "");
        public final String mobile;
        public String password;
        public String token;
        /** The profile as the app reads it from /iface/token/user. */
        public final JsonObject profile = new JsonObject();

        User(String mobile, String password) {
            this.mobile = mobile;
            this.password = password;
            profile.addProperty("uuid", uuid);
            profile.addProperty("mobile", mobile);
            profile.addProperty("phoneNum", mobile);
            profile.addProperty("nickName", mobile);
            profile.addProperty("portrait", "");
            profile.addProperty("systemMessage", "1");
            profile.addProperty("docterMessage", "1");
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, User> BY_MOBILE = new ConcurrentHashMap<>();
    private static final Map<String, User> BY_TOKEN = new ConcurrentHashMap<>();
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();

    static {
        Backend.onReset(() -> {
            BY_MOBILE.clear();
            BY_TOKEN.clear();
            SMS.clear();
        });
    }

    private Users() {
    }

    public static User byToken(String token) {
        return token == null ? null : BY_TOKEN.get(token);
    }

    public static User byMobile(String mobile) {
        return BY_MOBILE.get(mobile);
    }

    /** Makes an SMS code for a phone number and prints it in the log, where a phone would receive it. */
    static String sendSms(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS.put(mobile, code);
        Backend.log("SMS code for " + mobile + ": " + code);
        return code;
    }

    /** The code last sent to the number, or null. */
    public static String smsCode(String mobile) {
        return SMS.get(mobile);
    }

    static void checkSms(String mobile, String code) throws Refusal {
        if (code == null || !code.equals(SMS.get(mobile))) {
            throw new Refusal("E0004", "验证码错误");
        }
        SMS.remove(mobile);
    }

    static User register(String mobile, String password) throws Refusal {
        if (BY_MOBILE.containsKey(mobile)) {
            throw new Refusal("E0005", "该手机号已注册");
        }
        User user = new User(mobile, password);
        BY_MOBILE.put(mobile, user);
        return user;
    }

    static String login(String mobile, String password) throws Refusal {
        User user = BY_MOBILE.get(mobile);
        if (user == null || !user.password.equals(password)) {
            throw new Refusal("E0003", "账号或密码错误");
        }
        if (user.token != null) {
            BY_TOKEN.remove(user.token);
        }
        user.token = UUID.randomUUID().toString();
        BY_TOKEN.put(user.token, user);
        return user.token;
    }
}
