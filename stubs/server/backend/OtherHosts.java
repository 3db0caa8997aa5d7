// Replacement back-end used by the tests and the start command: the hosts other than the API.
// The image host of data.json (img.service.example) answers every path with the placeholder
// picture; the Tencent authorize page sends the WebView straight on to the app's callback, as if
// the user had agreed; any other host gets 404.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

public class OtherHosts {
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void handle(HttpExchange ex) throws IOException {
		Backend.readAll(ex.getRequestBody());
		String host = Backend.host(ex), path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
		if ("img.service.example".equals(host)) {
			Backend.send(ex, 200, "image/png", placeholder());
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

	static byte[] placeholder() throws IOException {
		try (InputStream in = OtherHosts.class.getResourceAsStream("/backend/placeholder.png")) {
			return Backend.readAll(in);
		}
	}
}
