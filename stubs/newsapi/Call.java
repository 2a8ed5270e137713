// News API server stand-in: one API request (its decoded params and files) and the helpers every handler shares.
package newsapi;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

final class Call {
    final Store s;
    final JSONObject p;
    final Map<String, byte[]> files;
    final String base;

    Call(Store s, JSONObject p, Map<String, byte[]> files, String base) {
        this.s = s;
        this.p = p;
        this.files = files;
        this.base = base;
    }

    /** A non-zero response_code with its response_info. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    static Fail fail(int code, String info) {
        return new Fail(code, info);
    }

    static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    String str(String key) {
        String v = p.getString(key);
        return v == null ? "" : v;
    }

    int num(String key, int def) {
        String v = str(key);
        return v.matches("\\d+") ? Integer.parseInt(v) : def;
    }

    /** The caller by (user_type, user_name); a guest (type 1, the device id) is created on first sight. */
    Store.User user() {
        Store.User u = s.users.get(str("user_type") + "/" + str("user_name"));
        if (u == null && str("user_type").equals("1") && !str("user_name").isEmpty())
            u = s.addUser("1", str("user_name"), "游客", null);
        if (u == null) throw fail(2, "用户不存在");
        return u;
    }

    /** The caller, who must be signed in. */
    Store.User member() {
        Store.User u = user();
        if (u.type.equals("1")) throw fail(2, "请先登录");
        return u;
    }

    Store.News news(String key) {
        Store.News n = s.news.get(str(key));
        if (n == null) throw fail(1, "内容不存在");
        return n;
    }

    Store.Channel channel(String id) {
        Store.Channel c = s.channels.get(id);
        if (c == null) throw fail(1, "频道不存在");
        return c;
    }

    /** An image URL: names without an extension are served as .png; full URLs stay. */
    String img(String name) {
        if (name.startsWith("http")) return name;
        return base + "img/" + name + (name.contains(".") ? "" : ".png");
    }

    String page(String name) {
        return base + "page/" + name + ".html";
    }

    List<String> images(Store.News n) {
        return n.images().stream().map(this::img).collect(Collectors.toList());
    }

    /** One page of a list under key plus the page object; page and page_size come from the params. */
    <T> JSONObject paged(List<T> all, String key, Function<T, Object> row) {
        int size = Math.max(1, num("page_size", 10)), page = Math.max(1, num("page", 1));
        List<Object> rows = all.stream().skip((long) (page - 1) * size).limit(size).map(row).collect(Collectors.toList());
        return json(key, rows, "page", json("page", page, "total", all.size(), "page_size", size,
                "page_total", (all.size() + size - 1) / size));
    }

    /** A news item with every field the list rows and detail beans read, as the user sees it. */
    JSONObject item(Store.News n, Store.User u) {
        Store.Channel c = s.channels.get(n.channel);
        List<String> images = images(n);
        String shareImg = images.isEmpty() ? img(c.logo) : images.get(0);
        return json("id", n.id, "type", n.type, "is_atlas", n.atlas, "title", n.title, "brief", n.brief,
                "source", n.source, "name", c.name, "logo", img(c.logo), "channel_id", c.id,
                "create_time", Store.time(n.time), "public_time", Store.time(n.time),
                "comment_count", String.valueOf(s.commentsOf(n.id).size()), "images", images,
                "image_count", images.size(), "video_length", n.length,
                "is_read", u.history.contains(n.id) ? 1 : 0,
                "is_collected", u.collected.contains(n.id) ? 1 : 0,
                "is_subscribed", u.subscribed.contains(c.id) ? 1 : 0, "is_allow_subscribe", c.allow,
                "content_url", page("news_" + n.id), "share_url", page("news_" + n.id), "share_title", n.title,
                "share_brief", n.brief, "share_img", shareImg);
    }

    JSONObject userInfo(Store.User u) {
        JSONObject info = json("id", u.key(), "user_name", u.name, "user_type", u.type, "head_img", img(u.head),
                "score", String.valueOf(u.score), "point", String.valueOf(u.point), "user_level", u.level(),
                "create_time", Store.time(u.created), "last_login_time", Store.time(u.lastLogin));
        for (String key : Store.PROFILE) info.put(key, u.profile.getOrDefault(key, ""));
        return info;
    }
}
