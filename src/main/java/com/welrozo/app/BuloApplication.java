/*
 * Builds the process-wide services once in onCreate and hands them to the rest of the app. These
 * are the API client with any saved logon reapplied, one cached thread pool shared by the
 * thumbnail manager and location uploads, the image loader and the sharing SDK. Static accessors
 * go through sInstance, so they work only after onCreate has run. The sound pool is static and
 * lazy: initPowerSound loads it, playSound and beginPowerSound use it, and deletePowerSound frees
 * it so the next use loads it again.
 */
package com.welrozo.app;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welrozo.R;
import com.welrozo.bean.Location;
import com.welrozo.http.BuloAPIImpl;
import com.welrozo.http.BuloException;
import com.welrozo.imagemgr.ThumbnailFSPersistent;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.location.LocationManager;
import com.welrozo.util.Util;

/**
 * Holds what the whole process shares: the API client (with the saved logon restored), the
 * application preferences, the data folder, a thread pool, the thumbnail manager and the sounds.
 */
public class BuloApplication extends Application {
	private static final String TAG = "BuloApplication";
	/** The app id the sharing SDK is registered with. */
	private static final String WX_APP_ID = "welrozo";

	/**
	 * The logon path in use. It is restored from preferences at start only when a logon was saved;
	 * otherwise it stays LOGIN_INLINE.
	 */
	public static int loginThridType = Util.LOGIN_INLINE;
	public static IWXAPI wxapi;

	/**
	 * Set first thing in onCreate; getAppDataPath and getSensorIndex dereference it.
	 */
	private static BuloApplication sInstance;
	private static SoundPool sSoundPool;
	/** Sounds for playSound: 0 shake, 1 grab done, 2 grab failed, 3 new posts. */
	private static int[] sSounds;
	private static int sPowerSound;
	/**
	 * Stream id from the last beginPowerSound; 0 means there is nothing to pause.
	 */
	private static int sPowerStream;

	private BuloAPIImpl mBuloAPI;
	private ExecutorService mThreadPool;
	private ThumbnailManager mThumbnailManager;
	private boolean mLocationStarted = false;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mBuloAPI = new BuloAPIImpl(this);
		SharedPreferences prefs = getPreferences();
		// Credentials are reapplied only when the saved logon flag is set; a missing username or
		// password is passed on as null.
		if (prefs.getBoolean(Util.OPT_IsLogon, false)) {
			mBuloAPI.setCredential(prefs.getString(Util.OPT_Username, null),
					prefs.getString(Util.OPT_Password, null));
			loginThridType = prefs.getInt(Util.OPT_LOGON_THIRD, Util.LOGIN_INLINE);
		}
		// A city the user picked by hand stays in force across starts.
		if (prefs.getBoolean(Util.LOCATE_COOKIE_USER_SELECT, false)) {
			BuloSettings.LocateCity = prefs.getString(Util.LOCATE_COOKIE_NAME, null);
			BuloSettings.LocateCode = prefs.getInt(Util.LOCATE_COOKIE_CODE, 0);
			BuloSettings.USER_SETTED_LOCATE = true;
		}
		// A cached pool creates threads on demand and reuses idle ones. It is shared by thumbnail
		// work and location uploads.
		mThreadPool = Executors.newCachedThreadPool();
		mThumbnailManager = new ThumbnailManager(new ThumbnailFSPersistent(), mThreadPool);
		// The loader is initialised here, before any activity can call displayImage on it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		wxapi.registerApp(WX_APP_ID);
	}

	public BuloAPIImpl getBuloAPI() {
		return mBuloAPI;
	}

	public SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * The app's external files folder, or its internal one when there is no external storage.
	 * Made again if it was deleted.
	 */
	public String getDataPath() {
		// getExternalFilesDir returns null when external storage is unavailable, hence the
		// fallback.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		// The mkdirs result is ignored; it is false when the folder already exists, which is fine.
		dir.mkdirs();
		return dir.getPath();
	}

	public static String getAppDataPath() {
		return sInstance.getDataPath();
	}

	public ExecutorService getThreadPool() {
		return mThreadPool;
	}

	public ThumbnailManager getThumbnailManager() {
		return mThumbnailManager;
	}

	/**
	 * The shake sensitivity 0..13 chosen in the settings, 3 when never set.
	 */
	public static int getSensorIndex() {
		// Reads a separate preferences file, not the default one getPreferences returns; mode 0 is
		// private.
		return sInstance.getSharedPreferences("tvbuluo", 0).getInt("sensorindex", 3);
	}

	/**
	 * Starts location once per process; each fix is sent to the server off the main thread.
	 */
	public void initLocationService() {
		// The flag is never reset, so location is started at most once per process.
		if (mLocationStarted) {
			return;
		}
		mLocationStarted = true;
		LocationManager.shareLocationManager(this).start(new LocationManager.OnLocationUpdate() {
			public void updateLocation(final Location loc) {
				// The upload is a network call, so it runs on the shared pool. A failure is only
				// logged, and the next fix tries again.
				mThreadPool.execute(new Runnable() {
					public void run() {
						try {
							mBuloAPI.updateUserLocation(loc);
						} catch (BuloException e) {
							Log.d(TAG, "updateUserLocation failed", e);
						}
					}
				});
			}
		});
	}

	/**
	 * Loads the sounds; does nothing when they are loaded already.
	 */
	public void initPowerSound() {
		// The pool doubles as the loaded flag; deletePowerSound sets it back to null.
		if (sSoundPool != null) {
			return;
		}
		// At most 4 streams play at once; the last argument is the default quality 0.
		sSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// The array order is the index mapping that playSound relies on; keep it in step with the
		// sSounds note.
		sSounds = new int[] { sSoundPool.load(this, R.raw.kiss, 1),
				sSoundPool.load(this, R.raw.camera_2, 1),
				sSoundPool.load(this, R.raw.shake_nomatch, 1),
				sSoundPool.load(this, R.raw.sound_refresh_long, 1) };
		sPowerSound = sSoundPool.load(this, R.raw.btv_dian, 1);
	}

	public void playSound(int which) {
		initPowerSound();
		// which must be 0 to 3, or the array access throws. Loading is asynchronous, so a call
		// right after loading may play nothing.
		sSoundPool.play(sSounds[which], 1f, 1f, 0, 0, 1f);
	}

	public static void beginPowerSound() {
		if (sSoundPool != null) {
			// Does nothing before initPowerSound; the returned stream id is kept for
			// pausePowerSound.
			sPowerStream = sSoundPool.play(sPowerSound, 1f, 1f, 0, 0, 1f);
		}
	}

	public static void pausePowerSound() {
		// A zero id means the sound was never started or the pool has been freed since.
		if (sSoundPool != null && sPowerStream != 0) {
			sSoundPool.pause(sPowerStream);
		}
	}

	/**
	 * Frees the sounds; the next playSound or initPowerSound loads them again.
	 */
	public static void deletePowerSound() {
		if (sSoundPool != null) {
			sSoundPool.release();
			sSoundPool = null;
			// Cleared so that pausePowerSound does not act on a stream id from the freed pool.
			sPowerStream = 0;
		}
	}
}
