/*
 * Builds HTTP clients and unwraps gzip response bodies. createHttpClient returns a new client on
 * every call. getUngzippedContent wraps the entity stream, so callers such as
 * ThumbnailManager.fetch read plain bytes whether or not the server compressed them.
 */
package com.welrozo.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil {
	/**
	 * The timeout in milliseconds: 20 * 1000 is the 20 s used for both the connect and the read
	 * timeout.
	 */
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * A client with a pooled, thread-safe connection manager and 20 s connect and read timeouts.
	 * It goes through the JVM's proxy settings (http.proxyHost / http.proxyPort) via
	 * ProxySelector.getDefault().
	 */
	public static DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		SchemeRegistry schemes = new SchemeRegistry();
		// Only http on port 80 is registered, so this client routes http URLs alone.
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// The thread-safe connection manager lets one client serve several threads at once, such
		// as an image executor.
		DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
		// The route for each request is chosen through this selector, which is how the tests
		// redirect requests by setting http.proxyPort.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(schemes, ProxySelector.getDefault()));
		return client;
	}

	/**
	 * The entity's stream, unzipped when its Content-Encoding is gzip.
	 */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream in = entity.getContent();
		Header encoding = entity.getContentEncoding();
		// contains also matches values such as "x-gzip"; a null stream or a missing header returns
		// the stream unchanged.
		if (in != null && encoding != null
				&& encoding.getValue().toLowerCase().contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		return in;
	}
}
