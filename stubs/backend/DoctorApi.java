// Part of the backend replacement (see Backend): the doctors it keeps (profile, price of a picture consultation,
// whether they are experts, outpatient hours) and the requests that read them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DoctorApi {

    /** A doctor the server keeps. */
    public static final class Doctor {
        /** The profile as the app reads it (DoctorInfoModel). */
        public final JsonObject profile = new JsonObject();
        /** What a picture consultation costs, in cents. */
        public final int price;
        /** Whether the doctor is one of the experts that expert help lists. */
        public final boolean expert;
        /** Outpatient hours: for each weekday from Monday, morning, afternoon and evening. */
        private final boolean[][] hours = new boolean[7][3];

        Doctor(int price, boolean expert, String hours) {
            this.price = price;
            this.expert = expert;
            String[] days = hours.split(" ");
            for (int day = 0; day < 7; day++) {
                for (int moment = 0; moment < 3; moment++) {
                    this.hours[day][moment] = days[day].charAt(moment) == '1';
                }
            }
        }

        public String uid() {
            return profile.get("uid").getAsString();
        }

        /** Whether the doctor sees patients on the weekday (0 = Monday) at the moment (0 = morning, 1 = afternoon, 2 = evening). */
        public boolean works(int weekday, int moment) {
            return hours[weekday][moment];
        }
    }

    /** The doctors, in the order the expert lists show them. */
    private static final List<Doctor> DOCTORS = new ArrayList<>();

    static {
        // Hours: seven groups, Monday first, each giving morning, afternoon and evening ('1' = sees patients).
        add("doctor1", "张明", "儿科", "主任医师", "市第一人民医院", "小儿呼吸道感染、哮喘、发热", 2000, true,
                "100 000 010 000 100 000 000");
        add("doctor2", "李静", "妇产科", "副主任医师", "市妇幼保健院", "孕期保健、产后恢复", 3000, true,
                "010 100 000 100 000 010 000");
        add("doctor3", "王强", "心血管内科", "主治医师", "市第二人民医院", "高血压、冠心病的诊治", 1500, false,
                "100 100 100 100 100 000 000");
        add("doctor4", "陈芳", "内分泌科", "主任医师", "省人民医院", "糖尿病、甲状腺疾病", 5000, true,
                "000 010 000 010 000 000 100");
    }

    private DoctorApi() {
    }

    private static void add(String uid, String name, String department, String title, String hospital, String specialize,
                            int price, boolean expert, String hours) {
        Doctor d = new Doctor(price, expert, hours);
        d.profile.addProperty("uid", uid);
        d.profile.addProperty("nickName", name);
        d.profile.addProperty("portrait", "");
        d.profile.addProperty("departmentsName", department);
        d.profile.addProperty("jobTitle", title);
        d.profile.addProperty("hospital", hospital);
        d.profile.addProperty("specialize", specialize);
        d.profile.addProperty("des", name + "，" + hospital + department + title + "，擅长" + specialize + "。");
        d.profile.addProperty("authentication", 1);
        DOCTORS.add(d);
    }

    public static List<Doctor> all() {
        return Collections.unmodifiableList(DOCTORS);
    }

    /** The doctor with that uid; refused when there is none. */
    public static Doctor doctor(String uid) throws Refusal {
        for (Doctor d : DOCTORS) {
            if (d.uid().equals(uid)) {
                return d;
            }
        }
        throw new Refusal("E0009", "没有该医生");
    }

    private static JsonArray profiles(List<Doctor> doctors) {
        JsonArray list = new JsonArray();
        for (Doctor d : doctors) {
            list.add(d.profile);
        }
        return list;
    }

    private static List<Doctor> experts() {
        List<Doctor> experts = new ArrayList<>();
        for (Doctor d : DOCTORS) {
            if (d.expert) {
                experts.add(d);
            }
        }
        return experts;
    }

    static void register() {
        Backend.route("/iface/doctor/expand", call -> doctor(call.need("doctorId")).profile);
        Backend.route("/iface/user", call -> {
            Doctor d = doctor(call.need("uid"));
            JsonObject user = new JsonObject();
            for (String key : new String[]{"uid", "nickName", "portrait"}) {
                user.add(key, d.profile.get(key));
            }
            int[] counts = ConsultApi.appraisalCounts(d.uid());
            user.addProperty("appraiseCount", counts[0]);
            user.addProperty("low", counts[1]);
            return user;
        });
        Backend.route("/iface/doctor/top", call -> profiles(experts()));
        Backend.route("/iface/doctor/specialist", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (Doctor d : experts()) {
                found.add(d.profile);
            }
            return Pages.page(found, call);
        });
        Backend.route("/iface/definition/doctor/work", call -> {
            Doctor d = doctor(call.need("doctorId"));
            JsonArray week = new JsonArray();
            for (int day = 0; day < 7; day++) {
                JsonArray moments = new JsonArray();
                for (int moment = 0; moment < 3; moment++) {
                    moments.add(d.works(day, moment));
                }
                JsonObject content = new JsonObject();
                content.add("isExist", moments);
                week.add(content);
            }
            JsonObject work = new JsonObject();
            work.addProperty("doctorId", d.uid());
            work.add("content", week);
            JsonArray answer = new JsonArray();
            answer.add(work);
            return answer;
        });
    }
}
