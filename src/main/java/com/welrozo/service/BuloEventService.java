/*
 * Runs in the background to poll the server for pending events and post one status-bar
 * notification per event type. onCreate takes the API client and thread pool from the application
 * object, then start() fetches once and schedules a repeating RTC_WAKEUP alarm. That alarm's
 * pending intent restarts this same service with ACTION_KEEPALIVE, and onStartCommand turns each
 * delivery into another keepAlive() call. keepAlive fetches on a pool thread and hands the result
 * to the main-thread handler, where showNotification builds the notifications. onDestroy cancels
 * the alarm and the notifications, then ends the process.
 */
package com.welrozo.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.welrozo.R;
import com.welrozo.activity.ActivitysActivity;
import com.welrozo.activity.ShowAtmeActivity;
import com.welrozo.activity.ShowCommentsActivity;
import com.welrozo.activity.ShowFansActivity;
import com.welrozo.activity.ShowGuessListActivity;
import com.welrozo.activity.ShowVoteListActivity;
import com.welrozo.app.BuloApplication;
import com.welrozo.bean.BuloEvent;
import com.welrozo.http.BuloException;
import com.welrozo.http.IBuloAPI;
import com.welrozo.util.Util;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class BuloEventService extends Service {

    public static final String TAG = "BuloEventService";
    public static final String ACTION_START = "com.welrozo.service.keepalive.START";
    public static final String ACTION_STOP = "com.welrozo.service.keepalive.STOP";
    /**
     * Set on the alarm's intent in startKeepAlives and matched in onStartCommand; stopKeepAlives
     * builds an intent with the same action and component so that AlarmManager.cancel finds the
     * same pending intent.
     */
    public static final String ACTION_KEEPALIVE = "com.welrozo.service.keepalive.KEEP_ALIVE";
    // Interval between event fetches, driven by a repeating alarm.
    private static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 10;
    // Our hander object
    private Handler mHandler = new Handler();

    /**
     * Assigned in onCreate before start() runs, so keepAlive must not be reached before onCreate
     * has finished.
     */
    private IBuloAPI mAPI;
    private ExecutorService mThreadPool;
    private NotificationManager mNotifMan;

    /**
     * Only gates log output; no behaviour depends on it.
     */
    private static boolean DEBUG = true;

    /**
     * Fire when the service first starts up
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (DEBUG)
            Log.i(TAG, "onCreate()");

        // The cast requires the manifest's application class to be BuloApplication, otherwise
        // onCreate throws ClassCastException.
        mAPI = ((BuloApplication) getApplication()).getBuloAPI();
        mThreadPool = ((BuloApplication) getApplication()).getThreadPool();

        mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Must come after the fields above are assigned, because keepAlive dereferences
        // mThreadPool and mAPI.
        start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A null intent is what Android delivers when it restarts a sticky service after killing
        // its process; onCreate has already rescheduled the alarm in that case, so there is
        // nothing more to do.
        if (intent == null) {
            return Service.START_STICKY;
        }

        if (DEBUG)
            Log.i(TAG, "Received start id " + startId + ": " + intent);
        // the repeating alarm delivers the keep-alive action
        if (intent.getAction().equals(ACTION_KEEPALIVE)) {
            // Each alarm firing arrives as a new start command on the running service, so one
            // fetch happens per interval rather than a new service instance.
            keepAlive();
        }

        return START_STICKY;
    }

    /**
     * Fires when the service is destroyed
     */
    @Override
    public void onDestroy() {
        if (DEBUG)
            Log.i(TAG, "Service destroyed ");

        // Cancels the alarm first so no further keep-alive restarts the service after the process
        // is gone.
        stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void keepAlive() {
        // The network fetch runs on the pool so it does not block the main thread that delivers
        // the service callbacks.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DEBUG)
                        Log.d(TAG, "keepAlive");

                    final List<BuloEvent> events = mAPI.fetchBuloEvent();

                    // The handler was created when the service object was constructed on the main
                    // thread, so notifications are built and posted from there.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNotification(events);
                        }
                    });
                } catch (BuloException e) {
                    if (DEBUG)
                        Log.w(TAG, "exception fetching Bulo event", e);
                }
            }
        });
    }

    /**
     * Fetch events once and schedule the repeating keep-alive alarm.
     */
    private synchronized void start() {
        // The first fetch happens immediately; the alarm's first trigger is one full interval
        // later.
        keepAlive();
        startKeepAlives();
    }

    /**
     * Cancel the keep-alives and kill the process.
     */
    private synchronized void stop() {
        stopKeepAlives();
        // Kills the whole app process, not just this service, so any other component in the same
        // process ends with it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Schedule the repeating alarm that triggers event fetches
     */
    private void startKeepAlives() {
        if (DEBUG)
            Log.d(TAG, "startKeepAlives");

        Intent i = new Intent();
        i.setClass(this, BuloEventService.class);
        i.setAction(ACTION_KEEPALIVE);
        // Request code 0 with this exact action and component is what stopKeepAlives reproduces to
        // cancel the alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // With KEEP_ALIVE_INTERVAL at 600,000 ms, the first trigger is now plus ten minutes, then
        // every ten minutes after that, waking the device if it is asleep.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, pi);
    }

    /**
     * Cancel the keep-alive alarm and clear all event notifications.
     */
    private void stopKeepAlives() {
        Intent i = new Intent();
        i.setClass(this, BuloEventService.class);
        i.setAction(ACTION_KEEPALIVE);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);

        // notification ids are the event types
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Covers each type handled by showNotification's switch, 1 through 6.
        nm.cancel(1);
        nm.cancel(3);
        nm.cancel(2);
        nm.cancel(4);
        nm.cancel(5);
        nm.cancel(6);
    }

    private void showNotification(List<BuloEvent> events) {
        if (DEBUG)
            Log.d(TAG, "ShowNotification Event");

        // One notification per event; an empty list posts nothing.
        for (BuloEvent e : events) {
            PendingIntent pi = null;
            String contentTitle = null;
            String contentText = null;

            if (DEBUG)
                Log.d(TAG, "showNotification: " + e.getType());

            // Each case picks the activity to open on tap plus a title and a text that formats the
            // event's "num" value; the pending intents differ by target component, so the shared
            // request code 0 does not merge them.
            switch (e.getType()) {
                case 2: {
                    pi = PendingIntent.getActivity(BuloEventService.this, 0, new Intent(
                            BuloEventService.this, ShowFansActivity.class), 0);
                    contentTitle = getString(R.string.newfans);
                    contentText = getString(R.string.newfans_n, e.get("num"));

                    break;
                }
                case 3: {
                    pi = PendingIntent.getActivity(BuloEventService.this, 0, new Intent(
                            BuloEventService.this, ShowAtmeActivity.class), 0);
                    contentTitle = getString(R.string.newatme);
                    contentText = getString(R.string.newatme_n, e.get("num"));

                    break;
                }
                case 4: {
                    pi = PendingIntent.getActivity(BuloEventService.this, 0,
                            new Intent(BuloEventService.this, ShowGuessListActivity.class), 0);
                    contentTitle = getString(R.string.newguess);
                    contentText = getString(R.string.newguess_n, e.get("num"));

                    break;
                }
                case 5: {
                    pi = PendingIntent.getActivity(BuloEventService.this, 0,
                            new Intent(BuloEventService.this, ShowVoteListActivity.class), 0);
                    contentTitle = getString(R.string.newvote);
                    contentText = getString(R.string.newvote_n, e.get("num"));

                    break;
                }
                case 6: {
                    // Unlike the other cases, this one adds extras that tell ActivitysActivity
                    // which view to open and that it was opened from here.
                    Intent intent = new Intent(BuloEventService.this, ActivitysActivity.class);
                    intent.putExtra(Util.SHOW_ACTIVITY_TYPE, ActivitysActivity.ActivityType.MessageActivity);
                    intent.putExtra(Util.FromMain, true);
                    pi = PendingIntent.getActivity(BuloEventService.this, 0, intent, 0);
                    contentTitle = getString(R.string.newmessage);
                    contentText = getString(R.string.newmessage_n, e.get("num"));

                    break;
                }
                case 1: {
                    pi = PendingIntent.getActivity(BuloEventService.this, 0, new Intent(
                            BuloEventService.this, ShowCommentsActivity.class), 0);
                    contentTitle = getString(R.string.newcomment);
                    contentText = getString(R.string.newcomment_n, e.get("num"));

                    break;
                }
                default:
                    break;
            }

            // The content text also serves as the ticker text shown when the notification arrives.
            Notification n = new Notification(R.drawable.icon, contentText, System
                    .currentTimeMillis());
            n.defaults = Notification.DEFAULT_ALL;
            // "num" must be an integer string; anything else makes parseInt throw
            // NumberFormatException on the main thread.
            n.number = Integer.parseInt(e.get("num").toString());
            
            if (DEBUG)
                Log.d(TAG, "ShowNotification Event" + e.get("num"));

            n.setLatestEventInfo(BuloEventService.this, contentTitle, contentText, pi);

            // Using the event type as the id replaces any earlier notification of the same type;
            // two fetches that both report type 3 leave a single notification showing the later
            // count.
            mNotifMan.notify(e.getType(), n);
        }
    }
}
