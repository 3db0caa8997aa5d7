package com.welrozo;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import backend.Backend;
import host.Host;

import com.welrozo.activity.BuluoActivity;
import com.welrozo.activity.LogonActivity;
import com.welrozo.util.Util;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TribesTest {
	private Backend server;

	@Before
	public void logOn() {
		server = Backend.start();
		Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		((EditText) logon.findViewById(R.id.username_edit)).setText("xiaoming@app.example");
		((EditText) logon.findViewById(R.id.password_edit)).setText("xiaoming-pass");
		logon.findViewById(R.id.logon_button).performClick();
		Host.settle();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static Intent open(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	@Test
	public void explore() throws Exception {
		Activity tribe = Host.launch(BuluoActivity.class, open(BuluoActivity.class).putExtra(Util.BULUOID, 1));
		System.out.println(tribe + " " + Host.texts(tribe));
		Host.screenshot(tribe, new File("target/h7/tribe.png"));
	}
}
