// Part of the backend replacement (see Backend): each family member's blood pressure and blood glucose readings.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HealthApi {

    /** A page of readings holds this many, as many as the app's charts show. */
    private static final int PAGE = 20;
    /** Blood pressure readings by the member's uuid. */
    private static final Map<String, List<JsonObject>> PRESSURE = new ConcurrentHashMap<>();
    /** Blood glucose readings by the member's uuid. */
    private static final Map<String, List<JsonObject>> SUGAR = new ConcurrentHashMap<>();

    private HealthApi() {
    }

    static void register() {
        Backend.onReset(PRESSURE::clear);
        Backend.onReset(SUGAR::clear);
        Backend.route("/iface/token/family/blood_pressure", call -> page(PRESSURE, call));
        Backend.route("/iface/token/family/blood_sugar", call -> page(SUGAR, call));
        Backend.route("/iface/token/family/blood_pressure/save", call -> {
            List<JsonObject> readings = readings(PRESSURE, call);
            JsonObject r = reading(readings, call);
            r.addProperty("systolicBloodPressure", number(call, "systolicBloodPressure"));
            r.addProperty("dastolicPressure", number(call, "dastolicPressure"));
            r.addProperty("heartRate", number(call, "heartRate"));
            return keep(readings, r);
        });
        Backend.route("/iface/token/family/blood_sugar/save", call -> {
            List<JsonObject> readings = readings(SUGAR, call);
            JsonObject r = reading(readings, call);
            r.addProperty("bloodSugar", number(call, "bloodSugar"));
            int state = call.param("state", 0);
            if (state < 1 || state > 8) {
                throw new Refusal("E0001", "记录时间不正确");
            }
            r.addProperty("state", state);
            r.addProperty("sign", call.param("sign"));
            r.addProperty("des", call.param("des"));
            return keep(readings, r);
        });
    }

    /** The readings of the member that familyId names, which must be the caller's. */
    private static List<JsonObject> readings(Map<String, List<JsonObject>> all, Call call) throws Refusal {
        String familyId = FamilyApi.member(call.user(), call.need("familyId")).get("uuid").getAsString();
        return all.computeIfAbsent(familyId, k -> new CopyOnWriteArrayList<>());
    }

    /** The reading that uuid names, or a new one when uuid is empty; its record time is the one posted. */
    private static JsonObject reading(List<JsonObject> readings, Call call) throws Refusal {
        String uuid = call.param("uuid");
        JsonObject r = null;
        if (uuid == null || uuid.isEmpty()) {
            r = new JsonObject();
            r.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
        } else {
            for (JsonObject old : readings) {
                if (old.get("uuid").getAsString().equals(uuid)) {
                    r = old;
                }
            }
            if (r == null) {
                throw new Refusal("E0011", "没有该记录");
            }
        }
        r.addProperty("recordTime", call.need("recordTime"));
        return r;
    }

    private static JsonObject keep(List<JsonObject> readings, JsonObject r) {
        if (!readings.contains(r)) {
            readings.add(r);
        }
        return r;
    }

    /** A posted number, kept as the text the app sent; refused when it is not a number. */
    private static String number(Call call, String name) throws Refusal {
        String value = call.need(name);
        try {
            Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new Refusal("E0001", name + " 不是数字");
        }
        return value;
    }

    /** One page of the member's readings, the newest first: {"total", "result"}. */
    private static JsonObject page(Map<String, List<JsonObject>> all, Call call) throws Refusal {
        List<JsonObject> sorted = new ArrayList<>(readings(all, call));
        sorted.sort(Comparator.comparing((JsonObject r) -> r.get("recordTime").getAsString()).reversed());
        int page = call.param("page", 1);
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(sorted.size(), page * PAGE); i++) {
            result.add(sorted.get(i));
        }
        JsonObject content = new JsonObject();
        content.addProperty("total", sorted.size());
        content.add("result", result);
        return content;
    }
}
