// News API server stand-in: sign-ins, notices, collections, history, activities, tasks, levels, points and rankings.
package newsapi;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import static newsapi.Call.fail;
import static newsapi.Call.json;

final class MineApi {
    static void register(Map<String, Function<Call, JSONObject>> m) {
        m.put("sign/is_sign", c -> json("is_sign", c.s.signedOn(c.user(), LocalDate.now()) ? 1 : 0));
        m.put("sign/sign_in", MineApi::signIn);
        m.put("sign/get_serial_sign_days", c -> json("serial_sign_days", c.s.serialDays(c.user())));
        m.put("user_notice/new_notice_count",
                c -> json("new_notice_count", c.member().notices.stream().filter(n -> !n.read).count()));
        m.put("user_notice/index", MineApi::userNotices);
        m.put("system_notice/index", MineApi::systemNotices);
        m.put("recommend_friends/index", MineApi::shareInfo);
        m.put("collection/collected_news", c -> newsList(c, u -> u.collected));
        m.put("history/index", c -> newsList(c, u -> u.history));
        m.put("activity/index", MineApi::activities);
        m.put("activity/detail", MineApi::activity);
        m.put("task/daily_tasks", MineApi::dailyTasks);
        m.put("task/task_bind_info", MineApi::bindInfo);
        m.put("daily_task/rule", c -> json("url", c.page("rule")));
        m.put("user/get_user_level", MineApi::userLevel);
        m.put("user/get_point_detail", MineApi::pointDetail);
        m.put("sign/sign_ranking", c -> ranking(c, "sign"));
        m.put("comment_praise/praise_ranking", c -> ranking(c, "praise"));
        m.put("news_share/share_ranking", c -> ranking(c, "share"));
    }

    /** Once a day; the score grows with the days signed in a row (5 a day, at most 25). */
    static JSONObject signIn(Call c) {
        Store.User u = c.member();
        if (c.s.signedOn(u, LocalDate.now())) throw fail(2, "今日已签到");
        c.s.record(u, "sign");
        int days = c.s.serialDays(u), score = 5 * Math.min(days, 5);
        c.s.addPoints(u, score, "签到（连续" + days + "天）");
        return json("response_info", "签到成功", "score", String.valueOf(score), "serial_sign_days", days);
    }

    private static JSONObject notice(Call c, String head, String name, String content, long time) {
        return json("head_img", c.img(head), "user_name", name, "content", content, "format_time", Store.time(time),
                "create_time", String.valueOf(time / 1000));
    }

    /** The user's notices, newest first; the ones a page shows count as read. */
    static JSONObject userNotices(Call c) {
        return c.paged(c.member().notices, "list", n -> {
            n.read = true;
            return notice(c, n.sender.head, n.sender.nick(), n.content, n.time);
        });
    }

    static JSONObject systemNotices(Call c) {
        long now = System.currentTimeMillis();
        return c.paged(c.s.seed.system_notices, "list",
                n -> notice(c, "system_logo", n.from, n.content, now - n.hours * Store.HOUR));
    }

    static JSONObject shareInfo(Call c) {
        JSONObject share = c.s.seed.share;
        return json("share_info", json("share_img", c.img("share_logo"),
                "share_url", c.page("invite") + "?from=" + c.str("user_name"), "share_title", share.getString("title"),
                "share_brief", share.getString("brief")));
    }

    /** Collected or read items, the latest first, in the list rows' shape. */
    static JSONObject newsList(Call c, Function<Store.User, Set<String>> ids) {
        Store.User u = c.member();
        List<Store.News> items = ids.apply(u).stream().map(c.s.news::get).collect(Collectors.toList());
        Collections.reverse(items);
        return c.paged(items, "list", n -> c.item(n, u));
    }

    private static JSONObject activityRow(Call c, Store.Activity a) {
        return json("id", a.id, "title", a.title, "image", c.img("activity_" + a.id), "is_online", a.online,
                "content_url", c.page("activity_" + a.id), "is_share", a.share, "share_url", c.page("activity_" + a.id),
                "share_img", c.img("activity_" + a.id), "share_title", a.title,
                "share_brief", a.text.isEmpty() ? a.title : a.text.get(0),
                "format_time", Store.time(System.currentTimeMillis() - a.hours * Store.HOUR));
    }

    static JSONObject activities(Call c) {
        return c.paged(c.s.seed.activities, "list", a -> activityRow(c, a));
    }

    static JSONObject activity(Call c) {
        return json("detail", activityRow(c, c.s.seed.activities.stream().filter(a -> a.id.equals(c.str("id")))
                .findFirst().orElseThrow(() -> fail(1, "活动不存在"))));
    }

    static JSONObject dailyTasks(Call c) {
        Store.User u = c.member();
        JSONObject bind = bindInfo(c);
        List<JSONObject> tasks = new ArrayList<>();
        for (String[] t : Store.TASKS)
            tasks.add(json("name", t[1], "score", Integer.parseInt(t[3]), "progress", c.s.progress(u, t),
                    "total_progress", Integer.parseInt(t[2]), "is_bind_mobile", bind.get("is_bind_mobile"),
                    "is_save_user_info", bind.get("is_save_userinfo")));
        return json("tasks", tasks);
    }

    static JSONObject bindInfo(Call c) {
        Store.User u = c.member();
        return json("is_bind_mobile", u.type.equals("2") ? 1 : 0, "is_save_userinfo", u.saved ? 1 : 0);
    }

    /** The level from the points; ratio is the percentage of the way to the next level. */
    static JSONObject userLevel(Call c) {
        Store.User u = c.member();
        int level = u.level(), from = Store.LEVELS[level - 1];
        int to = level < Store.LEVELS.length ? Store.LEVELS[level] : from;
        return json("user_info", json("point", String.valueOf(u.point), "level", level, "name", Store.LEVEL_NAMES[level - 1],
                "need_point_next_level", to - u.point > 0 ? to - u.point : 0,
                "ratio", to > from ? 100 * (u.point - from) / (to - from) : 100));
    }

    static JSONObject pointDetail(Call c) {
        Store.User u = c.member();
        return c.paged(u.points, "list", p -> json("id", p.id, "format_time", Store.time(p.time),
                "number", "+" + p.number, "icon", c.img("level_" + u.level()), "nick_name", u.nick(), "content", p.content));
    }

    /** This week's count of one kind of act per signed-in user: the caller's count and place, and the top ten. */
    static JSONObject ranking(Call c, String kind) {
        Store.User me = c.member();
        Function<Store.User, Long> count = u -> c.s.count(u, kind, Store.weekStart());
        List<Store.User> users = c.s.users.values().stream().filter(u -> !u.type.equals("1"))
                .sorted(Comparator.comparing(count).reversed()).collect(Collectors.toList());
        return json("my_" + kind, json(kind + "_count", String.valueOf(count.apply(me)),
                        "my_" + kind + "_ranking", String.valueOf(users.indexOf(me) + 1)),
                kind + "_ranking", users.stream().limit(10).map(u -> json("head_img", c.img(u.head),
                        "user_name", u.nick(), kind + "_count", String.valueOf(count.apply(u)))).collect(Collectors.toList()));
    }
}
