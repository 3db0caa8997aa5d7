/*
 * Shows a reminder dialog saying the program named in the "program" extra starts soon, keeping the
 * screen awake while it is up. onCreate acquires a wake lock before showing the dialog, and the
 * dialog's button finishes the activity. onStop releases the lock, so leaving the screen by any
 * route lets it dim again.
 */
package com.welrozo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.welrozo.R;

/*
 节目开播提醒对话框
 */
public class AlarmAlert extends Activity {
	static final String Tag = "AlarmAlert";
	private static boolean DEBUG = true;
	PowerManager.WakeLock wl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String programName = getIntent().getStringExtra("program");

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// A dim-screen wake lock turns the screen on and keeps it on while the reminder is showing.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
				Tag);

		wl.acquire();

		new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle("来自电视e族!!")
				.setMessage(programName + "还有10分钟就要播放了!!!")
				.setPositiveButton("关掉它",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								AlarmAlert.this.finish();

							}
						}).show();

	}

	@Override
	protected void onStop() {

		super.onStop();

		if (DEBUG)
			Log.d(Tag, "onStop");
		// The isHeld check avoids releasing a lock that is no longer held, which throws for a
		// reference-counted wake lock.
		if (wl.isHeld())
			wl.release();
	}

}
