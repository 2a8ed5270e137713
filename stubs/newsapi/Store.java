// News API server stand-in: the server's in-memory state, seeded from seed.json.
package newsapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class Store {
    static final long HOUR = 3600_000L;
    /** Daily tasks: act kind, name, count to reach, score it gives; "new" is the new-user task (phone, profile). */
    static final String[][] TASKS = {{"new", "新手任务", "2", "50"}, {"read", "阅读5篇新闻", "5", "10"},
            {"share", "分享2篇新闻", "2", "10"}, {"comment", "发表3条弹幕评论", "3", "10"},
            {"praise", "点赞5条评论", "5", "5"}};
    static final int[] LEVELS = {0, 50, 150, 300, 600, 1000};
    /** The profile fields user/save_user_info sets and user_info shows. */
    static final String[] PROFILE = {"nick_name", "sex", "birthday", "area", "job", "education", "mood"};
    static final String[] LEVEL_NAMES = {"新手", "学徒", "达人", "高手", "专家", "大师"};

    public static class Channel {
        public String id, name, logo, description, allow = "1";
    }

    public static class News {
        public String id, channel, type, atlas = "0", title, brief, source = "", length = "";
        public int hours, imgs;
        public List<String> captions = new ArrayList<>(), text = new ArrayList<>();
        long time;

        List<String> images() {
            List<String> l = new ArrayList<>();
            for (int i = 1; i <= imgs; i++) l.add(id + "_" + i);
            return l;
        }
    }

    public static class User {
        public String type, name, password = "", head = "head_default.jpg";
        public Map<String, String> profile = new HashMap<>();
        public int score, point;
        public boolean saved;
        public List<String> subs = new ArrayList<>(), collects = new ArrayList<>(), reads = new ArrayList<>(),
                shared = new ArrayList<>(), praised = new ArrayList<>();
        public List<Integer> signed = new ArrayList<>();
        long created = System.currentTimeMillis(), lastLogin = created;
        final Set<String> subscribed = new LinkedHashSet<>(), collected = new LinkedHashSet<>(),
                history = new LinkedHashSet<>();
        final Map<String, Set<String>> seen = new HashMap<>();
        final List<Notice> notices = new ArrayList<>();
        final List<Point> points = new ArrayList<>();

        String key() {
            return type + "/" + name;
        }

        String nick() {
            return profile.getOrDefault("nick_name", "");
        }

        int level() {
            int l = 1;
            while (l < LEVELS.length && point >= LEVELS[l]) l++;
            return l;
        }
    }

    public static class Comment {
        public String id, news, user, content;
        User author;
        final Set<User> praisers = new LinkedHashSet<>();
    }

    public static class Notice {
        public String to, from, content;
        public int hours;
        long time;
        User sender;
        boolean read;
    }

    public static class Activity {
        public String id, title, online = "1", share = "1";
        public int hours;
        public List<String> text = new ArrayList<>();
    }

    public static class SystemNotice {
        public String from, content;
        public int hours;
    }

    static final class Point {
        final long time = System.currentTimeMillis();
        final String id;
        final int number;
        final String content;

        Point(String id, int number, String content) {
            this.id = id;
            this.number = number;
            this.content = content;
        }
    }

    static final class Act {
        final User user;
        final String kind;
        final LocalDate day;

        Act(User user, String kind, LocalDate day) {
            this.user = user;
            this.kind = kind;
            this.day = day;
        }
    }

    /** The shape of seed.json. */
    public static class Seed {
        public String splash;
        public JSONObject share, pages;
        public List<Channel> channels;
        public List<News> news;
        public List<User> users;
        public List<Comment> comments;
        public List<Notice> notices;
        public List<SystemNotice> system_notices;
        public List<Activity> activities;
    }

    final Seed seed;
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, News> news = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<Act> acts = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<JSONObject> feedback = new ArrayList<>();
    private int nextId = 1000;

    Store(InputStream in) throws IOException {
        seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Seed.class);
        long now = System.currentTimeMillis();
        seed.channels.forEach(c -> channels.put(c.id, c));
        seed.news.forEach(n -> n.time = now - n.hours * HOUR);
        seed.news.sort(Comparator.comparingLong((News n) -> n.time).reversed());
        seed.news.forEach(n -> news.put(n.id, n));
        for (User u : seed.users) {
            u.password = md5(u.password);
            users.put(u.key(), u);
        }
        for (Comment c : seed.comments) {
            c.author = users.get(c.user);
            comments.put(c.id, c);
        }
        for (User u : seed.users) {
            u.subscribed.addAll(u.subs);
            u.collected.addAll(u.collects);
            u.history.addAll(u.reads);
            u.signed.forEach(d -> acts.add(new Act(u, "sign", LocalDate.now().minusDays(d))));
            u.shared.forEach(id -> record(u, "share"));
            u.praised.forEach(id -> {
                comments.get(id).praisers.add(u);
                record(u, "praise");
            });
        }
        for (Notice n : seed.notices) {
            n.time = now - n.hours * HOUR;
            n.sender = users.get(n.from);
            users.get(n.to).notices.add(0, n);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String time(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
    }

    String id() {
        return String.valueOf(++nextId);
    }

    User addUser(String type, String name, String nick, String head) {
        User u = new User();
        u.type = type;
        u.name = name;
        u.profile.put("nick_name", nick);
        if (head != null && !head.isEmpty()) u.head = head;
        users.put(u.key(), u);
        return u;
    }

    List<News> channelNews(String channelId) {
        return news.values().stream().filter(n -> n.channel.equals(channelId)).collect(Collectors.toList());
    }

    List<Comment> commentsOf(String newsId) {
        return comments.values().stream().filter(c -> c.news.equals(newsId)).collect(Collectors.toList());
    }

    long count(User u, String kind, LocalDate from) {
        return acts.stream().filter(a -> a.user == u && a.kind.equals(kind) && !a.day.isBefore(from)).count();
    }

    static LocalDate weekStart() {
        return LocalDate.now().with(DayOfWeek.MONDAY);
    }

    boolean signedOn(User u, LocalDate day) {
        return acts.stream().anyMatch(a -> a.user == u && a.kind.equals("sign") && a.day.equals(day));
    }

    /** Days signed in a row up to today, or up to yesterday when today is not signed yet. */
    int serialDays(User u) {
        LocalDate day = signedOn(u, LocalDate.now()) ? LocalDate.now() : LocalDate.now().minusDays(1);
        int n = 0;
        while (signedOn(u, day.minusDays(n))) n++;
        return n;
    }

    void addPoints(User u, int number, String content) {
        u.score += number;
        u.point += number;
        u.points.add(0, new Point(id(), number, content));
    }

    int progress(User u, String[] task) {
        if (task[0].equals("new")) return (u.type.equals("2") ? 1 : 0) + (u.saved ? 1 : 0);
        return (int) Math.min(count(u, task[0], LocalDate.now()), Integer.parseInt(task[2]));
    }

    /** Records what a user did today; a task whose count this act completes pays its score. */
    void record(User u, String kind) {
        acts.add(new Act(u, kind, LocalDate.now()));
        for (String[] t : TASKS) {
            boolean done = t[0].equals("new")
                    ? kind.equals("profile") && progress(u, t) == 2 && count(u, "new", LocalDate.MIN) == 0
                    : t[0].equals(kind) && count(u, kind, LocalDate.now()) == Integer.parseInt(t[2]);
            if (done) {
                if (t[0].equals("new")) acts.add(new Act(u, "new", LocalDate.now()));
                addPoints(u, Integer.parseInt(t[3]), "完成任务：" + t[1]);
            }
        }
    }

    void read(User u, String newsId) {
        u.history.remove(newsId);
        u.history.add(newsId);
        record(u, "read");
    }

    void notice(User to, User from, String content) {
        if (to == null || to == from) return;
        Notice n = new Notice();
        n.time = System.currentTimeMillis();
        n.sender = from;
        n.content = content;
        to.notices.add(0, n);
    }
}
