// Replacement for the app's backend, the maker's server, which can't be had: a small HTTP server in memory. The app's
// URLs stay as written; the JVM's http.proxyHost/http.proxyPort point every request at this server, which answers
// by path alone. Each area of the app registers its requests from a class of its own beside this one.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Backend {

    /** What a request answers: the content of a success, or raw bytes when it returns a {@link Raw}. */
    public interface Route {
        Object answer(Call call) throws Refusal;
    }

    /** A request's answer that is sent as it is, not wrapped in {"code", "content"}. */
    public static final class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    public static final Gson GSON = new Gson();
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static final List<Runnable> RESETS = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    private Backend() {
    }

    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    static void onReset(Runnable reset) {
        RESETS.add(reset);
    }

    /** Starts the server once, on the port that http.proxyPort names. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        UserApi.register();
        FileApi.register();
        FamilyApi.register();
        ArticleApi.register();
        ForumApi.register();
        HealthApi.register();
        DoctorApi.register();
        ConsultApi.register();
        OrderApi.register();
        GrowthApi.register();
        MessageApi.register();
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18080)), 0);
        server.createContext("/", Backend::handle);
        server.start();
        log("listening on " + server.getAddress());
    }

    /** Forgets everything that was posted: users, tokens and what each area keeps. */
    public static synchronized void reset() {
        for (Runnable reset : RESETS) {
            reset.run();
        }
    }

    static void log(String message) {
        System.out.println("[backend] " + message);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Call call = new Call(exchange.getRequestMethod(), path, readAll(exchange.getRequestBody()),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders());
            Route route = ROUTES.get(path);
            if (route == null) {
                route = FileApi.file(path);
            }
            if (route == null) {
                status = 404;
                out = ("no such request: " + path).getBytes(StandardCharsets.UTF_8);
                log("404 " + path);
            } else {
                Object answer;
                try {
                    answer = route.answer(call);
                } catch (Refusal refusal) {
                    answer = refusal;
                }
                if (answer instanceof Raw) {
                    type = ((Raw) answer).type;
                    out = ((Raw) answer).bytes;
                } else {
                    out = envelope(answer).getBytes(StandardCharsets.UTF_8);
                }
                log(exchange.getRequestMethod() + " " + path + " -> " + (answer instanceof Refusal ? ((Refusal) answer).code : "success"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private static String envelope(Object answer) {
        JsonObject object = new JsonObject();
        if (answer instanceof Refusal) {
            object.addProperty("code", ((Refusal) answer).code);
            object.addProperty("content", ((Refusal) answer).getMessage());
        } else {
            object.addProperty("code", "SUCCESS");
            object.add("content", GSON.toJsonTree(answer == null ? "" : answer));
        }
        return object.toString();
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
