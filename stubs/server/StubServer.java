// Stand-in for the shop's REST API servers (rest.shop.example, api.shop.example ... see stubs/hosts): answers the app's endpoints from seed.json and its own state.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

// 应用的 URL 里有未转义的 [ ] { } "，JDK 的 HttpServer 对此回 400：443/80 上是一层小转发，接下 TLS、转义请求行，再交给本机随机端口上的 HttpServer
public final class StubServer {
	// 没人上传的图片：100×100 的半透明纯色 PNG，按名字取一种颜色，相邻的商品图分得开
	static final byte[][] PNG = Arrays.stream(new String[] {
		"iVBORw0KGgoAAAANSUhEUgAAAGQAAABkAQMAAABKLAcXAAAAA1BMVEX//wCKxvRFAAAAAXRSTlN/gFy0ywAAABRJREFUeNpjYBgFo2AUjIJRQE8AAAV4AAHYKaK4AAAAAElFTkSuQmCC",
		"iVBORw0KGgoAAAANSUhEUgAAAGQAAABkAQMAAABKLAcXAAAAA1BMVEUAsP9uvXzvAAAAAXRSTlN/gFy0ywAAABRJREFUeNpjYBgFo2AUjIJRQE8AAAV4AAHYKaK4AAAAAElFTkSuQmCC",
		"iVBORw0KGgoAAAANSUhEUgAAAGQAAABkAQMAAABKLAcXAAAAA1BMVEX/QIFzJPWEAAAAAXRSTlN/gFy0ywAAABRJREFUeNpjYBgFo2AUjIJRQE8AAAV4AAHYKaK4AAAAAElFTkSuQmCC",
		"iVBORw0KGgoAAAANSUhEUgAAAGQAAABkAQMAAABKLAcXAAAAA1BMVEVk3Rdf4WCzAAAAAXRSTlN/gFy0ywAAABRJREFUeNpjYBgFo2AUjIJRQE8AAAV4AAHYKaK4AAAAAElFTkSuQmCC",
		"iVBORw0KGgoAAAANSUhEUgAAAGQAAABkAQMAAABKLAcXAAAAA1BMVEX/kQBxuLJsAAAAAXRSTlN/gFy0ywAAABRJREFUeNpjYBgFo2AUjIJRQE8AAAV4AAHYKaK4AAAAAElFTkSuQmCC",
		"iVBORw0KGgoAAAANSUhEUgAAAGQAAABkAQMAAABKLAcXAAAAA1BMVEV8Tf+SRHIrAAAAAXRSTlN/gFy0ywAAABRJREFUeNpjYBgFo2AUjIJRQE8AAAV4AAHYKaK4AAAAAElFTkSuQmCC"}).map(Base64.getDecoder()::decode).toArray(byte[][]::new);

	static HttpServer http;
	static ServerSocket s443, s80;
	static ExecutorService pool;
	static JSONObject db;
	static int seq;
	static final Map<String, String> tokens = new HashMap<>(), sms = new HashMap<>();
	static final Map<String, byte[]> uploads = new HashMap<>();

	public static synchronized void start() {
		if (http != null) return;
		// Robolectric 的 Conscrypt 排在首位时 JDK 的 TLS 初始化会失败，并坏掉整个 JVM 的 TLS
		if ("Conscrypt".equals(Security.getProviders()[0].getName()))
			throw new IllegalStateException("stub server: Conscrypt is the first security provider; use @ConscryptMode(ConscryptMode.Mode.OFF)");
		try {
			reset();
			pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
			http.createContext("/", StubServer::handle);
			http.setExecutor(pool);
			http.start();
			char[] pw = System.getProperty("stub.keystore.password", "changeit").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
			try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) { ks.load(in, pw); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			s443 = listen(ssl.getServerSocketFactory().createServerSocket(), 443);
			s80 = listen(new ServerSocket(), 80);
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("stub server: " + e, e);
		}
	}

	public static synchronized void stop() {
		for (Closeable c : new Closeable[]{s443, s80}) try { if (c != null) c.close(); } catch (IOException e) { }
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
		http = null; s443 = s80 = null; pool = null;
	}

