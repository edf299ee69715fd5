// A small stand-in of the app's backend server, written for this project because the real
// server can't be had. It serves what the app calls (channel A/B, activation, version check,
// categories, tasks, medias, search, login/logout, event tracking, downloads, web pages, images)
// from data.json. JDK only; run with the source launcher:
//   java stubs/backend/Backend.java PORT [DATA_FILE]     (PORT 0 picks a free port)
// or in-process: HttpServer s = Backend.start(0, Path.of("stubs/backend/data.json")); ... s.stop(0);

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import java.util.zip.*;
import javax.imageio.ImageIO;

public class Backend {
    static final String SECRET = "tiantianshouru-sign";
    static final int PAGE_SIZE = 10;
    static final Set<String> URL_KEYS = Set.of("details_url", "share_url", "ad_link", "picture", "avatar", "icon", "user_avatars", "homelink");
    static volatile boolean log = false;

    final Map<String, Object> data;
    final Map<String, Integer> userIds = new ConcurrentHashMap<>();   // mobile -> user id
    final Map<String, String> tokens = new ConcurrentHashMap<>();     // live token -> mobile
    final Map<String, AtomicLong> events = new ConcurrentHashMap<>(); // event -> count
    final Set<String> devices = ConcurrentHashMap.newKeySet();
    final AtomicInteger nextUserId = new AtomicInteger(10001);
    final SecureRandom random = new SecureRandom();

