// News API server stand-in: the app's mapi/index.php API, placeholder images, pages and videos on a loopback port.
package newsapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class NewsApiServer {
    private static final byte[] AES_KEY = "AES_KEY_16_CHARS".getBytes(StandardCharsets.UTF_8);
    private final Map<String, Function<Call, JSONObject>> calls = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer http;
    private final Store store;

    private NewsApiServer(int port) throws IOException {
        store = new Store(NewsApiServer.class.getResourceAsStream("seed.json"));
        AccountApi.register(calls);
        NewsApi.register(calls);
        VideoApi.register(calls);
        SubscriptionApi.register(calls);
        MineApi.register(calls);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/mapi/index.php", this::api);
        http.createContext("/img/", this::image);
        http.createContext("/page/", this::page);
        http.createContext("/video/", ex -> reply(ex, 200, "video/mp4", video()));
        http.setExecutor(pool);
        http.start();
    }

    public static NewsApiServer start(int port) {
        try {
            return new NewsApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String apiUrl() {
        return baseUrl() + "mapi/index.php";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        NewsApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("News API stand-in at " + server.apiUrl());
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> raw = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), raw);
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) parseMultipart(body, contentType, raw, files);
        else if (contentType.startsWith("application/x-www-form-urlencoded"))
            parseQuery(new String(body, StandardCharsets.UTF_8), raw);
        JSONObject params = new JSONObject(new HashMap<>(raw));
        JSONObject out;
        synchronized (store) {
            try {
                String data = raw.get("requestData");
                if (data != null && !data.isEmpty()) params.putAll(JSON.parseObject(decode(data, raw.get("i_type"))));
                Function<Call, JSONObject> call = calls.get(params.getString("act") + "/" + params.getString("act_2"));
                if (call == null) throw Call.fail(1, "未知接口");
                out = call.apply(new Call(store, params, files, baseUrl()));
                out.putIfAbsent("response_info", "成功");
                out.put("response_code", 0);
            } catch (Call.Fail f) {
                out = Call.json("response_code", f.code, "response_info", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = Call.json("response_code", 1, "response_info", "服务器错误: " + e);
            }
        }
        out.put("act", params.getString("act"));
        out.put("act_2", params.getString("act_2"));
        byte[] bytes = encode(out.toJSONString(), raw.get("r_type")).getBytes(StandardCharsets.UTF_8);
        reply(ex, 200, "application/json; charset=utf-8", bytes);
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to params, file parts (those with a filename) to files as bytes. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
                                       Map<String, byte[]> files) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length())
                    .getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) files.put(name, value);
            else params.put(name, new String(value, StandardCharsets.UTF_8));
        }
    }

    /** requestData per i_type: 1 plain JSON, 0 Base64 of UTF-8, 4 AES/ECB/PKCS5Padding as Base64. */
    static String decode(String text, String type) {
        if (!"0".equals(type) && !"4".equals(type)) return text;
        byte[] bytes = Base64.getMimeDecoder().decode(text);
        return new String("4".equals(type) ? aes(Cipher.DECRYPT_MODE, bytes) : bytes, StandardCharsets.UTF_8);
    }

    static String encode(String json, String type) {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        if (!"0".equals(type) && !"4".equals(type)) return json;
        return Base64.getEncoder().encodeToString("4".equals(type) ? aes(Cipher.ENCRYPT_MODE, bytes) : bytes);
    }

    private static byte[] aes(int mode, byte[] in) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(AES_KEY, "AES"));
            return cipher.doFinal(in);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES: " + e, e);
        }
    }

    /** /img/NAME.png or .jpg: an uploaded image, else a small solid PNG coloured from the name's hash. */
    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        byte[] upload;
        synchronized (store) {
            upload = store.uploads.get(name);
        }
        if (upload != null) reply(ex, 200, "image/jpeg", upload);
        else reply(ex, 200, "image/png", png(96, 72, name.hashCode() & 0x7f7f7f | 0x404040));
    }

    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                z.write(0);
                for (int x = 0; x < width; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height,
                8, 2, 0, 0, 0});
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** A few bytes that open like an MP4 file (an ftyp box and a free box). */
    private static byte[] video() {
        return Arrays.copyOf(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o',
                'm', 'm', 'p', '4', '1', 0, 0, 0, 40, 'f', 'r', 'e', 'e'}, 64);
    }

    /** /page/NAME.html: a seed page (agreement, rule, invite), news_ID (an article) or activity_ID. */
    private void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceAll("^/page/|\\.html$", "");
        String title;
        Iterable<String> text;
        Iterable<String> images = List.of();
        synchronized (store) {
            Call c = new Call(store, new JSONObject(), Map.of(), baseUrl());
            Store.News n = store.news.get(name.replace("news_", ""));
            Store.Activity a = store.seed.activities.stream().filter(x -> name.equals("activity_" + x.id))
                    .findFirst().orElse(null);
            JSONObject seedPage = store.seed.pages.getJSONObject(name);
            if (name.startsWith("news_") && n != null) {
                title = n.title;
                text = n.text.isEmpty() ? List.of(n.brief) : n.text;
                images = c.images(n);
            } else if (a != null) {
                title = a.title;
                text = a.text;
                images = List.of(c.img("activity_" + a.id));
            } else if (seedPage != null) {
                title = seedPage.getString("title");
                text = seedPage.getJSONArray("text").toJavaList(String.class);
            } else {
                reply(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        text.forEach(t -> html.append("<p>").append(t).append("</p>"));
        images.forEach(i -> html.append("<p><img src=\"").append(i).append("\" width=\"100%\"></p>"));
        html.append("</body></html>");
        reply(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}
