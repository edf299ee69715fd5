// Stand-in for the app's backend (the real one can't be had): serves what the app calls from data.json.
// Run: java stubs/backend/Backend.java PORT [DATA_FILE], or in-process: Backend.start(port, dataFile).
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class Backend {
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mN4dmIaAATcAkUfixc8AAAAAElFTkSuQmCC");
	static final String HTML = "<meta charset=\"utf-8\"><title>%s</title><p>%s\n";
	static final Object END = new Object();
	Map data, pages = new HashMap(), userIds = new HashMap(), events = new HashMap();
	Set tokens = new HashSet();
	List<Map> tasks, medias;

	Backend(Map data) {
		this.data = data;
		((Map) data.get("pages")).forEach((path, title) -> pages.put(path, HTML.formatted(title, title)));
		tasks = table("tasks");
		medias = table("medias");
	}

	public static void main(String[] args) throws Exception {
		var s = start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/backend/data.json"));
		System.out.println("Backend listening on http://127.0.0.1:" + s.getAddress().getPort() + "/");
	}

	public static HttpServer start(int port, Path dataFile) throws IOException {
		var s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", new Backend((Map) read(TOKEN.matcher(Files.readString(dataFile))))::handle);
		s.setExecutor(r -> { Thread t = new Thread(r); t.setDaemon(true); t.start(); });
		s.start();
		return s;
	}

	static class Fail extends RuntimeException { int code; Fail(int code, String reason) { super(reason); this.code = code; } }

	static void need(boolean ok, int code, String reason) { if (!ok) throw new Fail(code, reason); }

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), html = (String) pages.get(path), json;
		var headers = ex.getRequestHeaders();
		int code = 200;
		try (ex) {
			if (path.matches("/download/.+\\.apk")) send(ex, 200, "application/vnd.android.package-archive", new byte[4096]);
			else if (path.matches("/img/.+\\.png")) send(ex, 200, "image/png", PNG);
			else if (html != null) send(ex, 200, "text/html", html.getBytes(UTF_8));
			else {
				try {
					json = ("{\"code\":200,\"status\":\"success\",\"data\":" + write(route(path, params(ex), headers.getFirst("Authorization"))) + "}")
						.replace(":\"/", ":\"http://" + headers.getFirst("Host") + "/"); // "/..." values link here
				} catch (Exception e) { // else: a bad number or encoding
					code = e instanceof Fail f ? f.code : 400;
					json = "{\"code\":" + code + ",\"status\":" + write(e.getMessage()) + "}";
				}
				send(ex, code, "application/json", json.getBytes(UTF_8));
			}
		}
	}

	synchronized Object route(String path, Map<String, String> p, String auth) throws Exception {
		switch (path) {
			case "/getChannelAb":
				Map channels = (Map) data.get("channels");
				return channels.getOrDefault(arg(p, "channel_id"), channels.get("default"));
			case "/appVersionUpdate":
				Map update = new LinkedHashMap((Map) data.get("latest"));
				String version = (String) update.get("version"), channel = arg(p, "channel_id");
				if (Arrays.compare(version(arg(p, "version")), version(version)) >= 0) return null;
				update.put("download_url", "/download/app-" + version + ".apk");
				update.put("channel_id", channel.matches("-?\\d{1,18}") ? Long.valueOf(channel) : 0);
				return update;
			case "/categorys": return data.get("categories");
			case "/tasks":
				long category = number(p, "category_id", 0);
				return page(tasks.stream().filter(t -> category == 0 || category == (long) t.get("type_id")), p);
			case "/medias": return page(medias.stream(), p);
			case "/search":
				String k = required(p, "keyword").toLowerCase();
				return page(tasks.stream().filter(t -> (t.get("title") + "\0" + t.get("introduce")).toLowerCase().contains(k)), p);
			case "/login":
				String mobile = required(p, "mobile"), token = UUID.randomUUID() + "";
				tokens.add(token);
				Map user = new LinkedHashMap((Map) data.get("user"));
				user.putAll(Map.of("token", token, "user_id", userIds.computeIfAbsent(mobile, m -> 10001 + userIds.size()), "mobile", mobile,
					"nick_name", user.get("nick_name") + mobile.replaceAll(".*(.{4})", "$1")));
				return user;
			case "/logout":
				need(tokens.contains(auth), 401, "invalid token");
				// sign: MD5 hex of the other params as sorted k=v&k=v, plus "&key=tiantianshouru-sign"
				String text = p.keySet().stream().filter(key -> !key.equals("sign")).sorted().map(key -> key + "=" + p.get(key)).collect(Collectors.joining("&"));
				String sign = HexFormat.of().formatHex(java.security.MessageDigest.getInstance("MD5").digest((text + "&key=tiantianshouru-sign").getBytes(UTF_8)));
				need(!arg(p, "timestamp").isEmpty() && sign.equalsIgnoreCase(p.get("sign")), 401, "invalid sign");
				tokens.remove(auth);
				return null;
			case "/action":
				events.merge(required(p, "event"), 1, (a, b) -> (int) a + 1);
			case "/activate":
				return null;
		}
		throw new Fail(404, "not found");
	}

	// "1.2" -> [1, 2, 0, 0]; non-digits ignored
	static long[] version(String v) { return Stream.of((v + ".0.0.0").split("\\.")).limit(4).mapToLong(s -> Long.parseLong("0" + s.replaceAll("\\D", ""))).toArray(); }

	// {"fields", "rows", "extra"} -> an object per row, extra filling the rest ("%s" = id).
	List<Map> table(String name) {
		Map t = (Map) data.get(name), extra = (Map) t.get("extra");
		List fields = (List) t.get("fields");
		return ((List<List>) t.get("rows")).stream().map(row -> {
			Map item = new LinkedHashMap();
			for (int i = 0; i < fields.size(); i++) item.put(fields.get(i), row.get(i));
			extra.forEach((k, v) -> item.putIfAbsent(k, v instanceof String s ? s.formatted(item.get("id")) : v));
			pages.put(item.get("details_url"), HTML.formatted(item.get("title"), item.getOrDefault("introduce", item.get("nickname"))));
			return item;
		}).toList();
	}

	static List<?> page(Stream<?> items, Map<String, String> p) {
		long page = number(p, "page", 1);
		need(page > 0, 400, "bad page");
		return items.skip((page - 1) * 10).limit(10).toList();
	}

	static long number(Map<String, String> p, String key, long fallback) { return arg(p, key).isEmpty() ? fallback : Long.parseLong(arg(p, key)); }

	static String arg(Map<String, String> p, String key) { return p.getOrDefault(key, "").trim(); }

	static String required(Map<String, String> p, String key) { need(!arg(p, key).isEmpty(), 400, key + " required"); return arg(p, key); }

	static Map<String, String> params(HttpExchange ex) throws IOException {
		var p = new HashMap<String, String>();
		var m = Pattern.compile("([^&=]+)=?([^&]*)")
			.matcher(Objects.toString(ex.getRequestURI().getRawQuery(), "") + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8));
		while (m.find()) p.put(URLDecoder.decode(m.group(1), UTF_8), URLDecoder.decode(m.group(2), UTF_8));
		return p;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	static String write(Object v) {
		if (v instanceof Map<?, ?> m) return m.keySet().stream().map(k -> write("" + k) + ":" + write(m.get(k))).collect(Collectors.joining(",", "{", "}"));
		if (v instanceof List<?> l) return l.stream().map(Backend::write).collect(Collectors.joining(",", "[", "]"));
		if (!(v instanceof String s)) return "" + v;
		var b = new StringBuilder("\"");
		for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c == '\n' ? "\\n" : c < ' ' ? "\\u%04x".formatted((int) c) : c);
		return b.append('"').toString();
	}

	static final Pattern TOKEN = Pattern.compile("\"(\\\\.|[^\"\\\\])*\"|[-+.\\w]+|[\\[\\]{}]");

	// JSON reader (',' and ':' fall between TOKENs): object -> LinkedHashMap, array -> ArrayList; END at } or ].
	static Object read(Matcher m) {
		m.find();
		String t = m.group();
		if (t.equals("{")) { Map o = new LinkedHashMap(); for (Object k; (k = read(m)) != END; ) o.put(k, read(m)); return o; }
		if (t.equals("[")) { List l = new ArrayList(); for (Object v; (v = read(m)) != END; ) l.add(v); return l; }
		if (t.startsWith("\"")) return Pattern.compile("\\\\(?:u(....)|(.))").matcher(t.substring(1, t.length() - 1)).replaceAll(e -> Matcher.quoteReplacement(
			e.group(1) != null ? "" + (char) Integer.parseInt(e.group(1), 16) : e.group(2).equals("n") ? "\n" : e.group(2)));
		return t.matches("[]}]") ? END : t.matches("true|false") ? Boolean.valueOf(t) : t.equals("null") ? null : t.matches("-?\\d+") ? (Object) Long.valueOf(t) : Double.valueOf(t);
	}
}
