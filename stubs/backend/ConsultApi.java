// Part of the backend replacement (see Backend): questions to the experts or to a doctor, the experts' consultation
// plans, their evaluations, and outpatient appointments.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConsultApi {

    /** How many patients a doctor sees in one morning, afternoon or evening. */
    static final int PATIENTS_PER_MOMENT = 20;
    /**
     * The questions, oldest first, as the app reads them (InterrogationInfoModel), with the asker's uuid in "userId"
     * and, for a question to one doctor, the doctor's uid in "doctorId"; "users" holds the asker, then each doctor
     * who joined it.
     */
    private static final List<JsonObject> SESSIONS = new CopyOnWriteArrayList<>();
    /** The evaluations, oldest first: the doctor's uid, the session, grade (1 bad, 2 so-so, 3 good) and comment. */
    private static final List<JsonObject> APPRAISALS = new CopyOnWriteArrayList<>();
    /** The outpatient appointments, oldest first: user, doctor, day ("yyyy-MM-dd") and moment (1 to 3). */
    private static final List<JsonObject> APPOINTMENTS = new CopyOnWriteArrayList<>();
    /**
     * The experts' consultation plans (ConsultationPlanInfo) with their "uuid" and "sessionid"; "status" is "1" while
     * the user has not answered, "2" once agreed and "0" once refused.
     */
    private static final List<JsonObject> PLANS = new CopyOnWriteArrayList<>();
    /** How many of a doctor's newest questions the doctor's page shows. */
    static final int NEWEST = 3;

    private ConsultApi() {
    }

    /** The question kept under that session id, as JSON text, or null. */
    public static String session(String sessionid) {
        JsonObject session = find(sessionid);
        return session == null ? null : session.toString();
    }

    /** The questions the user asked, oldest first, as JSON text. */
    public static List<String> sessions(String userId) {
        List<String> asked = new ArrayList<>();
        for (JsonObject session : SESSIONS) {
            if (session.get("userId").getAsString().equals(userId)) {
                asked.add(session.toString());
            }
        }
        return asked;
    }

    /**
     * The experts' side: they propose a plan for a consultation (type "1" in person at the address, "2" online) on the
     * day given, at the cost given, with the doctors taking part; the question then waits for the user to agree.
     * Gives the plan's uuid.
     */
    public static String plan(String sessionid, String type, String address, String day, String money, String... doctorIds)
            throws Refusal {
        JsonObject session = find(sessionid);
        if (session == null) {
            throw new Refusal("E0011", "没有该问诊");
        }
        JsonObject plan = new JsonObject();
        plan.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
        plan.addProperty("sessionid", sessionid);
        plan.addProperty("type", type);
        plan.addProperty("address", address);
        plan.addProperty("createTime", day);
        plan.addProperty("money", money);
        plan.addProperty("result", "");
        plan.addProperty("status", "1");
        JsonArray doctors = new JsonArray();
        for (String uid : doctorIds) {
            doctors.add(DoctorApi.doctor(uid).profile);
        }
        plan.add("doctors", doctors);
        PLANS.add(plan);
        session.addProperty("status", "consultation_project");
        session.addProperty("consultationPorject", plan.get("uuid").getAsString());
        return plan.get("uuid").getAsString();
    }

    /** The outpatient appointments, oldest first, as JSON text. */
    public static List<String> appointments() {
        List<String> all = new ArrayList<>();
        for (JsonObject a : APPOINTMENTS) {
            all.add(a.toString());
        }
        return all;
    }

    static JsonObject find(String sessionid) {
        for (JsonObject session : SESSIONS) {
            if (session.get("sessionid").getAsString().equals(sessionid)) {
                return session;
            }
        }
        return null;
    }

    /** The number of evaluations of the doctor, and how many of them are bad. */
    static int[] appraisalCounts(String doctorId) {
        int all = 0;
        int bad = 0;
        for (JsonObject a : APPRAISALS) {
            if (a.get("uid").getAsString().equals(doctorId)) {
                all++;
                bad += a.get("num").getAsInt() == 1 ? 1 : 0;
            }
        }
        return new int[]{all, bad};
    }

    /** Whether the doctor answers the question. */
    private static boolean answers(JsonObject session, String doctorId) {
        for (JsonElement doctor : session.getAsJsonArray("doctors")) {
            if (doctor.getAsJsonObject().get("uid").getAsString().equals(doctorId)) {
                return true;
            }
        }
        return false;
    }

    /** The questions the doctor answers, newest first. */
    private static List<JsonObject> answeredBy(String doctorId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject session : SESSIONS) {
            if (answers(session, doctorId)) {
                found.add(0, session);
            }
        }
        return found;
    }

    private static JsonObject ownPlan(Users.User user, Call call) throws Refusal {
        JsonObject session = ownSession(user, call.need("sessionid"));
        String uuid = call.need("uuid");
        for (JsonObject plan : PLANS) {
            if (plan.get("uuid").getAsString().equals(uuid) && plan.get("sessionid").equals(session.get("sessionid"))) {
                return plan;
            }
        }
        throw new Refusal("E0011", "没有该会诊方案");
    }

    private static JsonObject ownSession(Users.User user, String sessionid) throws Refusal {
        JsonObject session = find(sessionid);
        if (session == null || !session.get("userId").getAsString().equals(user.uuid)) {
            throw new Refusal("E0011", "没有该问诊");
        }
        return session;
    }

    private static JsonObject message(String type, String content, String des) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.addProperty("content", content);
        if (des != null) {
            m.addProperty("des", des);
        }
        return m;
    }

    /** Adds a typed or a recorded text (prefix "" for the description, "cure" or "history"), when posted. */
    private static boolean addText(Call call, JsonArray messages, String prefix, String des) {
        String content = call.param(prefix.isEmpty() ? "content" : prefix + "Content");
        String url = call.param(prefix.isEmpty() ? "url" : prefix + "URL");
        if (url != null && !url.isEmpty()) {
            JsonObject sound = message("sound", url, des);
            sound.addProperty("time", call.param(prefix.isEmpty() ? "time" : prefix + "Time", 0));
            messages.add(sound);
            return true;
        }
        if (content != null && !content.isEmpty()) {
            messages.add(message("txt", content, des));
            return true;
        }
        return false;
    }

    private static void addPictures(Call call, JsonArray messages, String param, String type) {
        String keys = call.param(param);
        if (keys != null && !keys.isEmpty()) {
            for (String key : keys.split(",")) {
                messages.add(message(type, key, null));
            }
        }
    }

    /** The first messages of a question from what was posted: phone number, description, more details, pictures. */
    private static JsonArray initMessage(Call call) throws Refusal {
        JsonArray messages = new JsonArray();
        String mobile = call.param("mobile");
        if (mobile != null && !mobile.isEmpty()) {
            messages.add(message("txt", mobile, "mobile"));
        }
        if (!addText(call, messages, "", "default")) {
            throw new Refusal("E0001", "必须输入病情描述或语音");
        }
        addText(call, messages, "cure", "cure");
        addText(call, messages, "history", "history");
        addPictures(call, messages, "imgs", "img");
        addPictures(call, messages, "historyImgs", "historyImg");
        return messages;
    }

    static void register() {
        Backend.onReset(() -> {
            SESSIONS.clear();
            APPRAISALS.clear();
            APPOINTMENTS.clear();
            PLANS.clear();
        });
        Backend.route("/iface/token/message/create", call -> {
            Users.User user = call.user();
            String type = call.need("sessionType");
            JsonObject session = new JsonObject();
            String sessionid = UUID.randomUUID().toString().replace("-", "");
            session.addProperty("sessionid", sessionid);
            session.addProperty("sessionType", type);
            session.addProperty("userId", user.uuid);
            session.add("doctors", new JsonArray());
            session.add("users", new JsonArray());
            MessageApi.join(session, user.uuid, user.profile);
            JsonObject order = null;
            if (type.equals("consultation")) {
                call.need("familyId");
                call.need("mobile");
                session.addProperty("status", "consultation_waiting");
            } else if (type.equals("proficient")) {
                DoctorApi.Doctor doctor = DoctorApi.doctor(call.need("doctorId"));
                order = OrderApi.ownOrder(user, call.need("orderCode"));
                if (order.get("status").getAsInt() != OrderApi.PAID || order.has("sessionid")
                        || !order.get("doctorId").getAsString().equals(doctor.uid())) {
                    throw new Refusal("E0013", "该订单不能用于问诊");
                }
                session.addProperty("doctorId", doctor.uid());
                session.addProperty("orderCode", order.get("out_trade_no").getAsString());
                session.getAsJsonArray("doctors").add(doctor.profile);
                MessageApi.join(session, doctor.uid(), doctor.profile);
                session.addProperty("status", "talking");
            } else if (type.equals("shortcut")) {
                session.addProperty("status", "waiting");
            } else {
                throw new Refusal("E0001", "未知的问诊类型 " + type);
            }
            String familyId = call.param("familyId");
            if (familyId != null && !familyId.isEmpty()) {
                session.addProperty("familyId", FamilyApi.member(user, familyId).get("uuid").getAsString());
            }
            session.add("initMessage", initMessage(call));
            session.addProperty("latitude", call.param("latitude"));
            session.addProperty("longitude", call.param("longitude"));
            session.addProperty("num", "0");
            session.addProperty("version", "1");
            session.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            if (order != null) {
                order.addProperty("sessionid", sessionid);
            }
            SESSIONS.add(session);
            return sessionid;
        });
        // The personal centre's count of the user's consultations.
        Backend.route("/iface/token/my/session/count", call -> sessions(call.user().uuid).size());
        // The user's questions, newest first: the one-to-one ones (to a doctor or quick) for type oneToOne, else the
        // consultations of the experts.
        Backend.route("/iface/token/message/session/list", call -> {
            Users.User user = call.user();
            boolean oneToOne = "oneToOne".equals(call.param("type"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject session : SESSIONS) {
                if (session.get("userId").getAsString().equals(user.uuid)
                        && session.get("sessionType").getAsString().equals("consultation") != oneToOne) {
                    found.add(0, session);
                }
            }
            return Pages.page(found, call).get("result");
        });
        Backend.route("/iface/doctor/session/count", call -> answeredBy(DoctorApi.doctor(call.need("doctorId")).uid()).size());
        Backend.route("/iface/doctor/session/newest", call -> {
            List<JsonObject> newest = answeredBy(DoctorApi.doctor(call.need("doctorId")).uid());
            return newest.subList(0, Math.min(NEWEST, newest.size()));
        });
        Backend.route("/iface/token/consultation", call -> ownPlan(call.user(), call));
        // The user agrees to the plan (YES), and the consultation begins, or refuses it (NO), and the experts prepare another.
        Backend.route("/iface/token/consultation/status", call -> {
            Users.User user = call.user();
            JsonObject plan = ownPlan(user, call);
            String answer = call.need("status");
            if (!plan.get("status").getAsString().equals("1")) {
                throw new Refusal("E0013", "该方案已答复");
            }
            JsonObject session = find(plan.get("sessionid").getAsString());
            if (answer.equals("YES")) {
                plan.addProperty("status", "2");
                session.addProperty("status", "consultation_talking");
                session.add("doctors", plan.get("doctors").deepCopy());
                for (JsonElement doctor : plan.getAsJsonArray("doctors")) {
                    MessageApi.join(session, doctor.getAsJsonObject().get("uid").getAsString(), doctor.getAsJsonObject());
                }
            } else if (answer.equals("NO")) {
                plan.addProperty("status", "0");
                session.addProperty("status", "consultation_waiting");
                session.remove("consultationPorject");
            } else {
                throw new Refusal("E0001", "只能同意（YES）或拒绝（NO）");
            }
            return "提交成功";
        });
        Backend.route("/iface/token/message/consultation/update", call -> {
            JsonObject session = ownSession(call.user(), call.need("sessionid"));
            if (session.get("status").getAsString().equals("consultation_close")) {
                throw new Refusal("E0013", "会诊已结束，不能修改");
            }
            session.add("initMessage", initMessage(call));
            session.addProperty("version", session.get("version").getAsInt() + 1 + "");
            return session.get("sessionid").getAsString();
        });
        Backend.route("/iface/token/doctor/appraise", call -> {
            Users.User user = call.user();
            JsonObject session = ownSession(user, call.need("sessionid"));
            int num = call.param("num", 0);
            if (num < 1 || num > 3) {
                throw new Refusal("E0001", "评分只能是 1、2 或 3");
            }
            String comment = call.need("comment");
            List<DoctorApi.Doctor> doctors = new ArrayList<>();
            for (String uid : call.need("uid").split(",")) {
                DoctorApi.Doctor doctor = DoctorApi.doctor(uid);
                for (JsonObject a : APPRAISALS) {
                    if (a.get("uid").getAsString().equals(uid)
                            && a.get("sessionid").getAsString().equals(session.get("sessionid").getAsString())) {
                        throw new Refusal("E0012", "已评价过该医生");
                    }
                }
                doctors.add(doctor);
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            for (DoctorApi.Doctor doctor : doctors) {
                JsonObject a = new JsonObject();
                a.addProperty("uid", doctor.uid());
                a.addProperty("sessionid", session.get("sessionid").getAsString());
                a.addProperty("nickname", user.profile.get("nickName").getAsString());
                a.addProperty("portrait", user.profile.get("portrait").getAsString());
                a.addProperty("comment", comment);
                a.addProperty("num", num);
                a.addProperty("createTime", now);
                APPRAISALS.add(a);
            }
            session.addProperty("num", String.valueOf(num));
            return "评价成功";
        });
        Backend.route("/iface/doctor/appraise/list", call -> {
            String doctorId = DoctorApi.doctor(call.need("doctorId")).uid();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : APPRAISALS) {
                if (a.get("uid").getAsString().equals(doctorId)) {
                    found.add(0, a);
                }
            }
            return Pages.page(found, call);
        });
        Backend.route("/iface/token/work/offline/save", call -> {
            Users.User user = call.user();
            DoctorApi.Doctor doctor = DoctorApi.doctor(call.need("doctorId"));
            String day = call.need("bespokeTime");
            int moment = call.param("moment", 0);
            LocalDate date;
            try {
                date = LocalDate.parse(day);
            } catch (DateTimeParseException e) {
                throw new Refusal("E0001", "预约日期格式错误");
            }
            if (moment < 1 || moment > 3 || date.isBefore(LocalDate.now())
                    || !doctor.works(date.getDayOfWeek().getValue() - 1, moment - 1)) {
                throw new Refusal("E0015", "医生该时段不出诊");
            }
            int booked = 0;
            for (JsonObject a : APPOINTMENTS) {
                if (a.get("doctorId").getAsString().equals(doctor.uid()) && a.get("bespokeTime").getAsString().equals(day)
                        && a.get("moment").getAsInt() == moment) {
                    if (a.get("userId").getAsString().equals(user.uuid)) {
                        throw new Refusal("E0012", "您已经预约了这个时段");
                    }
                    booked++;
                }
            }
            if (booked >= PATIENTS_PER_MOMENT) {
                throw new Refusal("E0016", "医生该时段的预约已满");
            }
            JsonObject appointment = new JsonObject();
            appointment.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
            appointment.addProperty("userId", user.uuid);
            appointment.addProperty("doctorId", doctor.uid());
            appointment.addProperty("bespokeTime", day);
            appointment.addProperty("moment", moment);
            APPOINTMENTS.add(appointment);
            return appointment;
        });
    }
}
