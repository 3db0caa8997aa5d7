/*
 * Speaks a channel number as a series of digit clips through one shared SoundPool. getInstance
 * lazily loads ten clips, btv_0.wav to btv_9.wav, from a fixed sdcard folder. OpenTV pauses the
 * app's power sound, plays each digit, then resumes it. Clean releases the pool, so the next
 * getInstance builds and loads it again.
 */
package com.welrozo.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.Log;

import com.welrozo.app.BuloApplication;

public class TVControl {
	private static String TAG = "TVControl";
	
	private static String  base_dir = "/mnt/sdcard/welrozo_control_sounds/";
	private static String  sound_head = "btv_";
	private static String  sound_end = ".wav";
	
	private SoundPool spool;
	private MediaPlayer player;
	/**
	 * Sound ids indexed by digit; only the first BTN_NUM slots are filled.
	 */
	private int[] soundHits = new int[30];
	private static TVControl tvControl = null;
	
	private static int BTN_NUM = 10;
	
	private static boolean DEBUG = false;

	public void OpenTV(int channelID) { // 打开tv的时候;
		if( DEBUG )
			Log.d(TAG, "Open TV: " + channelID);
		if (channelID > 0) {
			String chString = channelID + "";
			
			BuloApplication.pausePowerSound();
			SystemClock.sleep(300);
			for (int i = 0; i < chString.length(); i++) {
				// Each decimal character picks its clip. Channel 12 plays soundHits[1], then
				// soundHits[2], with 500 ms between them.
				int sound_hit = soundHits[Integer.parseInt(chString.charAt(i) + "")];
				if( DEBUG )
					Log.d(TAG, "sound_hit: " + sound_hit);
				int streamID = spool.play(sound_hit, 1.0f, 1.0f, 0, 0, 1.0f);
				SystemClock.sleep(500);
				if( DEBUG )
					Log.d(TAG, "streamID: " + streamID);
			}
			BuloApplication.beginPowerSound();
		}
	}

	public static TVControl getInstance() {
		if (tvControl == null) {
			tvControl = new TVControl();
			// A maxStreams of 1 lets at most one clip sound at a time.
			tvControl.spool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			for (int i = 0; i < BTN_NUM; i++) {
				String filename = base_dir + sound_head + i + sound_end;
				tvControl.soundHits[i] = tvControl.spool.load(filename, 1);
			}
		}
		return tvControl;
	}

	public static void Clean() {
		if (tvControl != null) {
			tvControl.spool.release();
			tvControl = null;
		}
	}
}