	/** 状态回到种子数据 */
	public static synchronized void reset() {
		try {
			String p = System.getProperty("stub.seed", "stubs/server/seed.json");
			InputStream in = new File(p).exists() ? Files.newInputStream(Paths.get(p)) : StubServer.class.getResourceAsStream("seed.json");
			try (in) { db = new JSONObject(new String(in.readAllBytes(), UTF_8)); }
			// 地区与应用选地区用的同一份表：id 省 市 区
			JSONObject d = put(db, "districts", new JSONObject()).optJSONObject("districts");
			for (String l : Files.readAllLines(Paths.get(System.getProperty("stub.districts", "src/main/assets/address_city.txt")), UTF_8))
				if (l.contains(" ")) put(d, l.substring(0, l.indexOf(' ')), l.substring(l.indexOf(' ') + 1).trim());
		} catch (Exception e) {
			throw new IllegalStateException("stub seed: " + e, e);
		}
		seq = 1000;
		tokens.clear(); sms.clear(); uploads.clear();
	}

	/** 最近一次"发给"该手机号的短信验证码 */
	public static synchronized String smsCode(String mobile) {
		return sms.get(mobile);
	}

	/** 测试用：服务器当前的数据（各表），测试可读可添 */
	public static synchronized JSONObject data() {
		return db;
	}

	/** 测试用：直接为该手机号的账户签发 access-token */
	public static synchronized String token(String mobile) {
		JSONObject u = Api.account(mobile);
		return u == null ? null : Api.login(u);
	}

	/** 支付渠道回调的替身：把订单记为已付款 */
	public static synchronized boolean pay(String orderId) {
		JSONObject o = row("orders", orderId);
		if (o == null) return false;
		put(o, "payKey", "20");
		JSONObject b = row("blueBoxes", s(o, "blueBoxId"));
		if (b != null) put(b, "statusKey", "50");
		return true;
	}

	static ServerSocket listen(ServerSocket ss, int port) throws IOException {
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1")), port), 50);
		pool.execute(() -> {
			while (!ss.isClosed()) try { Socket c = ss.accept(); pool.execute(() -> relay(c)); } catch (Exception e) { }
		});
		return ss;
	}

	// 转发一个连接：请求行转义，Connection: close，然后双向搬运
	static void relay(Socket c) {
		try (c; Socket b = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String line = line(in);
			if (line == null || line.indexOf(' ') < 0) return;
			int s1 = line.indexOf(' '), s2 = Math.max(line.lastIndexOf(' '), s1 + 1);
			StringBuilder sb = new StringBuilder(line.substring(0, s1 + 1));
			String t = line.substring(s1 + 1, s2);
			for (int i = 0; i < t.length(); i++) {
				char ch = t.charAt(i);
				boolean esc = ch == '%' && i + 2 < t.length() && Character.digit(t.charAt(i + 1), 16) >= 0 && Character.digit(t.charAt(i + 2), 16) >= 0;
				sb.append(esc || ch > ' ' && ch < 127 && "%\"<>\\^`{|}[]".indexOf(ch) < 0 ? String.valueOf(ch) : String.format("%%%02X", (int) ch));
			}
			sb.append(line.substring(s2)).append("\r\n");
			for (String h; (h = line(in)) != null && !h.isEmpty(); )
				if (!h.regionMatches(true, 0, "connection:", 0, 11)) sb.append(h).append("\r\n");
			OutputStream bo = b.getOutputStream();
			bo.write(sb.append("Connection: close\r\n\r\n").toString().getBytes(ISO_8859_1));
			bo.flush();
			pool.execute(() -> { try { in.transferTo(bo); } catch (IOException e) { } });
			b.getInputStream().transferTo(c.getOutputStream());
		} catch (Throwable e) { }
	}

