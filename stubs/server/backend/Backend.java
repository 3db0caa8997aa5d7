// Replacement back-end used by the tests and the start command: an in-memory server on the JDK's
// HttpServer, reached by the app as its HTTP proxy. Requests for api.service.example go to Api;
// every other host goes to OtherHosts.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {
	public static final String API_HOST = "api.service.example";

	private final HttpServer server;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Api api;

	private Backend() throws IOException {
		api = new Api(Store.load());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::dispatch);
		server.setExecutor(pool);
		server.start();
	}

	/** Starts on a free loopback port and makes the JVM's HTTP clients use it as their proxy. */
	public static Backend start() {
		try {
			Backend b = new Backend();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(b.port()));
			return b;
		} catch (IOException e) {
			throw new IllegalStateException("server did not start", e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The host a request is for: the Host header, else the host of an absolute request URI. */
	public static String host(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		if (h == null) h = ex.getRequestURI().getHost();
		if (h == null) return "";
		int colon = h.lastIndexOf(':');
		return (colon > 0 ? h.substring(0, colon) : h).toLowerCase();
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			if (API_HOST.equals(host(ex))) api.handle(new Req(ex));
			else OtherHosts.handle(ex);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** One API request: its path, its parameters from query, form or multipart body, and any upload. */
	static class Req {
		final HttpExchange ex;
		final String path;
		final Map<String, List<String>> params = new LinkedHashMap<>();
		final byte[] body;
		byte[] upload;
		String login, password;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			String p = ex.getRequestURI().getPath();
			path = p == null ? "" : p.replaceFirst("^/+", "");
			body = readAll(ex.getRequestBody());
			parseForm(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(body, StandardCharsets.UTF_8));
			else if (type != null && type.startsWith("multipart/"))
				parseMultipart(type);
			else if (body.length > 0)
				upload = body;
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
				String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
				int colon = pair.indexOf(':');
				login = colon < 0 ? pair : pair.substring(0, colon);
				password = colon < 0 ? "" : pair.substring(colon + 1);
			}
		}

		private void add(String key, String value) {
			// participateusers.json is requested with "??", so its first name arrives as "?voteid".
			params.computeIfAbsent(key.replaceFirst("^\\?+", ""), k -> new ArrayList<>()).add(value);
		}

		private void parseForm(String raw) {
			if (raw == null || raw.isEmpty()) return;
			for (String kv : raw.split("&")) {
				if (kv.isEmpty()) continue;
				int eq = kv.indexOf('=');
				String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
				add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		/** Text parts become parameters (UTF-8 whatever they declare); a part with a filename is the upload. */
		private void parseMultipart(String type) {
			int b = type.indexOf("boundary=");
			if (b < 0) return;
			String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) continue;
				String headers = part.substring(0, head);
				String content = part.substring(head + 4);
				if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
				java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (!name.find()) continue;
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (headers.contains("filename=")) upload = bytes;
				else add(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}

		/** The last value of a parameter; absent, empty or the text "null" give null. */
		String str(String key) {
			List<String> v = params.get(key);
			if (v == null) return null;
			String s = v.get(v.size() - 1);
			return s.isEmpty() || "null".equals(s) ? null : s;
		}

		int num(String key, int dflt) {
			String s = str(key);
			if (s == null) return dflt;
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}

		double dbl(String key) {
			String s = str(key);
			try {
				return s == null ? 0 : Double.parseDouble(s);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}
}