    Backend(Map<String, Object> data) { this.data = data; }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) { System.err.println("usage: java Backend.java PORT [DATA_FILE]"); System.exit(2); }
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/backend/data.json");
        log = true;
        HttpServer s = start(Integer.parseInt(args[0]), file);
        System.out.println("Backend listening on http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }

    @SuppressWarnings("unchecked")
    public static HttpServer start(int port, Path dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Backend b = new Backend((Map<String, Object>) Json.parse(Files.readString(dataFile, StandardCharsets.UTF_8)));
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", b::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
        s.start();
        return s;
    }

    /** Answered as {"code": code, "status": message}: bad input (400), failed auth (401), unknown path (404). */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String status) { super(status); this.code = code; }
    }

    static final Object NO_DATA = new Object();

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        try {
            Map<String, String> p = params(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            String origin = "http://" + (host != null && !host.isBlank() ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            if (path.startsWith("/download/") && path.endsWith(".apk")) { send(ex, 200, "application/vnd.android.package-archive", apk(path)); return; }
            if (path.startsWith("/img/") && path.endsWith(".png")) { send(ex, 200, "image/png", png(path)); return; }
            if (path.startsWith("/web/")) {
                String html = page(path);
                send(ex, status = html == null ? 404 : 200, "text/html; charset=utf-8", Objects.requireNonNullElse(html, html("Not found", "Page not found.")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out = switch (path) {
                case "/getChannelAb" -> channelAb(p.get("channel_id"), origin);
                case "/activate" -> { if (!p.getOrDefault("device_id", "").isEmpty()) devices.add(p.get("device_id")); yield NO_DATA; }
                case "/appVersionUpdate" -> versionUpdate(p, origin);
                case "/categorys" -> list("categories");
                case "/tasks" -> { long c = num(p, "category_id", 0);
                    yield abs(page(list("tasks").stream().filter(t -> c == 0 || ((Number) ((Map<?, ?>) t).get("type_id")).longValue() == c).toList(), p), origin, false); }
                case "/medias" -> abs(page(list("medias"), p), origin, false);
                case "/search" -> { String k = p.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
                    if (k.isEmpty()) throw new Fail(400, "keyword required");
                    yield abs(page(list("tasks").stream().filter(t -> contains(t, "title", k) || contains(t, "introduce", k)).toList(), p), origin, false); }
                case "/login" -> login(p.getOrDefault("mobile", "").trim(), origin);
                case "/logout" -> { logout(ex.getRequestHeaders().getFirst("Authorization"), p); yield NO_DATA; }
                case "/action" -> { String e = p.getOrDefault("event", "");
                    if (e.isEmpty()) throw new Fail(400, "event required");
                    events.computeIfAbsent(e, k -> new AtomicLong()).incrementAndGet(); yield NO_DATA; }
                default -> throw new Fail(404, "not found");
            };
            Map<String, Object> body = obj("code", 200, "status", "success");
            if (out != NO_DATA) body.put("data", out);
            json(ex, 200, body);
        } catch (Fail f) {
            status = f.code;
            json(ex, f.code, error(f.code, f.getMessage()));
        } catch (Exception e) {
            status = 500;
            e.printStackTrace();
            json(ex, 500, error(500, "server error"));
        } finally {
            if (log) System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            ex.close();
        }
    }

    // ---- endpoints ----

    Map<String, Object> channelAb(String channel, String origin) {
        Map<?, ?> chans = (Map<?, ?>) data.get("channels");
        Map<?, ?> c = (Map<?, ?>) Objects.requireNonNullElse(chans.get(channel == null ? "default" : channel.trim()), chans.get("default"));
        return obj("channel_id", ((Number) c.get("channel_id")).intValue(), "homelink", abs(Objects.requireNonNullElse(c.get("homelink"), ""), origin, true));
    }

    Object versionUpdate(Map<String, String> p, String origin) {
        Map<?, ?> latest = (Map<?, ?>) data.get("latest");
        String client = p.getOrDefault("version", ""), v = (String) latest.get("version");
        if (compareVersions(client, v) >= 0) return null;
        Object below = latest.get("force_below");
        boolean force = ((Number) latest.get("force_update")).intValue() == 1 || (below != null && compareVersions(client, (String) below) < 0);
        String ch = p.getOrDefault("channel_id", "").trim();
        return obj("force_update", force ? 1 : 0, "version", v, "prompt", latest.get("prompt"), "title", latest.get("title"),
            "download_url", origin + "/download/app-" + v + ".apk", "channel_id", ch.matches("-?\\d{1,18}") ? Long.parseLong(ch) : 0);
    }

    /** Numeric per dotted part; missing parts count as 0, non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0, c; i < Math.max(x.length, y.length); i++) if ((c = Long.compare(part(x, i), part(y, i))) != 0) return c;
        return 0;
    }

    static long part(String[] parts, int i) {
        String d = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return d.isEmpty() ? 0 : Long.parseLong(d.substring(0, Math.min(d.length(), 18)));
    }

    Map<String, Object> login(String mobile, String origin) {
        if (mobile.isEmpty()) throw new Fail(400, "mobile required");
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, mobile);
        Map<?, ?> u = (Map<?, ?>) data.get("user");
        return obj("token", token, "user_id", userIds.computeIfAbsent(mobile, m -> nextUserId.getAndIncrement()),
            "avatar", abs(u.get("avatar"), origin, true), "mobile", mobile,
            "nick_name", u.get("nick_name_prefix") + mobile.substring(Math.max(0, mobile.length() - 4)), "homelink", abs(u.get("homelink"), origin, true));
    }

    void logout(String auth, Map<String, String> p) {
        String token = auth == null ? "" : auth.trim().replaceFirst("(?i)^Bearer\\s+", "");
        if (token.isEmpty() || !tokens.containsKey(token)) throw new Fail(401, "invalid token");
        if (p.getOrDefault("timestamp", "").isEmpty() || !sign(p).equalsIgnoreCase(p.getOrDefault("sign", ""))) throw new Fail(401, "invalid sign");
        tokens.remove(token);
    }

    /** MD5 hex of the params (all but "sign") sorted by key as k=v joined by '&', plus "&key=" + SECRET. */
    static String sign(Map<String, String> p) {
        StringBuilder s = new StringBuilder();
        new TreeMap<>(p).forEach((k, v) -> { if (!k.equals("sign")) s.append(s.length() > 0 ? "&" : "").append(k).append('=').append(v); });
        s.append("&key=").append(SECRET);
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8))); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---- helpers ----

    List<?> list(String key) { return (List<?>) data.get(key); }

    static boolean contains(Object item, String field, String k) {
        Object v = ((Map<?, ?>) item).get(field);
        return v != null && v.toString().toLowerCase(Locale.ROOT).contains(k);
    }

    static List<?> page(List<?> all, Map<String, String> p) {
        long page = num(p, "page", 1);
        if (page < 1) throw new Fail(400, "bad page");
        long from = (page - 1) * PAGE_SIZE;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + PAGE_SIZE));
    }

    static long num(Map<String, String> p, String key, long def) {
        String v = p.getOrDefault(key, "").trim();
        if (v.isEmpty()) return def;
        try { return Long.parseLong(v); } catch (NumberFormatException e) { throw new Fail(400, "bad " + key); }
    }

    /** Copies v, prefixing strings that start with "/" under URL-ish keys with origin. */

    static Object abs(Object v, String origin, boolean url) {
        if (v instanceof Map<?, ?> m) {
            Map<String, Object> r = new LinkedHashMap<>();
            m.forEach((k, x) -> r.put((String) k, abs(x, origin, URL_KEYS.contains(k))));
            return r;
        }
        if (v instanceof List<?> l) return l.stream().map(x -> abs(x, origin, url)).toList();
        return url && v instanceof String s && s.startsWith("/") ? origin + s : v;
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim(), p);
        return p;
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try { if (!kv.isEmpty()) p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1))); }
            catch (IllegalArgumentException e) { throw new Fail(400, "bad encoding"); }
        }
    }

    static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> error(int code, String status) { return obj("code", code, "status", status); }

    static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    // ---- generated content ----

    String page(String path) {
        switch (path) {
            case "/web/agreement/user.html": return html("用户协议", "这是示例用户协议。使用本应用即表示你同意遵守平台规则，诚实完成任务。");
            case "/web/agreement/privacy.html": return html("隐私政策", "这是示例隐私政策。我们只收集提供服务所必需的信息，不会向第三方出售。");
            case "/web/home.html": return html("首页", "欢迎来到示例首页，在这里浏览任务和精选内容。");
        }
        Matcher m = Pattern.compile("/web/(task|media)/(\\d+)\\.html").matcher(path);
        if (!m.matches()) return null;
        for (Object o : list(m.group(1).equals("task") ? "tasks" : "medias")) {
            Map<?, ?> it = (Map<?, ?>) o;
            if (String.valueOf(it.get("id")).equals(m.group(2)))
                return html(String.valueOf(it.get("title")), String.valueOf(it.containsKey("introduce") ? it.get("introduce") : "由 " + it.get("nickname") + " 分享的内容。"));
        }
        return null;
    }

    static String html(String title, String text) {
        String t = esc(title);
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<title>" + t + "</title></head>\n<body><h1>" + t + "</h1><p>" + esc(text) + "</p></body></html>\n";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
        for (int k = 0; k < 64; k++) img.setRGB(k % 8, k / 8, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A zip (like an APK) with a placeholder manifest and a few KB of generated filler. */
    static byte[] apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write(("<!-- placeholder package served by the stand-in backend for " + path + " -->\n").getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("classes.dex"));
            byte[] filler = new byte[4096];
            new Random(path.hashCode()).nextBytes(filler);
            z.write(filler);
        }
        return out.toByteArray();
    }

    // ---- minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> Long/Double ----

    static final class Json {
        final String s;
        int i;
        Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j.i != s.length()) throw j.err();
            return v;
        }

        RuntimeException err() { return new IllegalArgumentException("bad JSON at " + i); }
        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        boolean eat(char c) { ws(); if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        void expect(char c) { if (!eat(c)) throw err(); }

        Object value() {
            ws();
            if (i >= s.length()) throw err();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (eat('}')) return m;
                do { ws(); String k = str(); expect(':'); m.put(k, value()); } while (eat(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"') return str();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String t = s.substring(st, i);
            try { return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t); }
            catch (NumberFormatException e) { throw err(); }
        }

        String str() {
            if (i >= s.length() || s.charAt(i) != '"') throw err();
            StringBuilder b = new StringBuilder();
            for (i++; ; ) {
                if (i >= s.length()) throw err();
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n'); case 't' -> b.append('\t'); case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b'); case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(e);
                }
            }
        }

        static String write(Object v) {
            if (v instanceof String str) return quote(str);
            if (v instanceof Map<?, ?> m)
                return m.entrySet().stream().map(e -> quote(String.valueOf(e.getKey())) + ":" + write(e.getValue())).collect(Collectors.joining(",", "{", "}"));
            if (v instanceof Collection<?> c) return c.stream().map(Json::write).collect(Collectors.joining(",", "[", "]"));
            return String.valueOf(v); // numbers, booleans, null
        }

        static String quote(String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"' -> b.append("\\\""); case '\\' -> b.append("\\\\");
                    case '\n' -> b.append("\\n"); case '\r' -> b.append("\\r"); case '\t' -> b.append("\\t");
                    default -> { if (c < 0x20) b.append(String.format("\\u%04x", (int) c)); else b.append(c); }
                }
            }
            return b.append('"').toString();
        }
    }
}
