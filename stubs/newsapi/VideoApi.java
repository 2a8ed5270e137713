// News API server stand-in: the video feed and the video detail.
package newsapi;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import static newsapi.Call.json;

final class VideoApi {
    static void register(Map<String, Function<Call, JSONObject>> m) {
        m.put("video/get_recommend_videos", c -> videoFeed(c, true));
        m.put("video/get_videos", c -> videoFeed(c, false));
        m.put("video/video_detail", VideoApi::videoDetail);
    }

    private static List<Store.News> videos(Call c) {
        return c.s.news.values().stream().filter(n -> n.type.equals("7")).collect(Collectors.toList());
    }

    /** A video as its rows read it: images is the cover's URL, not a list. */
    private static JSONObject video(Call c, Store.News n, Store.User u) {
        JSONObject v = c.item(n, u);
        v.put("images", v.get("share_img"));
        return v;
    }

    static JSONObject videoFeed(Call c, boolean fresh) {
        Store.User u = c.user();
        return json("video_list", NewsApi.feed(c, u, "video", videos(c), fresh).stream()
                .map(n -> video(c, n, u)).collect(Collectors.toList()));
    }

    /** The player's video and its recommendations; watching records it in the history. */
    static JSONObject videoDetail(Call c) {
        Store.User u = c.user();
        Store.News n = c.news("video_id");
        c.s.read(u, n.id);
        JSONObject detail = video(c, n, u);
        detail.put("image", detail.get("images"));
        detail.put("brif", n.brief);
        detail.put("video_url", c.base + "video/" + n.id + ".mp4");
        return json("video_detail", detail, "recommend", videos(c).stream().filter(o -> o != n).limit(NewsApi.FRESH)
                .map(o -> video(c, o, u)).collect(Collectors.toList()));
    }
}
