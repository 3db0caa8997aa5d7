/*
 * Builds an intent from the given action, category and extras, aims it at a fixed component chosen
 * by category, and hands it to AlarmManager as a one-shot or repeating alarm. removeAlarm rebuilds
 * an intent with the same action, category and component, because AlarmManager cancels by intent
 * match, which ignores extras and flags. To remove an alarm, callers must therefore pass the same
 * category and action they used to add it.
 */
package com.welrozo.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welrozo.activity.AlarmAlert;
import com.welrozo.receiver.AlarmReceiver;
import com.welrozo.service.BuloEventService;

// Schedules and cancels alarms that target an activity, the event service or
// a broadcast receiver, chosen by category.
public class AlarmControl {
    /**
     * The logging tag.
     */
    final static String LOG_TAG = "AlarmControl";

    private static boolean DEBUG = true;

    /**
     * These strings serve both as the intent's category and as the selector for the target
     * component below.
     */
    public static final String CATEGORY_ACTIVITY = "com.welrozo.activity";
    public static final String CATEGORY_SERVICE = "com.welrozo.service";
    public static final String CATEGORY_BROARDCAST = "com.welrozo.broadcast";

    public static void addAlarmFromNow(Context context, String category, String action,
            Bundle data, long interval, boolean isRepeat) {
        if (DEBUG)
            Log.d(LOG_TAG, "addAlarm");

        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(category);
        // With flags 0, if a matching pending intent already exists it is returned unchanged, so
        // extras passed here do not overwrite the ones it already holds.
        intent.putExtras(data);

        PendingIntent sender = null;

        // A category that matches none of the three constants leaves sender null.
        if (category.equals(CATEGORY_ACTIVITY)) {
            intent.setClass(context, AlarmAlert.class);
            // NEW_TASK is needed to start an activity from a context that is not itself an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sender = PendingIntent.getActivity(context, 0, intent, 0);
        } else if (category.equals(CATEGORY_SERVICE)) {
            intent.setClass(context, BuloEventService.class);
            sender = PendingIntent.getService(context, 0, intent, 0);
        } else if (category.equals(CATEGORY_BROARDCAST)) {
            intent.setClass(context, AlarmReceiver.class);
            sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        }

        // Schedule the alarm!
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (isRepeat) {
            // The interval is both the first delay and the period; for example, an interval of
            // 60000 fires one minute from now and then every minute.
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
                    interval, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, sender);
        }
    }

    public static void removeAlarm(Context context, String category, String action) {
        if (DEBUG)
            Log.d(LOG_TAG, "removeAlarm");

        Intent intent = new Intent();
        intent.addCategory(category);
        intent.setAction(action);

        PendingIntent sender = null;

        // The NEW_TASK flag added in addAlarmFromNow is not needed here, because flags do not take
        // part in intent matching.
        if (category.equals(CATEGORY_ACTIVITY)) {
            intent.setClass(context, AlarmAlert.class);
            sender = PendingIntent.getActivity(context, 0, intent, 0);
        } else if (category.equals(CATEGORY_SERVICE)) {
            intent.setClass(context, BuloEventService.class);
            sender = PendingIntent.getService(context, 0, intent, 0);
        } else if (category.equals(CATEGORY_BROARDCAST)) {
            intent.setClass(context, AlarmReceiver.class);
            sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
