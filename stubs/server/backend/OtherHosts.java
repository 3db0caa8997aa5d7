// Replacement back-end used by the tests and the start command: the hosts other than the API.
// The image host of data.json (img.service.example) answers every path with the placeholder
// picture; the Tencent authorize page sends the WebView straight on to the app's callback, as if
// the user had agreed; the TV screenshot hosts, the live screen grab, the video host, the flvcd
// parser and the barcode decoder answer from the request; any other host gets 404.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherHosts {
	private static final SecureRandom RANDOM = new SecureRandom();
	/** Seconds between two recorded shots of a channel. */
	static final int SHOT_STEP = 5;
	private static final Pattern LIST = Pattern.compile("/(\\d+)/list/(?:current|(before|after)/(\\d+))/(\\d+)");
	private static Store channels;

	public static void handle(HttpExchange ex) throws IOException {
		Backend.readAll(ex.getRequestBody());
		String host = Backend.host(ex), path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
		if ("img.service.example".equals(host) || "ss.screenshots.example".equals(host)) {
			Backend.send(ex, 200, "image/png", placeholder());
		} else if ("screenshots.example".equals(host) && LIST.matcher(path).matches()) {
			Backend.send(ex, 200, "application/json", shots(LIST.matcher(path)).toString().getBytes(StandardCharsets.UTF_8));
		} else if ("screens.example".equals(host) && "/ss/ss.php".equals(path) && query != null
				&& query.matches("(.*&)?c=\\d+(&.*)?")) {
			// a live grab of the channel now, signed with the channel and the second it was taken
			String channel = query.replaceFirst("^(.*&)?c=(\\d+).*$", "$2");
			ex.getResponseHeaders().set("sign", channel + "_" + System.currentTimeMillis() / 1000);
			Backend.send(ex, 200, "image/png", placeholder());
		} else if ("video.service.example".equals(host) && path.startsWith("/media/")) {
			Backend.send(ex, 200, "video/mp4", new byte[0]);
		} else if ("video.service.example".equals(host) && path.endsWith(".mp4")) {
			// clips are published under a link that moves to where the file is kept
			ex.getResponseHeaders().set("Location", "http://video.service.example/media" + path);
			Backend.send(ex, 302, null, new byte[0]);
		} else if ("www.flvcd.com".equals(host) && "/parse.php".equals(path)) {
			String page = query == null ? null : java.net.URLDecoder.decode(
					query.replaceFirst("^(.*&)?kw=([^&]*).*$", "$2"), StandardCharsets.UTF_8);
			Backend.send(ex, 200, "text/plain; charset=utf-8", flvcd(page).getBytes(StandardCharsets.UTF_8));
		} else if ("search02.expai.com".equals(host) && "/yipai/barcodeDecode.sv".equals(path)) {
			Backend.send(ex, 200, "application/json; charset=gbk", barcode(query).toString().getBytes("GBK"));
		} else if ("open.t.qq.com".equals(host) && "/cgi-bin/authorize".equals(path) && query != null
				&& query.matches("(.*&)?oauth_token=[^&]+.*")) {
			String token = query.replaceFirst("^(.*&)?oauth_token=([^&]+).*$", "$2");
			ex.getResponseHeaders().set("Location", "qweibo4androidfortvezu://OAuthActivity?oauth_token=" + token
					+ "&oauth_verifier=" + Long.toHexString(RANDOM.nextLong()));
			Backend.send(ex, 302, null, new byte[0]);
		} else {
			Backend.send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/**
	 * The shots of a channel whose data allows screenshots, oldest first: the newest ones, or the
	 * ones just before or after a shot's time; none later than now.
	 */
	private static synchronized JSONArray shots(Matcher m) {
		m.matches();
		if (channels == null) channels = Store.load();
		JSONArray out = new JSONArray();
		JSONObject channel = channels.channels.get(Integer.valueOf(m.group(1)));
		if (channel == null || !channel.optBoolean("screenshot")) return out;
		long now = System.currentTimeMillis() / 1000 / SHOT_STEP * SHOT_STEP;
		int count = Integer.parseInt(m.group(4));
		long first;
		if (m.group(2) == null) first = now - (count - 1) * SHOT_STEP;
		else if (m.group(2).equals("before")) first = Long.parseLong(m.group(3)) - count * SHOT_STEP;
		else first = Long.parseLong(m.group(3)) + SHOT_STEP;
		for (long t = first; t < first + count * SHOT_STEP && t <= now; t += SHOT_STEP) out.put(String.valueOf(t));
		return out;
	}

	/** flvcd's answer for a video page: one <U> line per segment of the clip. */
	private static String flvcd(String page) {
		StringBuilder out = new StringBuilder("<html>\n<C>flvcd parse\n");
		if (page != null && page.startsWith("http://")) {
			String base = "http://video.service.example/media/" + Integer.toHexString(page.hashCode()) + "/";
			for (int i = 1; i <= 3; i++) out.append("<U>").append(base).append(i).append(".mp4\n");
		}
		return out.append("</html>\n").toString();
	}

	/** The link coded in a shot of the barcode channel 88; any other picture has none. */
	private static JSONObject barcode(String query) {
		Matcher m = Pattern.compile("picUrl=http://ss\\.screenshots\\.example:1022/88/(\\d+)/")
				.matcher(query == null ? "" : query);
		if (m.find()) return Store.obj("ret", "true", "msg", "http://www.tvapp.example/yipai/" + m.group(1));
		return Store.obj("ret", "false", "msg", "");
	}

	static byte[] placeholder() throws IOException {
		try (InputStream in = OtherHosts.class.getResourceAsStream("/backend/placeholder.png")) {
			return Backend.readAll(in);
		}
	}
}
