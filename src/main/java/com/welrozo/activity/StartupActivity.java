/*
 * Runs the launch screen: it shows a raw-resource background, learns the clock offset to the
 * server, stores the installed version code and asks the server whether a newer build exists.
 * GetUpdateInfo does that check on a worker thread and reports through mHandler, which shows the
 * update dialog, shows a network error, or continues through GotoMain. Accepting an update starts
 * DownloadFile, which writes the package into the app data directory and checks that its package
 * name and signatures match the installed app. If they match, it hands the file to the system
 * installer; any failure goes back to GotoMain through the handler. The path and forceupgradeCode
 * fields carry the server's answer from the check to the dialogs and the download.
 */
package com.welrozo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.app.BuloApplication;
import com.welrozo.bean.AccountUser;
import com.welrozo.bean.UserInfo;
import com.welrozo.bean.VersionInfo;
import com.welrozo.http.BuloAPIImpl;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.http.IBuloAPI;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class StartupActivity extends Activity {
	private static final String TAG = "StartupActivity";
	private LinearLayout backgroundLayout;
	/**
	 * Message codes for mHandler are NETWORKERROR, FINDUPDATE, DOWNLOADERROR and FORCEUPDATE.
	 * MTYPECODE shares the value 1 with NETWORKERROR but is only passed to getLatestVersion, so it
	 * never reaches the handler.
	 */
	private static final int NETWORKERROR = 1;
	private static final int MTYPECODE = 1;
	private static final int FINDUPDATE = 2;
	private static final int DOWNLOADERROR = 3;
	private static final int FORCEUPDATE = 7;
	/**
	 * The running download, which the progress dialog's cancel button cancels.
	 */
	private DownloadFile downloadFile;
	private AlertDialog.Builder networkErrorDialog;
	private SharedPreferences settings;
	private ProgressDialog mProgressDialog;
	private AlertDialog.Builder updateDialog;
	/**
	 * Set from the server's forceupgrade value. While the installed versionCode is at or below it,
	 * cancelling the update dialog forces an upgrade. For example, installed 12 and forceupgrade
	 * "12" gives 12 <= 12, so FORCEUPDATE is sent.
	 */
	private int forceupgradeCode = 0;
	/**
	 * Download URL taken from the latest-version reply; DownloadFile reads this field.
	 */
	private String path;
	private static String DOWNLOADCANCEL = "退出";
	/**
	 * Cleared when the forced upgrade is accepted, so cancelling that download finishes the
	 * activity instead of continuing to GotoMain.
	 */
	protected boolean notforceupdate = true;
	/**
	 * Gates debug logging of the update path, download URL and logon type.
	 */
	private static boolean DEBUG = true;

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Dropping references and detaching the background's callback removes the drawable's hold
		// on the layout view. The isRecycled check keeps the bitmap from being recycled twice.
		if (mProgressDialog != null) {
			mProgressDialog = null;
		}
		if (downloadFile != null) {
			downloadFile = null;
		}
		if (updateDialog != null) {
			updateDialog = null;
		}
		if (backgroundLayout != null) {
			backgroundLayout.getBackground().setCallback(null);
		}
		if (this.bmpDrawImg != null && !this.bmpDrawImg.getBitmap().isRecycled()) {
			this.bmpDrawImg.getBitmap().recycle();
			Log.d(TAG, "background recycled");
		}
		super.onDestroy();
	}

	/**
	 * Only mobile and Wi-Fi are inspected; any other network type is ignored here.
	 */
	private boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// A connecting state also counts as online. A device without one of these networks has no
		// info for it.
		State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? State.UNKNOWN : conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

		State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? State.UNKNOWN : conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if ((mobile == State.CONNECTED || mobile == State.CONNECTING)
				|| (wifi == State.CONNECTED || wifi == State.CONNECTING)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Continues only when the installed versionCode is at least the value stored under
	 * "versionCode". onCreate stores the current code, so the difference is then 0. A logged-on
	 * user gets the event service, limited to this package, and IndexActivity; anyone else is
	 * signed in through LogonTask. A lookup failure is only logged, which leaves this screen open.
	 */
	private void GotoMain(){
		try {
			Intent intent = new Intent();
			if(getPackageManager().getPackageInfo(
					"com.welrozo", 0).versionCode - settings.getInt("versionCode", -1) >=0){
				if (((BuloApplication) getApplication()).getPreferences().getBoolean(Util.OPT_IsLogon, false)) {
					intent.setClass(StartupActivity.this, IndexActivity.class);
					Intent serviceintent = new Intent(
							"com.welrozo.service.BuloEventService").setPackage(getPackageName());
					startService(serviceintent);
					startActivity(intent);
					finish();
				} else {
					// not logged on: sign in with the shared guest account
					new LogonTask().execute("guest@tvapp.example", "GUEST_PASSWORD");
				}
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Either way this activity finishes. Logged-on users reach RecommendUserActivity with the user
	 * as an extra and the event service started; others reach LogonActivity.
	 */
	private void GotoRecommend(UserInfo user){
		Intent intent = new Intent();
		if (((BuloApplication) getApplication()).getPreferences().getBoolean(Util.OPT_IsLogon, false)) {
			intent.putExtra(Util.User, user);
			intent.setClass(StartupActivity.this,
					RecommendUserActivity.class);
			Intent serviceintent = new Intent(
					"com.welrozo.service.BuloEventService").setPackage(getPackageName());
			startService(serviceintent);
		} else {
			intent.setClass(StartupActivity.this,
					LogonActivity.class);
		}
		startActivity(intent);
		finish();
	}
	
	/**
	 * Kept in a field so that onDestroy can recycle its bitmap.
	 */
	private BitmapDrawable bmpDrawImg = null;
	
	private void findAndSetBackground() {
		backgroundLayout = (LinearLayout) this
				.findViewById(R.id.startup_background);
		// Decodes straight from the raw resource stream, and the result is held in bmpDrawImg.
		bmpDrawImg = new BitmapDrawable(
				this.getResources()
						.openRawResource(R.drawable.loading_newyear));
		backgroundLayout.setBackgroundDrawable(bmpDrawImg);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.startup);
		findAndSetBackground();
		// The server-time and update checks both run in the background and do not wait for each
		// other.
		new getTimeValue().execute();
		setUMengReportConfig();

		((BuloApplication) this.getApplication()).initPowerSound();

		try {
			// settings must be assigned here before GetUpdateInfo starts, because GotoMain reads
			// it. If the package lookup throws, settings is still assigned but the version code is
			// not stored.
			settings = this.getSharedPreferences("tvbuluo",
					Context.MODE_PRIVATE);
			settings.edit().putInt("versionCode",
					getPackageManager().getPackageInfo(
							"com.welrozo", 0).versionCode).commit();

		} catch (Exception e) {
			e.printStackTrace();
		}

		this.mProgressDialog = new ProgressDialog(this);
		this.mProgressDialog.setMessage(this.getResources().getString(
				R.string.downloading));
		this.mProgressDialog.setIndeterminate(false);
		this.mProgressDialog.setMax(100);
		this.mProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// The download must already be started, which both upgrade buttons do, before this cancel
		// button can be used. After cancelling, normal updates continue to GotoMain and forced
		// ones close the screen.
		mProgressDialog.setButton(DOWNLOADCANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mProgressDialog.dismiss();
						downloadFile.cancel(true);
						if(notforceupdate){
							GotoMain();
						}else{
							finish();
						}
					}
				});
		this.updateDialog = new AlertDialog.Builder(this);
		this.updateDialog.setTitle(R.string.findupdate);
		this.updateDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Declining is allowed only when the installed code is above
							// forceupgradeCode. Otherwise the forced-upgrade dialog replaces this
							// one.
							if(getPackageManager().getPackageInfo(
									"com.welrozo", 0).versionCode <= forceupgradeCode){
								mHandler.sendEmptyMessage(FORCEUPDATE);
							}else{
								GotoMain();
							}

						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
		this.updateDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						 // Starts the download from path, which the update check filled in, and
						 // shows the horizontal 0–100 progress dialog.
						 downloadFile = new DownloadFile();
						 downloadFile.execute(path);
						 mProgressDialog.show();
					}
				});

		this.networkErrorDialog = new AlertDialog.Builder(this);
		this.networkErrorDialog.setMessage(R.string.networkerror);
		this.networkErrorDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Sets the shared quit flag before closing, since the app cannot start
						// without a network.
						Util.IS_QUIT = true;
						finish();
					}
				});

		// Started last, so every dialog the handler may show is already built.
		new GetUpdateInfo().execute();
	}

	private void setUMengReportConfig(){
		MobclickAgent.updateOnlineConfig(this);
	}

	private boolean isSignedAsInstalledPackage(File apk) {
		PackageManager pm = getPackageManager();
		// Returns false when the archive cannot be parsed, has no signatures, or names another
		// package. Otherwise Arrays.equals compares both signature arrays element by element, in
		// order.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	public BuloAPIImpl getBuloAPI() {
		return ((BuloApplication) this.getApplication()).getBuloAPI();
	}

	/**
	 * Stores server time minus local time, in milliseconds, in Util.serverminuslocal. For example,
	 * server 10:00:05 and local 10:00:00 give 5000. A null reply leaves the earlier value.
	 */
	private class getTimeValue extends AsyncTask<Void,Void,String>{

		@Override
		protected String doInBackground(Void... params) {
			return getBuloAPI().getServerTime();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result!=null) {
				Util.serverminuslocal=Util.StringToDate(result).getTime()-System.currentTimeMillis();
			}

		}
	}

	/**
	 * Fetches user 0. More than 3 followers goes to GotoMain; 3 or fewer goes to GotoRecommend. A
	 * server error is shown as a toast only.
	 */
	private class GetUserInfoTask extends AsyncTask<Void, Void, UserInfo> {
		BuloError error;
		Dialog dialog;

		@Override
		public void onPreExecute() {

		}

		@Override
		protected UserInfo doInBackground(Void... params) {

			UserInfo user = null;
			try {
				user = getBuloAPI().getUserInfo(0);
			} catch (BuloException e) {
				error = e.getError();
			}
			return user;
		}

		@Override
		public void onPostExecute(UserInfo user) {
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				if(user.getFollowers_count() > 3){
					GotoMain();
				}else{
					GotoRecommend(user);
				}
			}
		}
	}

	private class GetUpdateInfo extends AsyncTask<Void, Integer, Long> {

		@Override
		protected Long doInBackground(Void... params) {
			boolean msg = false;
			// The "auto_update" meta-data flag decides whether the server is asked at all. When it
			// is false, the code goes straight to GotoMain.
			if (checkNetworkInfo()) {
				try {
					ApplicationInfo appInfo = getPackageManager()
							.getApplicationInfo(getPackageName(),
									PackageManager.GET_META_DATA);
					msg = appInfo.metaData.getBoolean("auto_update");
				} catch (NameNotFoundException e1) {
					e1.printStackTrace();
				}
				if(msg){
					IBuloAPI api = ((BuloApplication) getApplication())
							.getBuloAPI();
					// arg1 starts at 0, so if any step below throws, FINDUPDATE still goes out
					// with arg1 0 and the handler takes it as "no update" and calls GotoMain.
					Message dismsg = new Message();
					dismsg.what = FINDUPDATE;
					try {
						VersionInfo version = api.getLatestVersion(
								MTYPECODE, getPackageManager().getPackageInfo(
										"com.welrozo", 0).versionCode);
						String description = version.getDescription();
						// forceupgradeCode stays 0 unless forceupgrade is non-empty and not the
						// literal text "null".
						if (!TextUtils.isEmpty(version.getForceupgrade()) && !version.getForceupgrade().equalsIgnoreCase("null")) {
							forceupgradeCode = Integer.parseInt(version
									.getForceupgrade());
						}

						// The update log view is attached to the dialog builder here, before the
						// handler shows it.
						View v = getLayoutInflater().inflate(R.layout.updatelog,
								null);
						((TextView) v.findViewById(R.id.leastupdatelog)).setText(description);
						updateDialog.setView(v);

						if (!TextUtils.isEmpty(version.getVersion()) && !version.getVersion().equalsIgnoreCase("null")) {
							// The version text is parsed as a float and compared with the integer
							// versionCode. For example, "13" becomes 13.0, which is greater than
							// 12, so arg1 becomes 1.
							float fversion = Float.valueOf(version.getVersion());
							path = version.getPath();
							if (DEBUG) Log.d(TAG, path);
							if ( fversion > getPackageManager().getPackageInfo(
									"com.welrozo", 0).versionCode) {
								dismsg.arg1 = 1;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mHandler.sendMessage(dismsg);
				}else{
					GotoMain();
				}
			} else {
				Message dismsg = new Message();
				dismsg.what = NETWORKERROR;
				mHandler.sendMessage(dismsg);
			}
			return null;
		}
	}

	/**
	 * Created with the activity, so worker threads reach the dialogs through this handler's
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NETWORKERROR) {
				networkErrorDialog.show();
			} else if (msg.what == FINDUPDATE) {
				if (msg.arg1 == 1) {
					updateDialog.show();
				} else {
					GotoMain();
				}
			} else if (msg.what == FORCEUPDATE) {
				// the installed version is too old; only upgrading is offered
				new AlertDialog.Builder(StartupActivity.this)
						.setTitle("您当前版本过低,需要升级才能正常使用!")
						.setNegativeButton("升级",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The forced dialog offers only the upgrade button, which
										// marks the update as forced before starting the download.
										notforceupdate = false;
										downloadFile = new DownloadFile();
										downloadFile.execute(path);
										mProgressDialog.show();
									}
								}).show();
			} else if (msg.what == DOWNLOADERROR) {
				DialogUtils.dismissProgressDialog(mProgressDialog);
				Toast.makeText(StartupActivity.this, R.string.error_downloadfailed,
						Toast.LENGTH_SHORT).show();
				GotoMain();

			}
		}
	};

	/**
	 * Takes user and password, plus an optional third logon type. Only the typed logon returns an
	 * account; otherwise null is returned.
	 */
	private class LogonTask extends AsyncTask<String, Void, AccountUser> {
		BuloError error;
		Dialog dialog;
		String user;
		String pass;
		String type = null;

		@Override
		public void onPreExecute() {
		}

		@Override
		protected AccountUser doInBackground(String... params) {
			try {
				user = params[0];
				pass = params[1];
				if (params.length > 2) {
					type = params[2];
					if (DEBUG) Log.d(TAG, "logon type = " + type);
					return getBuloAPI().logon(user, pass, type);
				}
				getBuloAPI().logon(user, pass);
			} catch (BuloException e) {
				error = e.getError();
			}
			return null;
		}

		@Override
		public void onPostExecute(AccountUser account) {

			// Runs whatever the logon outcome: it always opens JustLookIndexActivity and marks the
			// session as look-only.
			Intent intent = new Intent(StartupActivity.this,JustLookIndexActivity.class);
			startActivity(intent);
			finish();
			Util.isJustLookUser = true;
		}
	}

	private class DownloadFile extends AsyncTask<String, Integer, Long> {
		@Override
		protected Long doInBackground(String... url) {
			try {
				// Downloads from the path field and writes the file as "buluotv.apk" in the app
				// data directory.
				URL httpurl = new URL(path);
				if (DEBUG) Log.d(TAG, httpurl.toString());
				URLConnection conexion = httpurl.openConnection();
				// Connect and read each time out after 5 seconds.
				conexion.setConnectTimeout(5000);
				conexion.setReadTimeout(5000);
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();

				InputStream input = new BufferedInputStream(httpurl.openStream());
				String dataDir = ((BuloApplication) getApplication()).getDataPath();
				File file = new File(dataDir, "buluotv.apk");
				OutputStream output = new FileOutputStream(file);

				byte data[] = new byte[1024];
				long total = 0;

				while (true) {
					int count = input.read(data);
					if (count == -1)
						break;
					total += count;
					// Percent done, from bytes read and the reported length. For example, 512000
					// of 1024000 bytes gives 50.
					publishProgress((int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

				// A file whose package name or signatures do not match the installed app is
				// deleted, and the download counts as failed.
				if (!isSignedAsInstalledPackage(file)) {
					file.delete();
					return 0L;
				}

			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return 0L;
			}

			return 1L;
		}

		@Override
		public void onProgressUpdate(Integer... args) {
			if (mProgressDialog != null) {
				mProgressDialog.setProgress(args[0]);
			}
		}

		@Override
		protected void onPostExecute(Long result) {

			// Only 1 means a verified file, which is then opened with the package-installer MIME
			// type.
			if (result == 1) {
				DialogUtils.dismissProgressDialog(mProgressDialog);

				MobclickAgent.onEvent(StartupActivity.this, "Update_Error_dialog");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String dataDir = ((BuloApplication) getApplication()).getDataPath();
				File file = new File(dataDir, "buluotv.apk");
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
			} else {
				Message dismsg = new Message();
				dismsg.what = DOWNLOADERROR;
				mHandler.sendMessage(dismsg);
			}
		}
	}

	/**
	 * Replaces updateDialog with one whose OK button opens the system uninstall screen for this
	 * package and then finishes.
	 */
	private void showDialogG() {
		this.updateDialog = new AlertDialog.Builder(StartupActivity.this);
		this.updateDialog.setMessage(getResources().getString(
				R.string.update_error));
		this.updateDialog.setTitle(R.string.update);
		this.updateDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri packageURI = Uri.parse("package:com.welrozo");
						Intent intent = new Intent(Intent.ACTION_DELETE,
								packageURI);
						startActivity(intent);
						finish();
					}
				});
		this.updateDialog.show();
	}
}
