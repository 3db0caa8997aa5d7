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
import android.view.View;
import android.widget.EditText;

import backend.Backend;
import host.Host;

import com.welrozo.activity.EpgInfoTypesActivity;
import com.welrozo.activity.LogonActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgrammeGuideTest {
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

	static void shot(Activity a, String name) throws Exception {
		System.out.println("== " + name + " " + a.getClass().getSimpleName() + " " + Host.texts(a));
		System.out.println("   toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		Host.screenshot(a, new File("target/h6/" + name + ".png"));
	}

	@Test
	public void explore() throws Exception {
		Activity e2 = Host.launch(com.welrozo.activity.EpgInfoActivity2.class, open(com.welrozo.activity.EpgInfoActivity2.class));
		shot(e2, "epg2");
		android.database.Cursor c = e2.getContentResolver().query(com.welrozo.provider.DataProvider.CHANNEL_URI, null, null, null, null);
		System.out.println("rows " + c.getCount());
		android.widget.GridView g = (android.widget.GridView) e2.findViewById(R.id.channel_gridview);
		System.out.println("grid " + g.getAdapter().getCount());
		Activity e2b = Host.launch(com.welrozo.activity.EpgInfoActivity2.class, open(com.welrozo.activity.EpgInfoActivity2.class));
		g = (android.widget.GridView) e2b.findViewById(R.id.channel_gridview);
		System.out.println("grid2 " + g.getAdapter().getCount());
		g.performItemClick(g.getChildAt(0), 0, 0);
		Activity pro = Host.follow(e2b);
		shot(pro, "channelpro");
		Activity e1 = Host.launch(com.welrozo.activity.EpgInfoActivity.class, open(com.welrozo.activity.EpgInfoActivity.class));
		shot(e1, "epg1");
		Activity cur = Host.launch(com.welrozo.activity.CurrentProgramActivity.class, open(com.welrozo.activity.CurrentProgramActivity.class));
		shot(cur, "current");
		Activity hot = Host.launch(com.welrozo.activity.HotprogramActivity.class, open(com.welrozo.activity.HotprogramActivity.class));
		shot(hot, "hot");
		android.widget.ListView l = (android.widget.ListView) cur.findViewById(R.id.currentprogramlist);
		l.getChildAt(0).findViewById(R.id.program_checkin).performClick();
		Activity add = Host.follow(cur);
		shot(add, "addcheckin");
		add.findViewById(R.id.fastinputbutton).performClick();
		((android.widget.ListView) add.findViewById(R.id.fastinputlistview)).performItemClick(null, 1, 0);
		Host.settle();
		shot(add, "addcheckin2");
		add.findViewById(R.id.customright).performClick();
		Host.settle();
		Activity after = Host.follow(add);
		shot(after, "aftercheckin");
		Activity hist = Host.launch(com.welrozo.activity.ShowCheckinHistoryActivity.class, open(com.welrozo.activity.ShowCheckinHistoryActivity.class));
		shot(hist, "history");
	}
}
