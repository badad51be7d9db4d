// Part of the backend replacement (see Backend): the patients' forum. Themes of each kind and the comments on them,
// with picture keys, their praises and collections, and each user's own lists.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ForumApi {

    /** The kinds of themes. */
    private static final String[] KINDS = {"YQ", "YE", "MR", "KQ", "MX"};
    private static final int LIMIT = 10;

    /** A theme (mainId null) or a comment on one (parentId: the comment it answers, or null). */
    private static final class Post {
        final String uuid = UUID.randomUUID().toString().replace("-", "");
        final String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        final Users.User author;
        final Post theme;
        final Post parent;
        final String code;
        final String title;
        final String content;
        final List<String> urls = new ArrayList<>();
        final Set<String> praisedBy = ConcurrentHashMap.newKeySet();
        final Set<String> collectedBy = ConcurrentHashMap.newKeySet();

        Post(Users.User author, Post theme, Post parent, String code, String title, String content) {
            this.author = author;
            this.theme = theme;
            this.parent = parent;
            this.code = code;
            this.title = title;
            this.content = content;
        }
    }

    /** Every theme and comment, newest first. */
    private static final List<Post> POSTS = new CopyOnWriteArrayList<>();
    /** Collected themes by the user's uuid, newest first. */
    private static final ConcurrentHashMap<String, List<Post>> COLLECTED = new ConcurrentHashMap<>();

    private ForumApi() {
    }

    private interface Filter {
        boolean keeps(Post post);
    }

    private static List<Post> find(Filter filter) {
        List<Post> found = new ArrayList<>();
        for (Post p : POSTS) {
            if (filter.keeps(p)) {
                found.add(p);
            }
        }
        return found;
    }

    private static Post post(String uuid) throws Refusal {
        for (Post p : POSTS) {
            if (p.uuid.equals(uuid)) {
                return p;
            }
        }
        throw new Refusal("E0010", "帖子不存在");
    }

    private static Post theme(String uuid) throws Refusal {
        Post p = post(uuid);
        if (p.theme != null) {
            throw new Refusal("E0010", "帖子不存在");
        }
        return p;
    }

    private static String profile(Users.User user, String field) {
        return user.profile.has(field) && !user.profile.get(field).isJsonNull() ? user.profile.get(field).getAsString() : null;
    }

    private static JsonObject json(Post p) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", p.uuid);
        o.addProperty("code", p.code);
        o.addProperty("title", p.title);
        o.addProperty("content", p.content);
        o.addProperty("praise", p.praisedBy.size());
        o.addProperty("createTime", p.createTime);
        o.addProperty("portrait", profile(p.author, "portrait"));
        o.addProperty("nickName", profile(p.author, "nickName"));
        JsonArray url = new JsonArray();
        for (String key : p.urls) {
            JsonObject image = new JsonObject();
            image.addProperty("url", key);
            url.add(image);
        }
        o.add("url", url);
        if (p.theme == null) {
            o.addProperty("commentCount", find(c -> c.theme == p).size());
            o.addProperty("quintessence", "0");
        } else {
            o.addProperty("mainId", p.theme.uuid);
            if (p.parent != null) {
                o.addProperty("ptitle", p.parent.title);
                o.addProperty("pcontent", p.parent.content);
                o.addProperty("pnickName", profile(p.parent.author, "nickName"));
                o.addProperty("pportrait", profile(p.parent.author, "portrait"));
            }
        }
        return o;
    }

    /** One page of the posts as {"total", "result"}. */
    private static JsonObject page(List<Post> posts, Call call) {
        int page = call.param("page", 1);
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * LIMIT; i < Math.min(posts.size(), page * LIMIT); i++) {
            result.add(json(posts.get(i)));
        }
        JsonObject content = new JsonObject();
        content.addProperty("total", posts.size());
        content.add("result", result);
        return content;
    }

    /** A new theme, or a comment when mainId names a theme (and parentId, optionally, a comment on it). */
    private static String save(Call call) throws Refusal {
        Users.User user = call.user();
        String mainId = call.param("mainId");
        Post post;
        if (mainId == null || mainId.isEmpty()) {
            String code = call.need("code");
            if (!Arrays.asList(KINDS).contains(code)) {
                throw new Refusal("E0001", "没有该圈子");
            }
            post = new Post(user, null, null, code, call.need("title"), call.param("content"));
        } else {
            Post theme = theme(mainId);
            String parentId = call.param("parentId");
            Post parent = parentId == null || parentId.isEmpty() ? null : post(parentId);
            if (parent != null && parent.theme != theme) {
                throw new Refusal("E0010", "帖子不存在");
            }
            post = new Post(user, theme, parent, theme.code, call.param("title"), call.need("content"));
        }
        String urls = call.param("urls");
        if (urls != null && !urls.isEmpty()) {
            for (String key : urls.split(",")) {
                post.urls.add(key);
            }
        }
        POSTS.add(0, post);
        return post.uuid;
    }

    static void register() {
        Backend.onReset(() -> {
            POSTS.clear();
            COLLECTED.clear();
        });
        Backend.route("/iface/bbs/type", call -> {
            JsonArray kinds = new JsonArray();
            for (String code : KINDS) {
                JsonObject kind = new JsonObject();
                kind.addProperty("code", code);
                kind.addProperty("docCount", find(p -> p.theme == null && p.code.equals(code)).size());
                kinds.add(kind);
            }
            return kinds;
        });
        Backend.route("/iface/token/bbs/patient/list", call -> {
            call.user();
            String code = call.need("code");
            boolean chosen = "1".equals(call.param("quintessence"));
            // No theme is marked as chosen (quintessence) here, so asking for the chosen ones finds none.
            return page(find(p -> p.theme == null && p.code.equals(code) && !chosen), call);
        });
        Backend.route("/iface/token/bbs/patient/save", ForumApi::save);
        Backend.route("/iface/token/bbs/patient/detail", call -> {
            call.user();
            Post theme = theme(call.need("mainId"));
            return page(find(p -> p.theme == theme), call);
        });
        Backend.route("/iface/bbs/info", call -> json(theme(call.need("uuid"))));
        Backend.route("/iface/token/bbs/praise", call -> {
            Users.User user = call.user();
            if (!post(call.need("contentId")).praisedBy.add(user.uuid)) {
                throw new Refusal("E0012", "已赞");
            }
            return "点赞成功";
        });
        Backend.route("/iface/token/bbs/collect", call -> {
            Users.User user = call.user();
            Post theme = theme(call.need("contentId"));
            if (!theme.collectedBy.add(user.uuid)) {
                throw new Refusal("E0012", "已收藏");
            }
            COLLECTED.computeIfAbsent(user.uuid, k -> new CopyOnWriteArrayList<>()).add(0, theme);
            return "收藏成功";
        });
        Backend.route("/iface/token/user/bbs", call -> {
            Users.User user = call.user();
            return page(find(p -> p.theme == null && p.author == user), call);
        });
        Backend.route("/iface/token/user/bbs/comment", call -> {
            Users.User user = call.user();
            return page(find(p -> p.theme != null && p.author == user), call);
        });
        Backend.route("/iface/token/user/bbs/collect", call -> {
            Users.User user = call.user();
            return page(COLLECTED.getOrDefault(user.uuid, new ArrayList<>()), call);
        });
        Backend.route("/iface/token/user/bbs/count", call -> {
            Users.User user = call.user();
            return find(p -> p.theme == null && p.author == user).size();
        });
    }
}