	static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int ch; (ch = in.read()) >= 0; ) {
			if (ch == '\n') return sb.toString().endsWith("\r") ? sb.substring(0, sb.length() - 1) : sb.toString();
			sb.append((char) ch);
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	static final Map<String, Api.Handler> ROUTES = Api.routes();

	static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=UTF-8";
		int code = 200;
		Req r = new Req(x);
		synchronized (StubServer.class) {
			Api.Handler h = ROUTES.get(path);
			if (path.startsWith("/media/")) {
				out = uploads.getOrDefault(path, PNG[Math.floorMod(path.hashCode(), PNG.length)]);
				type = uploads.containsKey(path) ? "image/jpeg" : "image/png";
			} else if (path.startsWith("/embed/")) {
				String[] p = Api.html(path, r.params.get("id"));
				code = p == null ? 404 : 200;
				if (p == null) p = new String[]{"404", path};
				out = ("<html><head><meta charset=\"utf-8\"><title>" + p[0] + "</title></head><body><h1>" + p[0] + "</h1><p>" + p[1] + "</p></body></html>").getBytes(UTF_8);
				type = "text/html; charset=UTF-8";
			} else {
				JSONObject reply;
				try {
					if (h == null) { code = 404; throw new Fail("接口不存在: " + path); }
					reply = o("success", true, "data", h.run(r));
				} catch (Exception e) {
					if (!(e instanceof Fail)) e.printStackTrace();
					String m = e instanceof Fail ? e.getMessage() : e.toString();
					reply = Api.NODATA.contains(path) ? o("success", false, "message", m) : o("success", false, "message", m, "data", o("message", m));
				}
				out = reply.toString().getBytes(UTF_8);
			}
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.getResponseHeaders().set("Connection", "close");
		x.sendResponseHeaders(code, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	/** 业务失败，回 success:false */
	static final class Fail extends RuntimeException {
		Fail(String m) { super(m); }
	}

	/** 请求参数：query、表单、multipart 合在一起 */
	static final class Req {
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		Req(HttpExchange x) throws IOException {
			form(x.getRequestURI().getRawQuery());
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/")) multipart(new String(body, ISO_8859_1), ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
			else form(new String(body, ISO_8859_1));
		}

		void form(String s) {
			if (s == null) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (kv.isEmpty()) continue;
				params.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
			}
		}

		static String dec(String s) {
			try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
		}

		void multipart(String s, String boundary) {
			for (String part : s.split(Pattern.quote("--" + boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (!m.find()) continue;
				String v = part.substring(h + 4);
				byte[] b = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1);
				if (part.substring(0, h).contains("filename=")) files.put(m.group(1), b);
				else params.put(m.group(1), new String(b, UTF_8));
			}
		}

		String opt(String k) {
			String v = params.get(k);
			return v == null || v.isEmpty() || "null".equals(v) ? null : v;
		}

		String need(String k) {
			String v = opt(k);
			if (v == null) throw new Fail("缺少参数 " + k);
			return v;
		}

		int num(String k, int def) {
			try { return Integer.parseInt(params.get(k).trim()); } catch (Exception e) { return def; }
		}
	}

	// ---- JSON 小工具 ----
	static JSONObject o(Object... kv) {
		return put(new JSONObject(), kv);
	}

	static JSONObject put(JSONObject j, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return j;
	}

	static List<JSONObject> rows(String table) {
		return list(db.optJSONArray(table));
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	static JSONObject row(String table, String id) {
		for (JSONObject j : rows(table)) if (s(j, "id").equals(id)) return j;
		return null;
	}

	static JSONObject add(String table, JSONObject j) {
		db.optJSONArray(table).put(j);
		return j;
	}

	static void remove(String table, JSONObject j) {
		JSONArray a = new JSONArray();
		for (JSONObject r : rows(table)) if (r != j) a.put(r);
		put(db, table, a);
	}

	static String s(JSONObject j, String k) {
		return j.optString(k);
	}

	static String nid() {
		return String.valueOf(++seq);
	}

	/** 媒体 "名字:宽x高" → {type, mediaHeight, mediaWidth, absoluteMediaUrl}，指回本服务 */
	static Object media(Object m) {
		if (m == null || m == JSONObject.NULL || "".equals(m)) return JSONObject.NULL;
		String[] a = m.toString().split(":"), wh = (a.length > 1 ? a[1] : "750x750").split("x");
		return o("type", a[0].endsWith(".mp4") ? "video" : "image", "mediaHeight", wh[1], "mediaWidth", wh[0], "absoluteMediaUrl", "https://rest.shop.example/media/" + a[0]);
	}
}
