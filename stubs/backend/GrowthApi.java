// Part of the backend replacement (see Backend): a child's growth records, each a date's height, weight, head and chest.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GrowthApi {

    private static final String[] MEASURES = {"stature", "weight", "headCircumference", "chestMeasuremen"};
    /** Each member's records, by the member's uuid. */
    private static final Map<String, List<JsonObject>> RECORDS = new ConcurrentHashMap<>();

    private GrowthApi() {
    }

    private static double number(String value) throws Refusal {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new Refusal("E0001", "数值有误：" + value);
        }
    }

    static void register() {
        Backend.onReset(RECORDS::clear);
        // The member's records, the newest date first, as the app puts a new one at the list's head.
        Backend.route("/iface/token/family/growth", call -> {
            String familyId = FamilyApi.member(call.user(), call.need("familyId")).get("uuid").getAsString();
            List<JsonObject> list = new ArrayList<>(RECORDS.getOrDefault(familyId, List.of()));
            list.sort(Comparator.comparing((JsonObject r) -> r.get("recordTime").getAsString()).reversed());
            return list;
        });
        Backend.route("/iface/token/family/growth/save", call -> {
            String familyId = FamilyApi.member(call.user(), call.need("familyId")).get("uuid").getAsString();
            JsonObject record = new JsonObject();
            record.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
            record.addProperty("recordTime", call.need("recordTime"));
            boolean any = false;
            for (String measure : MEASURES) {
                // The app sends 0 for a measure left empty; a measure not taken is left out, as the app reads it.
                String value = call.param(measure);
                if (value != null && !value.isEmpty() && number(value) > 0) {
                    record.addProperty(measure, value);
                    any = true;
                }
            }
            if (!any) {
                throw new Refusal("E0001", "必须上传其中的一项");
            }
            RECORDS.computeIfAbsent(familyId, k -> new CopyOnWriteArrayList<>()).add(0, record);
            return record;
        });
    }
}
