package com.welrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;
import host.Host;

import com.welrozo.activity.*;
import com.welrozo.util.Util;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostsTest {
	private Backend server;

	@Before
	public void startServer() {
		server = Backend.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void logon(String login, String password) {
		Activity logon = Robolectric.buildActivity(LogonActivity.class, new Intent()).setup().get();
		((EditText) logon.findViewById(R.id.username_edit)).setText(login);
		((EditText) logon.findViewById(R.id.password_edit)).setText(password);
		logon.findViewById(R.id.logon_button).performClick();
		Host.settle();
		Host.follow(logon);
	}

	@Test
	public void explore() throws Exception {
		logon("lili@app.example", "lili-pass");
		Activity post = Host.launch(PostMessageActivity.class,
				new Intent().putExtra(Util.POSTTYPE, PostMsgType.PostMySelf.getType()));
		((EditText) post.findViewById(R.id.inputEdit)).setText("今晚一起看 @大卫 ");
		Host.screenshot(post, new File("target/h8/post.png"));
		post.findViewById(R.id.customright).performClick();
		Host.settle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " finished=" + post.isFinishing());
		logon("dawei@app.example", "dawei-pass");
		Activity atme = Host.launch(ShowAtmeActivity.class, new Intent());
		System.out.println(Host.texts(atme));
		Host.screenshot(atme, new File("target/h8/atme.png"));
	}
}
