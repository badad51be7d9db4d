// Part of the backend replacement (see Backend): the doctors it keeps (profile, price of a picture consultation,
// whether they are experts or family doctors, whom they treat, outpatient hours), the hospitals and departments they
// work in, and what each user keeps of them: favourite doctors and doctors the user is related to (a family doctor
// signed for, or a doctor added by scanning the doctor's QR code).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DoctorApi {

    /** A hospital: its uuid, name and address (province and city, then the street). */
    private static final List<JsonObject> HOSPITALS = new ArrayList<>();
    /** The departments the doctors belong to, as the department filter lists them: uuid and name. */
    private static final List<JsonObject> DEPARTMENTS = new ArrayList<>();

    /** A doctor the server keeps. */
    public static final class Doctor {
        /** The profile as the app reads it (DoctorInfoModel). */
        public final JsonObject profile = new JsonObject();
        /** What a picture consultation costs, in cents. */
        public final int price;
        /** Whether the doctor is one of the experts that expert help lists. */
        public final boolean expert;
        /** Whether users can sign the doctor as their family doctor. */
        public final boolean familyDoctor;
        /** The department's uuid. */
        final String department;
        /** Whom the doctor treats: the family member types (gravida, infant, oldpeople, youth). */
        final List<String> crowds;
        /** Outpatient hours: for each weekday from Monday, morning, afternoon and evening. */
        private final boolean[][] hours = new boolean[7][3];

        Doctor(int price, boolean expert, boolean familyDoctor, String department, String crowds, String hours) {
            this.price = price;
            this.expert = expert;
            this.familyDoctor = familyDoctor;
            this.department = department;
            this.crowds = Arrays.asList(crowds.split(","));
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

        /** The share of evaluations that are not bad, in percent (100 before any). */
        int satisfaction() {
            int[] counts = ConsultApi.appraisalCounts(uid());
            return counts[0] == 0 ? 100 : 100 - counts[1] * 100 / counts[0];
        }
    }

    /** The doctors, in the order the expert lists show them. */
    private static final List<Doctor> DOCTORS = new ArrayList<>();

    /** A user's favourite doctor: "userId", "doctorId". */
    private static final List<JsonObject> COLLECTS = new CopyOnWriteArrayList<>();
    /**
     * A user's relation to a doctor: "userId", "doctorId", "familyDoctor" (whether signed as the family doctor) and,
     * for a family doctor, the signing form's "realName", "pid", "address" and "linkPhone".
     */
    private static final List<JsonObject> RELATIONS = new CopyOnWriteArrayList<>();

    static {
        hospital("hospital1", "市第一人民医院", "示例省示例市", "人民路1号");
        hospital("hospital2", "市妇幼保健院", "示例省示例市", "健康路8号");
        hospital("hospital3", "市第二人民医院", "示例省示例市", "解放路36号");
        hospital("hospital4", "省人民医院", "示例省省城", "中山路100号");
        department("department1", "儿科");
        department("department2", "妇产科");
        department("department3", "心血管内科");
        department("department4", "内分泌科");
        // Crowds: whom the doctor treats. Hours: seven groups, Monday first, each giving morning, afternoon and evening
        // ('1' = sees patients).
        add("doctor1", "张明", "department1", "主任医师", "hospital1", "小儿呼吸道感染、哮喘、发热", 2000, true, true,
                "infant", "100 000 010 000 100 000 000");
        add("doctor2", "李静", "department2", "副主任医师", "hospital2", "孕期保健、产后恢复", 3000, true, false,
                "gravida", "010 100 000 100 000 010 000");
        add("doctor3", "王强", "department3", "主治医师", "hospital3", "高血压、冠心病的诊治", 1500, false, true,
                "oldpeople,youth", "100 100 100 100 100 000 000");
        add("doctor4", "陈芳", "department4", "主任医师", "hospital4", "糖尿病、甲状腺疾病", 5000, true, false,
                "gravida,oldpeople,youth", "000 010 000 010 000 000 100");
    }

    private DoctorApi() {
    }

    private static void hospital(String uuid, String name, String area, String street) {
        JsonObject h = new JsonObject();
        h.addProperty("uuid", uuid);
        h.addProperty("name", name);
        h.addProperty("pAreaAddress", area);
        h.addProperty("areaAddress", street);
        HOSPITALS.add(h);
    }

    private static void department(String uuid, String name) {
        JsonObject d = new JsonObject();
        d.addProperty("uuid", uuid);
        d.addProperty("name", name);
        DEPARTMENTS.add(d);
    }

    private static JsonObject byUuid(List<JsonObject> list, String uuid) {
        for (JsonObject o : list) {
            if (o.get("uuid").getAsString().equals(uuid)) {
                return o;
            }
        }
        throw new IllegalArgumentException(uuid);
    }

    private static void add(String uid, String name, String department, String title, String hospital, String specialize,
                            int price, boolean expert, boolean familyDoctor, String crowds, String hours) {
        Doctor d = new Doctor(price, expert, familyDoctor, department, crowds, hours);
        JsonObject h = byUuid(HOSPITALS, hospital);
        String departmentName = byUuid(DEPARTMENTS, department).get("name").getAsString();
        d.profile.addProperty("uid", uid);
        d.profile.addProperty("nickName", name);
        d.profile.addProperty("portrait", "");
        d.profile.addProperty("departmentsName", departmentName);
        d.profile.addProperty("jobTitle", title);
        d.profile.addProperty("hospital", h.get("name").getAsString());
        d.profile.addProperty("pAreaAddress", h.get("pAreaAddress").getAsString());
        d.profile.addProperty("areaAddress", h.get("areaAddress").getAsString());
        d.profile.addProperty("specialize", specialize);
        d.profile.addProperty("des", name + "，" + h.get("name").getAsString() + departmentName + title + "，擅长" + specialize + "。");
        d.profile.addProperty("authentication", 1);
        d.profile.addProperty("account", "1390000000" + uid.substring(uid.length() - 1));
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

    /** The profiles of the doctors with these uids, in that order. */
    private static List<JsonObject> profilesOf(List<String> uids) throws Refusal {
        List<JsonObject> profiles = new ArrayList<>();
        for (String uid : uids) {
            profiles.add(doctor(uid).profile);
        }
        return profiles;
    }

    /** The uids of the doctors in the user's entries of the list (favourites or relations), newest first. */
    private static List<String> doctorsOf(List<JsonObject> entries, Users.User user) {
        List<String> uids = new ArrayList<>();
        for (JsonObject entry : entries) {
            if (entry.get("userId").getAsString().equals(user.uuid)) {
                uids.add(0, entry.get("doctorId").getAsString());
            }
        }
        return uids;
    }

    private static JsonObject entry(List<JsonObject> entries, Users.User user, String doctorId) {
        for (JsonObject entry : entries) {
            if (entry.get("userId").getAsString().equals(user.uuid) && entry.get("doctorId").getAsString().equals(doctorId)) {
                return entry;
            }
        }
        return null;
    }

    /** Relates the user to the doctor, as the family doctor with the signing form's details when familyDoctor is YES. */
    private static String saveRelation(Call call) throws Refusal {
        Users.User user = call.user();
        Doctor doctor = doctor(call.need("doctorId"));
        boolean family = "YES".equals(call.param("familyDoctor"));
        JsonObject form = new JsonObject();
        if (family) {
            if (!doctor.familyDoctor) {
                throw new Refusal("E0013", "该医生不提供家庭医生服务");
            }
            for (String key : new String[]{"realName", "pid", "address", "linkPhone"}) {
                form.addProperty(key, call.need(key));
            }
            for (JsonObject relation : RELATIONS) {
                if (relation.get("userId").getAsString().equals(user.uuid)) {
                    relation.addProperty("familyDoctor", false);
                }
            }
        }
        JsonObject relation = entry(RELATIONS, user, doctor.uid());
        if (relation == null) {
            relation = new JsonObject();
            relation.addProperty("userId", user.uuid);
            relation.addProperty("doctorId", doctor.uid());
            relation.addProperty("familyDoctor", false);
            RELATIONS.add(relation);
        }
        if (family) {
            relation.addProperty("familyDoctor", true);
            for (String key : form.keySet()) {
                relation.add(key, form.get(key));
            }
        }
        return "添加成功";
    }

    /** The doctors that /iface/doctor/find lists: by crowd, department and family doctors, sorted by satisfaction when asked. */
    private static List<JsonObject> find(Call call) {
        String crowd = call.param("crowd");
        String department = call.param("departmentsId");
        boolean family = "family".equals(call.param("familyDoctor"));
        List<Doctor> found = new ArrayList<>();
        for (Doctor d : DOCTORS) {
            if ((crowd == null || crowd.isEmpty() || d.crowds.contains(crowd))
                    && (department == null || department.isEmpty() || d.department.equals(department))
                    && (!family || d.familyDoctor)) {
                found.add(d);
            }
        }
        String high = call.param("high");
        if ("1".equals(high) || "0".equals(high)) {
            Comparator<Doctor> bySatisfaction = Comparator.comparingInt(Doctor::satisfaction);
            found.sort("1".equals(high) ? bySatisfaction : bySatisfaction.reversed());
        }
        List<JsonObject> profiles = new ArrayList<>();
        for (Doctor d : found) {
            profiles.add(d.profile);
        }
        return profiles;
    }

    static void register() {
        Backend.onReset(() -> {
            COLLECTS.clear();
            RELATIONS.clear();
        });
        Backend.route("/iface/hospital/departments", call -> DEPARTMENTS);
        Backend.route("/iface/doctor/find", call -> Pages.page(find(call), call));
        Backend.route("/iface/doctor/relation/count", call -> {
            String uid = doctor(call.need("doctorId")).uid();
            int patients = 0;
            for (JsonObject relation : RELATIONS) {
                patients += relation.get("doctorId").getAsString().equals(uid) ? 1 : 0;
            }
            return patients;
        });
        Backend.route("/iface/token/user/collect", call -> {
            Users.User user = call.user();
            String uid = doctor(call.need("doctorId")).uid();
            if (entry(COLLECTS, user, uid) != null) {
                throw new Refusal("E0012", "已收藏该医生");
            }
            JsonObject collect = new JsonObject();
            collect.addProperty("userId", user.uuid);
            collect.addProperty("doctorId", uid);
            COLLECTS.add(collect);
            return "收藏成功";
        });
        Backend.route("/iface/token/user/collect/del", call -> {
            JsonObject collect = entry(COLLECTS, call.user(), call.need("doctorId"));
            if (collect == null) {
                throw new Refusal("E0011", "没有收藏该医生");
            }
            COLLECTS.remove(collect);
            return "已取消收藏";
        });
        Backend.route("/iface/token/user/collect/list", call -> Pages.page(profilesOf(doctorsOf(COLLECTS, call.user())), call));
        Backend.route("/iface/token/my/doctor/list", call -> Pages.page(profilesOf(doctorsOf(RELATIONS, call.user())), call));
        Backend.route("/iface/token/user/relation/save", DoctorApi::saveRelation);
        // The family doctor's profile, or an empty one when the user has signed none.
        Backend.route("/iface/token/user/myfamilyDoctor", call -> {
            Users.User user = call.user();
            for (JsonObject relation : RELATIONS) {
                if (relation.get("userId").getAsString().equals(user.uuid) && relation.get("familyDoctor").getAsBoolean()) {
                    return doctor(relation.get("doctorId").getAsString()).profile;
                }
            }
            return new JsonObject();
        });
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
