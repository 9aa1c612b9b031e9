/*
 * Stand-in for the app's servers: the question/answer API on api.stockapp.example, api.stockhelper.example,
 * api.stockqa.example, api.qa-service.example, api.stockforum.example, api.app.example and
 * api.sample-service.example, and the Sina quote feeds on hq.sinajs.cn, suggest3.sinajs.cn and
 * image.sinajs.cn. It listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS); stubs/hosts maps every
 * host name to 127.0.0.1 and requests are dispatched on the path only. State lives in memory, seeded
 * from seed.txt beside this folder (directory: system property stubserver.dir, default stubs/server).
 *
 * The TLS key store and the client's trust store were made once with the JDK's keytool (run in stubs/server):
 *   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 -storetype JKS \
 *     -keystore server.jks -storepass changeit -keypass changeit -dname "CN=api.stockapp.example" \
 *     -ext "SAN=dns:api.stockapp.example,dns:api.stockhelper.example,dns:api.stockqa.example,dns:api.qa-service.example,dns:api.stockforum.example,dns:api.app.example,dns:api.sample-service.example,dns:api.stocks-app.example,dns:hq.sinajs.cn,dns:suggest3.sinajs.cn,dns:image.sinajs.cn"
 *   keytool -exportcert -alias stub -keystore server.jks -storepass changeit -file stub.cer
 *   keytool -importcert -noprompt -alias stub -file stub.cer -storetype JKS -keystore truststore.jks -storepass changeit
 *   rm stub.cer
 * The app's JVM runs with -Djavax.net.ssl.trustStore=stubs/server/truststore.jks
 * -Djavax.net.ssl.trustStorePassword=changeit -Djdk.net.hosts.file=stubs/hosts.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts one HTTP and one HTTPS listener on loopback that share one Api, turn each exchange into a
 * Req, and write back the Res the Api returns, with a 404 text reply when it returns null.
 * ensureStarted must run before captcha, which reads the Api it creates.
 */
public class StubServer {
	static final String DIR = System.getProperty("stubserver.dir", "stubs/server");
	private static boolean started;
	private static Api api;

	/** A request: path (decoded), query and form fields, uploaded files, request headers. */
	static class Req {
		String path;
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		Headers headers;
		String get(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }
		int num(String k, int def) { try { return Integer.parseInt(get(k)); } catch (NumberFormatException e) { return def; } }
	}

	/** A response: body bytes, content type and the cookies to set. */
	static class Res {
		int status = 200;
		String type;
		byte[] body;
		final List<String> cookies = new ArrayList<>();
		Res(String type, byte[] body) { this.type = type; this.body = body; }
		static Res json(Object o) { return new Res("application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8)); }
		static Res text(String type, String s, Charset cs) { return new Res(type, s.getBytes(cs)); }
	}

	public static synchronized void ensureStarted() {
		if (started) return;
		try {
			System.setProperty("java.awt.headless", "true");
			api = new Api(new Seed(DIR + "/seed.txt"));
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", ex -> handle(api, ex));
				s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; }));
			}
			// The servers' dispatcher threads inherit the daemon flag of the thread that starts them.
			Thread starter = new Thread(() -> { http.start(); https.start(); });
			starter.setDaemon(true);
			starter.start();
			starter.join();
			started = true;
			System.out.println("stubserver: listening on 127.0.0.1:80 and 127.0.0.1:443");
		} catch (Exception e) {
			throw new IllegalStateException("stubserver: cannot start", e);
		}
	}

	/** The code of the captcha handed out under this session id (the stand-in also prints it), for tests. */
	public static String captcha(String sid) {
		return api.captcha(sid);
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		new CountDownLatch(1).await();
	}

	private static SSLContext tls() throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(DIR + "/server.jks")) { ks.load(in, "changeit".toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void handle(Api api, HttpExchange ex) {
		try {
			Req q = new Req();
			q.headers = ex.getRequestHeaders();
			String raw = ex.getRequestURI().getRawPath();
			q.path = decode(raw);
			parseForm(q, ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = q.headers.getFirst("Content-Type");
			if (ct != null && ct.contains("multipart/form-data")) parseMultipart(q, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
			else if (body.length > 0) parseForm(q, new String(body, StandardCharsets.ISO_8859_1));
			Res r = api.dispatch(q);
			if (r == null) { r = Res.text("text/plain; charset=utf-8", "no such path: " + q.path, StandardCharsets.UTF_8); r.status = 404; }
			exactCaseHeaders(ex.getResponseHeaders());
			ex.getResponseHeaders().set("Content-Type", r.type);
			for (String c : r.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
			System.out.println("stubserver: " + ex.getRequestMethod() + " " + (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + r.status);
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			ex.getResponseBody().write(r.body);
		} catch (Throwable t) {
			t.printStackTrace();
			try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
		} finally {
			ex.close();
		}
	}

	/** Query and urlencoded bodies: bytes are UTF-8, whether %-escaped or sent raw. */
	static void parseForm(Req q, String raw) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) q.params.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
		}
	}

	static String decode(String s) {
		String u = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		try { return URLDecoder.decode(u, "UTF-8"); } catch (Exception e) { return u; }
	}

	private static void parseMultipart(Req q, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int sep = part.indexOf("\r\n\r\n");
			if (sep < 0) continue;
			String head = part.substring(0, sep);
			String val = part.substring(sep + 4, Math.max(sep + 4, part.length() - 2));
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) continue;
			if (head.contains("filename=")) q.files.put(m.group(1), val.getBytes(StandardCharsets.ISO_8859_1));
			else q.params.put(m.group(1), new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	/**
	 * com.sun.net.httpserver writes header names as "Set-cookie" and "Content-length", but the app matches
	 * "Set-Cookie" case-sensitively and drops only "Content-Length" from the captcha headers it replays.
	 * So the response headers' internal map is swapped for one that keeps names in their usual case.
	 */
	private static void exactCaseHeaders(Headers h) throws Exception {
		Class<?> uc = Class.forName("sun.misc.Unsafe");
		Field uf = uc.getDeclaredField("theUnsafe");
		uf.setAccessible(true);
		Object u = uf.get(null);
		Object off = uc.getMethod("objectFieldOffset", Field.class).invoke(u, Headers.class.getDeclaredField("map"));
		uc.getMethod("putObject", Object.class, long.class, Object.class).invoke(u, h, off, new CasedMap());
	}

	@SuppressWarnings("serial")
	static class CasedMap extends HashMap<String, List<String>> {
		static String cased(Object k) {
			char[] c = String.valueOf(k).toLowerCase().toCharArray();
			for (int i = 0; i < c.length; i++) if (i == 0 || c[i - 1] == '-') c[i] = Character.toUpperCase(c[i]);
			return new String(c);
		}
		@Override public List<String> put(String k, List<String> v) { return super.put(cased(k), v); }
		@Override public List<String> get(Object k) { return super.get(cased(k)); }
		@Override public boolean containsKey(Object k) { return super.containsKey(cased(k)); }
		@Override public List<String> remove(Object k) { return super.remove(cased(k)); }
	}
}
