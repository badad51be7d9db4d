// Part of the backend replacement (see Backend): one request as a route sees it.
package backend;

import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Call {
    public final String method;
    public final String path;
    public final byte[] body;
    private final Map<String, String> params = new HashMap<>();
    private final Headers headers;

    Call(String method, String path, byte[] body, String query, String contentType, Headers headers) {
        this.method = method;
        this.path = path;
        this.body = body;
        this.headers = headers;
        Backend.parseForm(query, params);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            Backend.parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The parameter from the query or the form body, or null. */
    public String param(String name) {
        return params.get(name);
    }

    public int param(String name, int otherwise) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    /** The parameter, refused when it is missing or empty. */
    public String need(String name) throws Refusal {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal("E0001", "缺少参数 " + name);
        }
        return value;
    }

    /** The user whose token the request carries; a missing or unknown token is refused with E0008. */
    public Users.User user() throws Refusal {
        Users.User user = Users.byToken(header("token"));
        if (user == null) {
            throw new Refusal("E0008", "登录已失效，请重新登录");
        }
        return user;
    }
}
