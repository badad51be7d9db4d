// Part of the backend replacement (see Backend): each user's family members and the chronic diseases to choose from.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FamilyApi {

    /** The chronic diseases the server keeps, by uuid. */
    private static final Map<String, String> CHRONIC = new LinkedHashMap<>();
    /** Each user's members, by the user's uuid, in the order they were added. */
    private static final Map<String, List<JsonObject>> MEMBERS = new ConcurrentHashMap<>();

    static {
        String[] names = {"高血压", "糖尿病", "冠心病", "慢性阻塞性肺病", "脑卒中", "慢性肾病"};
        for (int i = 0; i < names.length; i++) {
            CHRONIC.put("chronic" + (i + 1), names[i]);
        }
    }

    private FamilyApi() {
    }

    /** The user's member with that uuid; refused when there is none. */
    public static JsonObject member(Users.User user, String uuid) throws Refusal {
        for (JsonObject m : members(user)) {
            if (m.get("uuid").getAsString().equals(uuid)) {
                return m;
            }
        }
        throw new Refusal("E0010", "没有该家庭成员");
    }

    private static List<JsonObject> members(Users.User user) {
        return MEMBERS.computeIfAbsent(user.uuid, k -> new CopyOnWriteArrayList<>());
    }

    private static JsonArray chronic(String uuids) {
        JsonArray list = new JsonArray();
        if (uuids != null && !uuids.isEmpty()) {
            for (String uuid : uuids.split(",")) {
                if (CHRONIC.containsKey(uuid)) {
                    JsonObject d = new JsonObject();
                    d.addProperty("uuid", uuid);
                    d.addProperty("name", CHRONIC.get(uuid));
                    list.add(d);
                }
            }
        }
        return list;
    }

    static void register() {
        Backend.onReset(MEMBERS::clear);
        Backend.route("/iface/disease/chronic", call -> chronic(String.join(",", CHRONIC.keySet())));
        Backend.route("/iface/token/user/family", call -> new ArrayList<>(members(call.user())));
        Backend.route("/iface/token/user/family/get", call -> member(call.user(), call.need("uuid")));
        Backend.route("/iface/token/user/family/add", call -> {
            Users.User user = call.user();
            String familyId = call.param("familyId");
            JsonObject m;
            if (familyId == null || familyId.isEmpty()) {
                m = new JsonObject();
                m.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
                members(user).add(m);
            } else {
                m = member(user, familyId);
            }
            m.addProperty("name", call.need("name"));
            m.addProperty("type", call.need("type"));
            m.addProperty("portrait", call.param("portrait"));
            m.addProperty("sex", call.param("sex", 0));
            m.addProperty("age", call.param("age", 0));
            m.addProperty("edc", call.param("edc"));
            m.addProperty("birthday", call.param("birthday"));
            m.add("disease", chronic(call.param("disease")));
            // FamilyAddActivity keeps the answer's content as the member's uuid.
            return m.get("uuid").getAsString();
        });
        Backend.route("/iface/token/user/family/del", call -> {
            Users.User user = call.user();
            members(user).remove(member(user, call.need("familyId")));
            return "删除成功";
        });
    }
}
