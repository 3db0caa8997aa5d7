/*
 * Starts the replacement back-end before each test and stops it after, and drives it through a
 * BuloAPIImpl built on the Robolectric application. Errors reach the tests as BuloException, and
 * the errno helper pulls out its error number, so a test can assert on the number a call fails
 * with.
 */
package com.welrozo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import com.welrozo.bean.Channel;

/** The replacement server's rules, as the app's own BuloAPIImpl meets them. */
@RunWith(RobolectricTestRunner.class)
public class BuloAPIServerTest {
	private Backend server;
	private BuloAPIImpl api;

	@Before
	public void start() {
		server = Backend.start();
		api = new BuloAPIImpl(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		server.stop();
	}

	private interface Call {
		void run() throws BuloException;
	}

	/**
	 * Returns the errno of the BuloException that the call throws. A call that returns normally
	 * fails the test, and because fail throws, the trailing return is never reached.
	 */
	private static int errno(Call call) {
		try {
			call.run();
		} catch (BuloException e) {
			return e.getError().errno;
		}
		fail("no error");
		return 0;
	}

	@Test
	public void userCallsAreChallengedButThePreLogonListIsNot() throws Exception {
		assertEquals(401, errno(() -> api.getUserInfo(0)));
		assertFalse(api.getServerTime().isEmpty());
		assertEquals(0f, Float.parseFloat(api.getLatestVersion(1, 1).getVersion()), 0f);
	}

	@Test
	public void pagesEndWithAShortPage() throws Exception {
		api.logon("guest@tvapp.example", "GUEST_PASSWORD");
		List<Integer> ids = new ArrayList<Integer>();
		List<Channel> page;
		int n = 1;
		// Walks the pages from 1 with four items each until one comes back shorter. The n < 50 cap
		// ends the loop even if the server never sends a short page, and in that case the
		// assertion below fails.
		do {
			page = api.getChannels(n++, 4);
			for (Channel c : page) ids.add(c.getChannelId());
		} while (page.size() == 4 && n < 50);
		assertTrue(page.size() < 4);
		assertTrue(ids.size() > 4);
		// The list and a HashSet of the same ids have equal sizes only if no channel id appeared
		// on two pages.
		assertEquals(ids.size(), new HashSet<Integer>(ids).size());
	}
}
