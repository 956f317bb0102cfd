// Stands in for the app's backend server (http://203.0.113.10:8080/CyteRen/ and 203.0.113.1:8080): a small working
// replacement on 127.0.0.1, reached through the JVM proxy setting, answering by path whichever host a request names.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

	private static final String RUNNING = "backend.server.port";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static BackendServer instance;

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final int port;

	/** The params of one request, from its query and its form or multipart body. */
	static class Req {
		String method, query;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		Store.Member me;

		/** The value, or null when missing, empty or "null". */
		String s(String k) {
			String v = p.get(k);
			return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		boolean b(String k) {
			return "true".equals(s(k));
		}
	}

	private BackendServer(HttpServer http, ExecutorService pool, Store store, int port) {
		this.http = http;
		this.pool = pool;
		this.store = store;
		this.port = port;
	}

	public static BackendServer start(int port) {
		try {
			return open(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static BackendServer open(int port) throws IOException {
		Store store = Store.load(new File(System.getProperty("stubs.dir", "stubs"), "backend/data.json"));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-server");
			t.setDaemon(true);
			return t;
		});
		BackendServer s = new BackendServer(http, pool, store, port);
		http.createContext("/", s);
		http.setExecutor(pool);
		http.start();
		System.setProperty(RUNNING, String.valueOf(port));
		return s;
	}

	/** Starts once per JVM; a port already served (also from another class loader) is reused. */
	public static synchronized BackendServer ensureStarted(int port) {
		if (instance != null && instance.port == port) {
			return instance;
		}
		if (String.valueOf(port).equals(System.getProperty(RUNNING))) {
			return new BackendServer(null, null, null, port);
		}
		try {
			return instance = open(port);
		} catch (BindException e) {
			return new BackendServer(null, null, null, port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			System.clearProperty(RUNNING);
		}
		synchronized (BackendServer.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 18080);
		start(port);
		System.out.println("backend server on 127.0.0.1:" + port);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			if (!path.startsWith("/CyteRen/")) {
				send(ex, 404, "text/plain", "not found");
				return;
			}
			path = URLDecoder.decode(path.substring(9), "UTF-8");
			Req r = request(ex);
			if (path.startsWith("files/") && !path.contains("..")) {
				File f = new File(store.dir, path);
				serve(ex, f.isFile() ? Files.readAllBytes(f.toPath()) : null, path);
				return;
			}
			Object out;
			synchronized (store) {
				if (path.startsWith("upload/")) {
					out = store.uploads.get(path.substring(7));
				} else if (path.matches("video/\\d+\\.mp4")) {
					Store.Item v = store.find("media", Integer.parseInt(path.substring(6, path.length() - 4)));
					out = v == null ? null : Files.readAllBytes(new File(store.dir, "files/" + ((Store.Media) v).file).toPath());
				} else if (path.equals("sms/outbox")) {
					out = store.sms.get(r.s("phone")); // the last code "sent" to a phone: what its owner reads
				} else if (path.startsWith("rest/")) {
					out = rest(path.substring(5).replace(".jhtml", ""), r);
				} else {
					out = Pages.page(store, path, r);
				}
			}
			if (out instanceof byte[] || out == null) {
				serve(ex, (byte[]) out, path);
			} else if (out instanceof String) {
				send(ex, 200, ((String) out).startsWith("<") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8", (String) out);
			} else {
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(out));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private Object rest(String path, Req r) {
		r.me = store.auth(r.s("memberId"), r.s("safeKey"));
		if (r.me == null && (path.startsWith("member/") || path.startsWith("register/sign"))) {
			return Store.res(100, "登录超时，请重新登录", null);
		}
		Object out = Account.call(store, path, r);
		out = out != null ? out : Forum.call(store, path, r);
		out = out != null ? out : College.call(store, path, r);
		return out != null ? out : Qa.call(store, path, r);
	}

	private static Req request(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.query = ex.getRequestURI().getRawQuery();
		form(r.query, r);
		byte[] body = read(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/") && b.find()) {
			multipart(body, ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), r);
		} else {
			form(new String(body, StandardCharsets.UTF_8), r);
		}
		return r;
	}

	private static void form(String s, Req r) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			r.p.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] body, byte[] sep, Req r) {
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		for (int at = indexOf(body, sep, 0); at >= 0;) {
			int next = indexOf(body, sep, at + sep.length);
			int head = at + sep.length + 2;
			int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			if (next < 0 || data < 0 || data > next) {
				return;
			}
			String h = new String(body, head, data - head, StandardCharsets.UTF_8);
			Matcher m = name.matcher(h);
			if (m.find()) {
				byte[] v = java.util.Arrays.copyOfRange(body, data + 4, next - 2);
				if (h.contains("filename=")) {
					r.files.put(m.group(1), v);
				} else {
					r.p.put(m.group(1), new String(v, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** A file, whole or the part a Range header asks for. */
	private static void serve(HttpExchange ex, byte[] data, String path) throws IOException {
		if (data == null) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		String ext = path.substring(path.lastIndexOf('.') + 1);
		ex.getResponseHeaders().set("Content-Type", ext.equals("png") ? "image/png" : ext.equals("mp4") ? "video/mp4"
				: ext.equals("jpg") ? "image/jpeg" : "application/octet-stream");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		int from = 0, to = data.length - 1, code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range);
		if (m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
			if (m.group(1).isEmpty()) {
				from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
			} else {
				from = Integer.parseInt(m.group(1));
				to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
			}
			if (from >= data.length || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		ex.sendResponseHeaders(code, to - from + 1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data, from, to - from + 1);
		} catch (IOException e) {
			// the client stopped reading (a download paused or only its length was wanted)
		}
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
