// Part of the backend replacement (see Backend): the articles the app lists by kind (code) and week (sort), and the
// web page of each.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ArticleApi {

    private static final List<JsonObject> ARTICLES = new ArrayList<>();

    static {
        add("WZ01", "家庭医生", 0, 8);
        add("WZ02", "疫苗须知", 0, 15);
        add("WZ18", "营养课堂", 0, 12);
        add("WZ19", "运动锻炼", 0, 8);
        add("WZ03", "孕期第%d周", 1, 41);
        add("WZ04", "孕期营养第%d周", 1, 41);
        add("WZ17", "宝宝第%d周", 0, 53);
    }

    private ArticleApi() {
    }

    /** Articles of a kind: one for each week from firstWeek when the title counts weeks, else count of them. */
    private static void add(String code, String title, int firstWeek, int count) {
        boolean weekly = title.contains("%d");
        for (int i = 0; i < count; i++) {
            int sort = weekly ? firstWeek + i : i + 1;
            JsonObject a = new JsonObject();
            a.addProperty("uuid", code + "-" + sort);
            a.addProperty("code", code);
            a.addProperty("sort", sort);
            a.addProperty("title", weekly ? String.format(title, sort) : title + " " + sort);
            a.addProperty("des", (weekly ? String.format(title, sort) : title) + "的要点。");
            a.addProperty("small", "");
            a.addProperty("medium", "");
            ARTICLES.add(a);
        }
    }

    static void register() {
        Backend.route("/iface/article", call -> {
            String code = call.need("code");
            String sort = call.param("sort");
            int page = call.param("page", 1);
            int limit = call.param("limit", 10);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : ARTICLES) {
                if (a.get("code").getAsString().equals(code) && (sort == null || a.get("sort").getAsString().equals(sort))) {
                    found.add(a);
                }
            }
            JsonArray result = new JsonArray();
            for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
                result.add(found.get(i));
            }
            JsonObject content = new JsonObject();
            content.addProperty("total", found.size());
            content.add("result", result);
            return content;
        });
        for (JsonObject a : ARTICLES) {
            String html = "<html><head><meta charset=\"utf-8\"><title>" + a.get("title").getAsString() + "</title></head><body><h1>"
                    + a.get("title").getAsString() + "</h1><p>" + a.get("des").getAsString() + "</p></body></html>";
            Backend.route("/html/" + a.get("uuid").getAsString() + ".html",
                    call -> new Backend.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
