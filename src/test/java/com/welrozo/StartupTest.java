package com.welrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;

import backend.Backend;
import host.Host;

import com.welrozo.activity.IndexActivity;
import com.welrozo.activity.JustLookIndexActivity;
import com.welrozo.activity.StartupActivity;
import com.welrozo.app.BuloApplication;
import com.welrozo.util.Util;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	private Backend server;

	@Before
	public void startServer() {
		server = Backend.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	@Test
	public void firstStartShowsSplashThenLogsOnAsGuestAndLandsOnGuestHome() throws Exception {
		Activity splash = Robolectric.buildActivity(StartupActivity.class, launcher()).setup().get();
		assertNotNull(splash.findViewById(R.id.startup_background).getBackground());
		Host.settle();
		Activity home = Host.follow(splash);
		assertTrue(home instanceof JustLookIndexActivity);
		// the guest's credentials are the ones the app keeps using
		assertNotNull(((BuloApplication) home.getApplication()).getBuloAPI().getUserInfo(0));
	}

	@Test
	public void savedLogonStartsOnTheHomeScreenLoggedOn() {
		BuloApplication app = (BuloApplication) RuntimeEnvironment.getApplication();
		app.getPreferences().edit().putBoolean(Util.OPT_IsLogon, true).commit();
		Activity home = Host.launch(StartupActivity.class, launcher());
		assertEquals(IndexActivity.class, home.getClass());
	}
}
