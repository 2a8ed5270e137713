// News API server stand-in: the news feed, article and image-set details, comments, praises, collections and shares.
package newsapi;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static newsapi.Call.fail;
import static newsapi.Call.json;

final class NewsApi {
    static final int FRESH = 4;

    static void register(Map<String, Function<Call, JSONObject>> m) {
        m.put("home/get_cat_news", c -> newsFeed(c, false));
        m.put("home/get_recommend_news", c -> newsFeed(c, true));
        m.put("home/news_detail", NewsApi::newsDetail);
        m.put("home/atlas_detail", NewsApi::atlasDetail);
        m.put("comment/index", NewsApi::comments);
        m.put("comment/add_comment", NewsApi::addComment);
        m.put("comment_praise/praise", NewsApi::praise);
        m.put("collection/add_collection", NewsApi::collect);
        m.put("news_share/share", NewsApi::share);
    }

    /**
     * The next items of a pool this user has not been given yet: in order (a page), or the most commented first
     * (fresh ones for a pull-down, none once all were given). A page asked for past the end starts the pool again.
     */
    static List<Store.News> feed(Call c, Store.User u, String key, List<Store.News> pool, boolean fresh) {
        Set<String> seen = u.seen.computeIfAbsent(key, k -> new HashSet<>());
        if (!fresh && pool.stream().allMatch(n -> seen.contains(n.id))) seen.clear();
        Stream<Store.News> stream = pool.stream().filter(n -> !seen.contains(n.id));
        if (fresh) stream = stream.sorted(Comparator.comparing((Store.News n) -> c.s.commentsOf(n.id).size()).reversed());
        List<Store.News> out = stream.limit(fresh ? FRESH : c.num("page_size", 10)).collect(Collectors.toList());
        out.forEach(n -> seen.add(n.id));
        return out;
    }

    static JSONObject newsFeed(Call c, boolean fresh) {
        Store.User u = c.user();
        String cat = c.str("cat_id");
        List<Store.News> pool = new ArrayList<>(c.s.news.values());
        if (!cat.isEmpty()) pool.removeIf(n -> !n.channel.equals(cat));
        List<Store.News> items = feed(c, u, "news/" + cat, pool, fresh);
        int size = c.num("page_size", 10), seen = u.seen.get("news/" + cat).size();
        return json("news_list", items.stream().map(n -> c.item(n, u)).collect(Collectors.toList()),
                "page", json("page", (seen + size - 1) / size, "total", pool.size(), "page_size", size,
                        "page_total", (pool.size() + size - 1) / size));
    }

    /** An article or weibo post (types 1-6): reading it records it in the user's history. */
    static JSONObject newsDetail(Call c) {
        Store.User u = c.user();
        Store.News n = c.news("news_id");
        c.s.read(u, n.id);
        JSONObject detail = c.item(n, u);
        detail.put("images", c.images(n).isEmpty() ? "" : c.images(n).get(0));
        List<JSONObject> recommend = c.s.news.values().stream()
                .filter(o -> o != n && o.atlas.equals("0") && Integer.parseInt(o.type) < 7)
                .sorted(Comparator.comparing((Store.News o) -> !o.channel.equals(n.channel)))
                .limit(FRESH).map(o -> {
                    JSONObject r = c.item(o, u);
                    r.put("image", c.images(o).isEmpty() ? r.get("logo") : c.images(o).get(0));
                    r.put("description", o.brief);
                    return r;
                }).collect(Collectors.toList());
        return json("news_detail", detail, "recommend", recommend);
    }

    /** An image set: its images with one caption each; opening it records it in the history. */
    static JSONObject atlasDetail(Call c) {
        Store.User u = c.user();
        Store.News n = c.news("news_id");
        c.s.read(u, n.id);
        JSONObject detail = c.item(n, u);
        List<String> captions = new ArrayList<>(n.captions);
        while (captions.size() < Math.max(1, n.imgs)) captions.add(n.title);
        detail.put("content", captions);
        return json("atlas_detail", detail, "recommend", List.of());
    }

    static JSONObject comments(Call c) {
        Store.User u = c.user();
        return json("comments", c.s.commentsOf(c.news("news_id").id).stream().map(m -> json("id", m.id,
                "name", m.author.nick(), "head_img", c.img(m.author.head), "user_level", String.valueOf(m.author.level()),
                "content", m.content, "praise_count", String.valueOf(m.praisers.size()),
                "is_praise", m.praisers.contains(u) ? "1" : "0")).collect(Collectors.toList()));
    }

    static JSONObject addComment(Call c) {
        Store.User u = c.member();
        Store.Comment m = new Store.Comment();
        m.news = c.news("news_id").id;
        m.content = c.str("content");
        if (m.content.trim().isEmpty()) throw fail(1, "评论内容不能为空");
        m.id = "c" + c.s.id();
        m.author = u;
        c.s.comments.put(m.id, m);
        c.s.record(u, "comment");
        return json("info", json("comment_id", m.id, "user_level", String.valueOf(u.level()), "head_img", c.img(u.head)));
    }

    /** A praise counts once per user and comment, and tells the comment's author. */
    static JSONObject praise(Call c) {
        Store.User u = c.member();
        Store.Comment m = c.s.comments.get(c.str("comment_id"));
        if (m == null) throw fail(1, "评论不存在");
        if (!m.praisers.add(u)) throw fail(2, "亲，你已点赞");
        c.s.record(u, "praise");
        c.s.notice(m.author, u, "赞了你的评论：" + m.content);
        return json("praise_count", String.valueOf(m.praisers.size()));
    }

    /** Collects the item, or un-collects it when it is already collected. */
    static JSONObject collect(Call c) {
        Store.User u = c.member();
        String id = c.news("news_id").id;
        if (!u.collected.remove(id)) u.collected.add(id);
        return json("is_collected", u.collected.contains(id) ? 1 : 0);
    }

    static JSONObject share(Call c) {
        c.s.record(c.user(), "share");
        return json("response_info", "分享成功");
    }
}
