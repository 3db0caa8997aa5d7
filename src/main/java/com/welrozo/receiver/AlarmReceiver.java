/*
 * Shows a toast for every broadcast it receives, and only for the action "com.welrozo.activity"
 * also opens the AlarmAlert activity.
 */
package com.welrozo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welrozo.activity.AlarmAlert;

public class AlarmReceiver extends BroadcastReceiver{
	static final String LOG_TAG = "AlarmReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "闹钟响了", 1000).show();
		if (intent.getAction().equals("com.welrozo.activity")) {
			Intent i = new Intent(context, AlarmAlert.class);
			// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}


}
