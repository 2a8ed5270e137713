// News API server stand-in: channels and the user's subscriptions.
package newsapi;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import static newsapi.Call.fail;
import static newsapi.Call.json;

final class SubscriptionApi {
    static void register(Map<String, Function<Call, JSONObject>> m) {
        m.put("subscription/index", SubscriptionApi::index);
        m.put("subscription/hot_channel", SubscriptionApi::hotChannels);
        m.put("subscription/subscription_detail", SubscriptionApi::detail);
        m.put("subscription/subscription_list", SubscriptionApi::channelList);
        m.put("subscription/add_subscription", SubscriptionApi::subscribe);
    }

    private static List<Store.Channel> subscribable(Call c) {
        return c.s.channels.values().stream().filter(ch -> ch.allow.equals("1")).collect(Collectors.toList());
    }

    private static long subscribers(Call c, Store.Channel ch) {
        return c.s.users.values().stream().filter(u -> u.subscribed.contains(ch.id)).count();
    }

    /** One row per subscribed channel with its latest item, the channel with the newest item first. */
    static JSONObject index(Call c) {
        Store.User u = c.user();
        List<Store.Channel> channels = u.subscribed.stream().map(c.s.channels::get).sorted(Comparator.comparingLong(
                (Store.Channel ch) -> c.s.channelNews(ch.id).stream().mapToLong(n -> n.time).max().orElse(0)).reversed())
                .collect(Collectors.toList());
        return c.paged(channels, "list", ch -> {
            List<Store.News> items = c.s.channelNews(ch.id);
            JSONObject row = json("id", ch.id, "name", ch.name, "logo", c.img(ch.logo), "description", ch.description,
                    "new_news_count", String.valueOf(items.stream().filter(n -> !u.history.contains(n.id)).count()),
                    "news_type", "");
            if (!items.isEmpty()) {
                JSONObject item = c.item(items.get(0), u);
                for (String key : new String[]{"type", "title", "create_time", "comment_count", "images"})
                    row.put("news_" + key, item.get(key));
                for (String key : new String[]{"is_atlas", "source", "video_length", "image_count", "is_read"})
                    row.put(key, item.get(key));
                row.put("news_id", item.get("id"));
            }
            return row;
        });
    }

    static JSONObject hotChannels(Call c) {
        Store.User u = c.user();
        return json("list", subscribable(c).stream()
                .sorted(Comparator.comparing((Store.Channel ch) -> subscribers(c, ch)).reversed()).map(ch -> {
                    JSONObject row = json("id", ch.id, "logo", c.img(ch.logo), "name", ch.name,
                            "count", String.valueOf(subscribers(c, ch)));
                    if (u.subscribed.contains(ch.id)) row.put("isdy", true);
                    return row;
                }).collect(Collectors.toList()));
    }

    static JSONObject detail(Call c) {
        Store.User u = c.user();
        Store.Channel ch = c.channel(c.str("channel_id"));
        List<Store.News> items = c.s.channelNews(ch.id);
        JSONObject out = c.paged(items, "list", n -> c.item(n, u));
        out.put("channel_info", json("name", ch.name, "description", ch.description, "logo", c.img(ch.logo),
                "news_count", items.size(), "subscribe_count", subscribers(c, ch),
                "is_subscribed", u.subscribed.contains(ch.id) ? 1 : 0));
        return out;
    }

    static JSONObject channelList(Call c) {
        Store.User u = c.user();
        return c.paged(subscribable(c), "list", ch -> json("id", ch.id, "logo", c.img(ch.logo),
                "name", ch.name, "description", ch.description, "is_subscribed", u.subscribed.contains(ch.id) ? 1 : 0));
    }

    /** Subscribes to the channel, or unsubscribes when already subscribed; answers the state after it. */
    static JSONObject subscribe(Call c) {
        Store.User u = c.member();
        Store.Channel ch = c.channel(c.str("channel_id"));
        if (!ch.allow.equals("1")) throw fail(2, "该频道不可订阅");
        if (!u.subscribed.remove(ch.id)) u.subscribed.add(ch.id);
        return json("is_subscribed", u.subscribed.contains(ch.id) ? 1 : 0);
    }
}
