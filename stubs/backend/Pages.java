// Part of the backend replacement (see Backend): one page of a list, as the app's paged lists read it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class Pages {

    private Pages() {
    }

    /** {"total", "result"}: the items of the page that the call asks for ("page" from 1, "limit" 10 unless given). */
    static JsonObject page(List<JsonObject> found, Call call) {
        int page = call.param("page", 1);
        int limit = call.param("limit", 10);
        JsonArray result = new JsonArray();
        for (int i = Math.max(0, (page - 1) * limit); i < Math.min(found.size(), page * limit); i++) {
            result.add(found.get(i));
        }
        JsonObject content = new JsonObject();
        content.addProperty("total", found.size());
        content.add("result", result);
        return content;
    }
}
