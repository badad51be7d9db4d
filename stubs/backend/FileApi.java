// Part of the backend replacement (see Backend): uploaded files (pictures, recordings), each kept under a new key and
// served back at "/" + key on whatever media host the app puts in front of it.
package backend;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FileApi {

    private static final Map<String, Backend.Raw> FILES = new ConcurrentHashMap<>();

    private FileApi() {
    }

    static void register() {
        Backend.onReset(FILES::clear);
        Backend.route("/iface/token/upload", call -> {
            call.user();
            String type = call.need("type");
            if (call.body.length == 0) {
                throw new Refusal("E0001", "文件为空");
            }
            String name = call.param("name");
            String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
            String key = type + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
            FILES.put(key, new Backend.Raw(mime(ext), call.body));
            return key;
        });
    }

    /** The route that serves the file kept under the path without its leading "/", or null. */
    static Backend.Route file(String path) {
        Backend.Raw raw = FILES.get(path.substring(1));
        return raw == null ? null : call -> raw;
    }

    private static String mime(String ext) {
        switch (ext) {
            case ".png":
                return "image/png";
            case ".jpg":
            case ".jpeg":
                return "image/jpeg";
            case ".amr":
                return "audio/amr";
            default:
                return "application/octet-stream";
        }
    }
}
