// Part of the backend replacement (see Backend): the messages of consultations and those the system sends, pushed to
// the user's socket (PushServer) and kept until the app confirms them; the order of a consultation as its chat reads
// it; and /backend/say, the server's own way to speak as a doctor or as the system (nothing here answers by itself).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageApi {

    /** The sender of the system's messages, whom the app shows as its assistant. */
    static final String SYSTEM = "manager";

    /** A message: its body as the app reads it (MessageContainerModel), its addressee, whether the app confirmed it. */
    private static final class Message {
        final JsonObject body;
        /** The uuid of the user it is pushed to; null for the user's own messages, which go to the doctors. */
        final String to;
        volatile boolean read;

        Message(JsonObject body, String to) {
            this.body = body;
            this.to = to;
        }
    }

    /** Every message, oldest first. */
    private static final List<Message> MESSAGES = new CopyOnWriteArrayList<>();

    private MessageApi() {
    }

    /** The messages of the session, oldest first, as JSON text. */
    public static List<String> history(String sessionid) {
        List<String> found = new ArrayList<>();
        for (Message m : MESSAGES) {
            if (m.body.get("sessionid").getAsString().equals(sessionid)) {
                found.add(m.body.toString());
            }
        }
        return found;
    }

    /** The messages for the user that the app has not confirmed yet, oldest first, as JSON text. */
    public static List<String> unread(String uuid) {
        List<String> found = new ArrayList<>();
        for (Message m : MESSAGES) {
            if (uuid.equals(m.to) && !m.read) {
                found.add(m.body.toString());
            }
        }
        return found;
    }

    /** Adds a member ({uid, nickName, portrait}) to the session's users once; the asker is the first of them. */
    static void join(JsonObject session, String uid, JsonObject profile) {
        JsonArray users = session.getAsJsonArray("users");
        for (JsonElement u : users) {
            if (u.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return;
            }
        }
        JsonObject member = new JsonObject();
        member.addProperty("uid", uid);
        member.add("nickName", profile.get("nickName"));
        member.add("portrait", profile.get("portrait"));
        users.add(member);
    }

    private static JsonObject session(Call call) throws Refusal {
        JsonObject session = ConsultApi.find(call.need("sessionid"));
        if (session == null) {
            throw new Refusal("E0011", "没有该问诊");
        }
        return session;
    }

    private static JsonObject ownSession(Call call) throws Refusal {
        Users.User user = call.user();
        JsonObject session = session(call);
        if (!session.get("userId").getAsString().equals(user.uuid)) {
            throw new Refusal("E0011", "没有该问诊");
        }
        return session;
    }

    private static boolean closed(JsonObject session) {
        String status = session.get("status").getAsString();
        return status.equals("close") || status.equals("consultation_close");
    }

    /** Keeps a new message and pushes it to its addressee's socket when there is one; gives its id. */
    private static String keep(String sessionid, String sessionType, String type, String send, JsonObject content,
                               String to) {
        JsonObject body = new JsonObject();
        String id = UUID.randomUUID().toString().replace("-", "");
        body.addProperty("_id", id);
        body.addProperty("sessionid", sessionid);
        body.addProperty("sessionType", sessionType);
        body.addProperty("type", type);
        body.addProperty("send", send);
        body.addProperty("time", String.valueOf(System.currentTimeMillis()));
        if (content != null) {
            body.add("content", content);
        }
        MESSAGES.add(new Message(body, to));
        if (to != null) {
            PushServer.deliver(to, body);
        }
        return id;
    }

    /** A message's body (ChatModel): its kind (txt, img, sound or web), its text or file key, a recording's seconds. */
    private static JsonObject content(String type, String content, Call call) {
        JsonObject c = new JsonObject();
        c.addProperty("type", type);
        c.addProperty("content", content);
        if (type.equals("sound")) {
            c.addProperty("time", call.param("time", 0));
        }
        for (String key : new String[]{"url", "img"}) {
            if (call.param(key) != null) {
                c.addProperty(key, call.param(key));
            }
        }
        return c;
    }

    /** A doctor's or the system's message; a doctor who speaks in a session joins it; closing it changes its state. */
    private static String say(Call call) throws Refusal {
        String send = call.param("send") == null ? SYSTEM : call.param("send");
        JsonObject profile = send.equals(SYSTEM) ? null : DoctorApi.doctor(send).profile;
        String text = call.param("content");
        String type = call.param("type");
        if (text == null && type == null) {
            throw new Refusal("E0001", "缺少参数 content");
        }
        String msgType = call.param("msgType") == null ? "txt" : call.param("msgType");
        JsonObject content = text == null ? null : content(msgType, text, call);
        if (call.param("sessionid") == null) {
            Users.User user = Users.byMobile(call.need("mobile"));
            if (user == null) {
                throw new Refusal("E0006", "该手机号未注册");
            }
            return keep("", "notice", type == null ? "notice" : type, send, content, user.uuid);
        }
        JsonObject session = session(call);
        String sessionType = session.get("sessionType").getAsString();
        if (profile != null) {
            join(session, send, profile);
        }
        if (type == null) {
            type = sessionType + "_talk";
        } else if (type.equals("talk_open")) {
            session.addProperty("status", "talking");
        } else if (type.equals("talk_close")) {
            session.addProperty("status", "close");
            JsonObject order = session.has("orderCode") ? OrderApi.find(session.get("orderCode").getAsString()) : null;
            if (order != null && order.get("status").getAsInt() == OrderApi.PAID) {
                order.addProperty("status", OrderApi.DOCTOR_CLOSE);
            }
        } else if (type.equals("consultation_close")) {
            session.addProperty("status", "consultation_close");
        }
        return keep(session.get("sessionid").getAsString(), sessionType, type, send, content,
                session.get("userId").getAsString());
    }

    static void register() {
        Backend.onReset(MESSAGES::clear);
        Backend.route("/backend/say", MessageApi::say);
        // The user's message into an open session of theirs: text, or the key of an uploaded picture or recording.
        Backend.route("/iface/token/message/push", call -> {
            JsonObject session = ownSession(call);
            if (closed(session)) {
                throw new Refusal("E0013", "问诊已结束");
            }
            String type = call.need("type");
            String text = call.need("content");
            if (!Arrays.asList("txt", "img", "sound").contains(type)) {
                throw new Refusal("E0001", "未知的消息类型 " + type);
            }
            if (!type.equals("txt") && FileApi.file("/" + text) == null) {
                throw new Refusal("E0001", "没有该文件");
            }
            String sessionType = session.get("sessionType").getAsString();
            return keep(session.get("sessionid").getAsString(), sessionType, sessionType + "_talk",
                    call.user().uuid, content(type, text, call), null);
        });
        // A session with its users (the asker first, then the doctors who joined); doctors' pages show them to all.
        Backend.route("/iface/token/message/session", call -> {
            call.user();
            return session(call);
        });
        Backend.route("/iface/token/message/history", call -> {
            call.user();
            String sessionid = session(call).get("sessionid").getAsString();
            List<JsonObject> found = new ArrayList<>();
            for (Message m : MESSAGES) {
                if (m.body.get("sessionid").getAsString().equals(sessionid)) {
                    found.add(m.body);
                }
            }
            return Pages.page(found, call);
        });
        // The app confirms the pushed messages it received; they are not pushed again.
        Backend.route("/iface/token/message/read", call -> {
            Users.User user = call.user();
            List<String> ids = Arrays.asList(call.need("messageids").split(","));
            for (Message m : MESSAGES) {
                if (user.uuid.equals(m.to) && ids.contains(m.body.get("_id").getAsString())) {
                    m.read = true;
                }
            }
            return "已确认";
        });
        Backend.route("/iface/token/pay/weixin/order/querybysessionid", call -> {
            JsonObject session = ownSession(call);
            if (!session.has("orderCode")) {
                throw new Refusal("E0014", "没有该订单");
            }
            return session.get("orderCode").getAsString();
        });
        Backend.route("/iface/token/pay/weixin/order/status",
                call -> OrderApi.ownOrder(call.user(), call.need("orderCode")).get("status").getAsInt());
        // After the doctor closed the consultation, the user closes its order.
        Backend.route("/iface/token/pay/weixin/order/userclose", call -> {
            JsonObject order = OrderApi.ownOrder(call.user(), call.need("orderCode"));
            int status = order.get("status").getAsInt();
            if (status == OrderApi.USER_CLOSE) {
                throw new Refusal("FAIL", "已关闭");
            }
            if (status != OrderApi.DOCTOR_CLOSE) {
                throw new Refusal("E0013", "订单当前状态不能这样操作");
            }
            order.addProperty("status", OrderApi.USER_CLOSE);
            return "关闭成功";
        });
    }
}
