/*
 * Robolectric tests of the app's launch path. Each test starts a fresh `Backend` before it runs
 * and stops it afterwards. The tests then drive `StartupActivity` through the launcher intent
 * under different conditions: a first start, a saved logon, Wi-Fi without a mobile network, and a
 * server offering a newer version. Asynchronous work is drained with `Host.settle` before the
 * screen that startup leads to is checked.
 */
package com.welrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import backend.Backend;
import host.Host;

import com.welrozo.activity.IndexActivity;
import com.welrozo.activity.JustLookIndexActivity;
import com.welrozo.activity.StartupActivity;
import com.welrozo.app.BuloApplication;
import com.welrozo.util.Util;

/**
 * Each test method runs against its own Robolectric application, so preferences and shadows set by
 * one test do not reach the next.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	/**
	 * Replaced in `startServer` before every test and stopped in `stopServer` after it. Its port
	 * is where `http.proxyPort` is pointed back after a test redirects it.
	 */
	private Backend server;

	@Before
	public void startServer() {
		server = Backend.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Matches what the home-screen launcher sends, so the activity starts as if the user had
	 * tapped the icon.
	 */
	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	@Test
	public void firstStartShowsSplashThenLogsOnAsGuestAndLandsOnGuestHome() throws Exception {
		// `setup` runs create, start and resume. It stops before any background work finishes, so
		// the splash can be checked before it moves on.
		Activity splash = Robolectric.buildActivity(StartupActivity.class, launcher()).setup().get();
		assertNotNull(splash.findViewById(R.id.startup_background).getBackground());
		// Lets the queued startup work and the guest logon finish. `Host.follow` then reads the
		// activity the splash started.
		Host.settle();
		Activity home = Host.follow(splash);
		assertTrue(home instanceof JustLookIndexActivity);
		// the guest's credentials are the ones the app keeps using
		assertNotNull(((BuloApplication) home.getApplication()).getBuloAPI().getUserInfo(0));
	}

	@Test
	public void savedLogonStartsOnTheHomeScreenLoggedOn() {
		BuloApplication app = (BuloApplication) RuntimeEnvironment.getApplication();
		// `commit` writes synchronously, so the flag is already stored when `StartupActivity`
		// reads it during launch.
		app.getPreferences().edit().putBoolean(Util.OPT_IsLogon, true).commit();
		Activity home = Host.launch(StartupActivity.class, launcher());
		assertEquals(IndexActivity.class, home.getClass());
	}

	@Test
	public void startsOnADeviceWithWifiAndNoMobileNetwork() {
		// Reconfigures the shadow of the real connectivity service, which is the object the app
		// sees when it asks for network state.
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		// A null mobile entry leaves Wi-Fi as the only network the app can find. Startup must
		// still reach the guest home screen.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(JustLookIndexActivity.class, Host.launch(StartupActivity.class, launcher()).getClass());
	}

	@Test
	public void aNewerVersionThatForcesNoUpgradeIsOffered() throws Exception {
		// a server whose newer version leaves forceupgrade as the text null
		HttpServer newer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One handler answers every path with the same version JSON. Any update check that lands
		// on this server therefore sees version "2".
		newer.createContext("/", exchange -> {
			// The body is encoded once so that its byte length, not its character count, is what
			// the response headers announce.
			byte[] body = "{\"version\":\"2\",\"path\":\"http://img.service.example/download/app.apk\",\"description\":\"新版本\",\"forceupgrade\":\"null\"}"
					.getBytes(StandardCharsets.UTF_8);
			// Passing the exact byte count as the length sends a fixed-length response, and
			// `close` ends the exchange once it is written.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		newer.start();
		// Binding to port 0 made the system pick a free port. Reading it back and putting it in
		// `http.proxyPort` redirects the app's HTTP traffic from `Backend` to this server.
		System.setProperty("http.proxyPort", String.valueOf(newer.getAddress().getPort()));
		// The restore sits in `finally` so that a failing startup still puts the proxy back on
		// `Backend`'s port and stops the temporary server.
		try {
			Robolectric.buildActivity(StartupActivity.class, launcher()).setup();
			Host.settle();
		} finally {
			newer.stop(0);
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		// Read after the temporary server is stopped. The dialog was already built while it was
		// reachable.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.findupdate),
				shadowOf(dialog).getTitle().toString());
	}
}
