/*
 * Base screen for the app's activities: it inflates a shared layout with a custom title bar, wires
 * the left and right header slots and a bottom navigation bar, and gives subclasses access to the
 * application's preferences, API client, thumbnail cache and a thread pool. On create it chains a
 * crash handler that finishes every tracked activity and stops the event service; on destroy it
 * unhooks that handler and, once a quit flag is set, kills the process. Subclasses can wrap their
 * content with setAdBar and then call enableBulletin to fetch the newest bulletin in the
 * background and show it as a clickable banner.
 */
package com.welrozo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrozo.R;
import com.welrozo.app.BuloApplication;
import com.welrozo.bean.Bulletin;
import com.welrozo.http.BuloAPIImpl;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.ImageUtil;
import com.welrozo.util.Util;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses must let onCreate run before any header setter, since those setters use views found
 * there.
 */
public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	protected static boolean DEBUG = true;
	private boolean frommain = false;
	private boolean shake = false;
	private View composeButton, backLeftButton, refreshButton, customLeftButton,
			customRightButton, replyButton;
	private TextView headTitleText;
	private View headTitleLogo;
	private View friendsButton_nav, searchButton_nav, programButton_nav,
			moreButton_nav, indexButton_nav, searchButton;
	/**
	 * Created on the first getThreadPool call and reused by this activity instance after that.
	 */
	private ExecutorService mThreadPool = null;

	private AlertDialog.Builder exitDialog, logoutDialog;
	private Dialog shotDialog;

	public ImageLoader imgLoader;

	public DisplayImageOptions options = ImageUtil.getDefaultOption();
	/**
	 * When false, the navigation buttons open nothing, but EpgInfoTypesActivity still finishes
	 * itself on the buttons that check for it.
	 */
	private boolean navClickEnable = true;
	/**
	 * Stays null until setAdBar runs, and while it is null enableBulletin and showBulletins do
	 * nothing.
	 */
	private View adView = null;
	/**
	 * Id of the bulletin shown last; the close button saves it so later screens can skip the same
	 * bulletin.
	 */
	private int bulletinId;

	public ExecutorService getThreadPool() {
		if (mThreadPool == null) {
			mThreadPool = Executors.newCachedThreadPool();
		}
		return mThreadPool;
	}

	public boolean isFrommain() {
		return frommain;
	}

	public void setFrommain(boolean frommain) {
		this.frommain = frommain;
	}

	public AlertDialog.Builder getExitDialog() {
		return exitDialog;
	}

	public SharedPreferences getSettings() {
		return ((BuloApplication) getApplication()).getPreferences();
	}

	public ThumbnailManager getThumbnailManager() {
		return ((BuloApplication) getApplication()).getThumbnailManager();
	}

	public String getDataPath() {
		return ((BuloApplication) getApplication()).getDataPath();
	}

	public BuloAPIImpl getBuloAPI() {
		return ((BuloApplication) getApplication()).getBuloAPI();
	}

	/**
	 * The right header slot holds either the refresh button or the custom right button, so a
	 * non-null handler hides the custom one; null hides only the refresh button.
	 */
	public void setRefreshHandler(View.OnClickListener hander) {
		if (hander == null) {
			refreshButton.setVisibility(View.GONE);
		} else {
			customRightButton.setVisibility(View.GONE);
			refreshButton.setVisibility(View.VISIBLE);
			refreshButton.setOnClickListener(hander);
		}
	}

	public void setHeadTitle(String title) {
		// A title made only of digits, such as "123", is ignored and the logo stays visible.
		if (!TextUtils.isDigitsOnly(title)) {
			headTitleLogo.setVisibility(View.GONE);
			headTitleText.setVisibility(View.VISIBLE);
			headTitleText.setText(title);
		}
	}

	/**
	 * Compose, reply, back and custom left share the left header slot: each setter hides the other
	 * three before it shows its own button, and null hides only that button.
	 */
	public void setComposeHandler(View.OnClickListener handler) {
		if (handler == null) {
			composeButton.setVisibility(View.GONE);
		} else {
			customLeftButton.setVisibility(View.GONE);
			replyButton.setVisibility(View.GONE);
			backLeftButton.setVisibility(View.GONE);
			composeButton.setVisibility(View.VISIBLE);
			composeButton.setOnClickListener(handler);
		}
	}

	public void setReplyHandler(View.OnClickListener hander) {
		if (hander == null) {
			replyButton.setVisibility(View.GONE);
		} else {
			customLeftButton.setVisibility(View.GONE);
			backLeftButton.setVisibility(View.GONE);
			composeButton.setVisibility(View.GONE);
			replyButton.setVisibility(View.VISIBLE);
			replyButton.setOnClickListener(hander);
		}
	}

	public void setSearchHander(View.OnClickListener hander) {
	}

	public void setBackLeftHandler(View.OnClickListener hander) {
		if (hander == null) {
			backLeftButton.setVisibility(View.GONE);
		} else {
			composeButton.setVisibility(View.GONE);
			replyButton.setVisibility(View.GONE);
			customLeftButton.setVisibility(View.GONE);
			backLeftButton.setVisibility(View.VISIBLE);
			backLeftButton.setOnClickListener(hander);
		}
	}

	public void setCustomLeftHandler(int labelResId, View.OnClickListener handler) {
		if (handler == null) {
			customLeftButton.setVisibility(View.GONE);
		} else {
			composeButton.setVisibility(View.GONE);
			replyButton.setVisibility(View.GONE);
			backLeftButton.setVisibility(View.GONE);
			customLeftButton.setVisibility(View.VISIBLE);
			((Button) customLeftButton).setText(labelResId);
			customLeftButton.setOnClickListener(handler);
		}
	}

	/**
	 * The label comes from a string resource; a label of exactly two characters gets 25 px of
	 * horizontal padding so the short button stays wide.
	 */
	public void setCustomRightHandler(int labelResId, View.OnClickListener hander) {
		if (hander == null) {
			customRightButton.setVisibility(View.GONE);
		} else {
			refreshButton.setVisibility(View.GONE);
			customRightButton.setVisibility(View.VISIBLE);
			((Button) customRightButton).setText(labelResId);
			if (((Button) customRightButton).getText().toString().length() == 2) {
				customRightButton.setPadding(25, 2, 25, 2);
			}
			customRightButton.setOnClickListener(hander);
		}

	}

	/**
	 * Confirming sets Util.IS_QUIT, so the onDestroy that follows kills the process; it also
	 * finishes this activity and every activity in Util.listofActivity.
	 */
	private void initExitDialog() {
		exitDialog = new AlertDialog.Builder(this);
		exitDialog.setMessage(R.string.quitmsg);
		exitDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		exitDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Util.IS_QUIT = true;
						MobclickAgent.onEvent(BaseActivity.this, "Quick_Exit");
						BuloApplication.deletePowerSound();
						BaseActivity.this.finish();
						Util.programnames.clear();

						for (int i = 0; i < Util.listofActivity.size(); i++) {
							Util.listofActivity.get(i).finish();
						}

					}
				});
	}

	/**
	 * Confirming clears the saved logon flag and the API credentials, sets Util.IS_QUIT and
	 * finishes only this activity; its onDestroy then ends the process.
	 */
	private void initLogoutDialog() {
		logoutDialog = new AlertDialog.Builder(this);
		logoutDialog.setMessage(R.string.logoutmsg);
		logoutDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		logoutDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						getSettings().edit()
								.putBoolean(Util.OPT_IsLogon, false).commit();
						Util.IS_QUIT = true;
						getBuloAPI().setCredential(null, null);
						BuloApplication.deletePowerSound();
						BaseActivity.this.finish();
					}
				});
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);
		imgLoader = ImageLoader.getInstance();
		// Android requires the custom-title feature to be requested before setContentView, and the
		// title layout to be set after it, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.baseactivity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlelayout);

		// The header views exist only once the content and title layouts are in place, which is
		// why they are looked up here.
		composeButton = findViewById(R.id.composebutton);
		refreshButton = findViewById(R.id.refreshbutton);
		backLeftButton = findViewById(R.id.backleftbutton);
		customLeftButton = findViewById(R.id.customleft);
		customRightButton = findViewById(R.id.customright);

		replyButton = findViewById(R.id.replybutton);

		headTitleLogo = findViewById(R.id.head_title_logo);
		headTitleText = (TextView) findViewById(R.id.head_title_text);

		// An optional title passed in the starting intent is applied at once.
		String title = getIntent().getStringExtra(Util.HEAD_TITLE);
		if (title != null) {
			setHeadTitle(title);
		}

		initExitDialog();
		initLogoutDialog();

		// On a crash, close all tracked activities and the event service before
		// handing over to the previous handler.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Each onCreate wraps whatever handler is current, so N open activities chain N handlers.
		// A crash therefore finishes every one before reaching the original handler. onDestroy
		// unwraps this activity's handler again while it is the current one.
		Thread.setDefaultUncaughtExceptionHandler(mCrashHandler = new UncaughtExceptionHandler() {

			// Logs which activity caught the crash, finishes it and every tracked activity, stops
			// the event service, then passes the throwable to the handler that was current before
			// this one.
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.d(TAG, BaseActivity.this.getClass().getSimpleName());
				BaseActivity.this.finish();

				for (int i = 0; i < Util.listofActivity.size(); i++) {
					Util.listofActivity.get(i).finish();
				}
				stopService(new Intent("com.welrozo.service.BuloEventService").setPackage(getPackageName()));
				mDefaultHandler.uncaughtException(thread, ex);
			}

		});
	}

	/**
	 * Routes the search handler to the platform search request.
	 */
	public void initSearchButton() {

		setSearchHander(new View.OnClickListener() {
			public void onClick(View v) {
				onSearchRequested();
			}
		});
	}

	public void enableNavigateBar() {
		navClickEnable = true;
	}

	public void disableNavigateBar() {
		navClickEnable = false;
	}

	/**
	 * Needs a layout that holds the five nativebtn_* views. Each button opens its target activity,
	 * reordered to the front if it already exists, unless this screen is already that target or
	 * the bar is disabled.
	 */
	public void initNavigateBar() {
		if (DEBUG) {
			Log.d(TAG, this.getClass().getName());
		}

		indexButton_nav = findViewById(R.id.nativebtn_home);
		indexButton_nav.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (navClickEnable
						&& !BaseActivity.this.getClass().getName()
								.equals(IndexActivity.class.getName())) {
					Intent intent = new Intent(BaseActivity.this,
							IndexActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}

				// Leaving EpgInfoTypesActivity through any other bar button also finishes it; this
				// check runs even while the bar is disabled.
				if (BaseActivity.this.getClass().getName()
						.equals(EpgInfoTypesActivity.class.getName())) {
					finish();
				}
			}
		});

		friendsButton_nav = findViewById(R.id.nativebtn_friends);
		friendsButton_nav.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (navClickEnable
						&& !BaseActivity.this.getClass().getName()
								.equals(ActivitysActivity.class.getName())) {
					Intent intent = new Intent(BaseActivity.this,
							ActivitysActivity.class);
					intent.putExtra(Util.FromMain, true);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}

				if (BaseActivity.this.getClass().getName()
						.equals(EpgInfoTypesActivity.class.getName())) {
					finish();
				}
			}
		});

		programButton_nav = findViewById(R.id.nativebtn_program);
		programButton_nav.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (navClickEnable
						&& !BaseActivity.this.getClass().getName()
								.equals(EpgInfoTypesActivity.class.getName())) {
					Intent intent = new Intent(BaseActivity.this,
							EpgInfoTypesActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
		});

		searchButton_nav = findViewById(R.id.nativebtn_search);
		searchButton_nav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (navClickEnable
						&& !BaseActivity.this.getClass().getName()
								.equals(SearchHomeActivity.class.getName())) {
					Intent intent = new Intent(BaseActivity.this,
							SearchHomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}

				if (BaseActivity.this.getClass().getName()
						.equals(EpgInfoTypesActivity.class.getName())) {
					finish();
				}
			}
		});

		moreButton_nav = findViewById(R.id.nativebtn_more);
		moreButton_nav.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (navClickEnable
						&& !BaseActivity.this.getClass().getName()
								.equals(MoreActivity.class.getName())) {
					Intent intent = new Intent(BaseActivity.this,
							MoreActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}

				if (BaseActivity.this.getClass().getName()
						.equals(EpgInfoTypesActivity.class.getName())) {
					finish();
				}
			}
		});
	}

	/**
	 * Only a SettingActivity child makes this parent finish; for any other child nothing happens
	 * here and the parent stays open.
	 */
	public void finishFromChild(Activity child) {
		if (DEBUG) {
			Log.d(TAG, "finishFromChild");
		}

		if (child instanceof SettingActivity) {
			System.out.println(child.getClass().getName());
			finish();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The previous handler is restored only while this activity's handler is still the current
		// one; if a later activity wrapped it, the chain is left as it is.
		if (Thread.getDefaultUncaughtExceptionHandler() == mCrashHandler) {
			Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
		}
		System.gc();
		super.onDestroy();

		// The flag is reset before the process is killed, and only after super.onDestroy has run.
		if (Util.IS_QUIT) {
			Util.IS_QUIT = false;
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	public void onStop() {
		super.onStop();
		if (DEBUG) {
			Log.d(TAG, "onStop");
		}

		// With a quit pending, the event service is stopped as soon as this screen leaves view.
		if (Util.IS_QUIT) {
			stopService(new Intent("com.welrozo.service.BuloEventService").setPackage(getPackageName()));
		}
	}

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Thread.UncaughtExceptionHandler mCrashHandler;

	/**
	 * Reached for touches that no view consumed, so tapping empty space hides the soft keyboard of
	 * whichever view has focus.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		if (this.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	public boolean isShake() {
		return shake;
	}

	public void setShake(boolean shake) {
		this.shake = shake;
	}

	/**
	 * Fetches bulletins through the API client off the main thread and shows the first one when
	 * the call succeeds with a non-empty list; a BuloException is kept as error and nothing is
	 * shown.
	 */
	private class GetBulletins extends AsyncTask<Void, Void, List<Bulletin>> {
		BuloError error;

		@Override
		protected List<Bulletin> doInBackground(Void... params) {
			List<Bulletin> bulletins = null;
			try {
				bulletins = getBuloAPI().getBulletins(0, 1);
			} catch (BuloException e) {
				error = e.getError();
			}
			return bulletins;
		}

		@Override
		public void onPostExecute(List<Bulletin> bulletins) {
			if (error == null && bulletins != null && bulletins.size() != 0) {
				showBulletins(bulletins);
			}
		}
	}

	private View curView;

	/**
	 * Only bulletins.get(0) is used, and its id overwrites bulletinId so a later close stores this
	 * bulletin's id.
	 */
	private void showBulletins(List<Bulletin> bulletins) {
		if (adView != null) {
			final Bulletin bulletin = bulletins.get(0);
			bulletinId = bulletin.getBulletionId();
			ImageView adbuluo = (ImageView) adView.findViewById(R.id.adbuluo);

			String imageUrl = bulletin.getPicture();
			// An empty picture URL leaves the banner image unchanged; a null bitmap from the
			// thumbnail manager also leaves it unchanged.
			if (!TextUtils.isEmpty(imageUrl)) {
				Bitmap bitmap = getThumbnailManager().loadImage(
						new ThumbnailManager.Request(Uri.parse(imageUrl),
								adbuluo));
				if (bitmap != null) {
					adbuluo.setImageBitmap(bitmap);
				}
			}

			adbuluo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Users flagged as just-looking get a login prompt whose positive button opens
					// LogonActivity, and the banner stays. Other users hide the banner and are
					// sent by bulletin type: 1 topic, 2 vote, 3 guess, 4 buluo, 6 the bulletin URL
					// in a viewer; any other type just hides the banner.
					if (!Util.isJustLookUser) {
						adView.setVisibility(View.GONE);
						switch (bulletin.getBtype()) {
						case 4:
							Intent intent_buluo = new Intent(BaseActivity.this,
									BuluoActivity.class);
							intent_buluo.putExtra(Util.BULUOID, bulletin.getBid());
							startActivity(intent_buluo);
							break;
						case 3:
							Intent intent_guess = new Intent(BaseActivity.this,
									GuessActivity.class);
							intent_guess.putExtra(Util.GUESSID, bulletin.getBid());
							startActivity(intent_guess);
							break;
						case 2:
							Intent intent_vote = new Intent(BaseActivity.this,
									ShowVoteActivity.class);
							intent_vote.putExtra(Util.VOTEID, bulletin.getBid());
							startActivity(intent_vote);
							break;
						case 6:
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(bulletin.getUrl()));
							startActivity(browserIntent);
							break;
						case 1:
							Intent intent = new Intent(BaseActivity.this,
									TopicActivity.class);
							intent.putExtra(Util.TOPICID, bulletin.getBid());
							startActivity(intent);
							break;
						default:
							break;
						}
					} else {
						DialogUtils
								.showTipDialog(
										BaseActivity.this,
										"亲,您还没有登录哦",
										null, "登录", "取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												if (which == DialogInterface.BUTTON_POSITIVE) {
													startActivity(new Intent(BaseActivity.this,
															LogonActivity.class));
												}
											}
										}).show();
					}

				}

			});

			// Show the bar only if this bulletin is newer than the last one closed.
			if (getSettings() != null && getSettings().contains("bulletinId")) {
				// For example, a stored id of 5 shows bulletin 7 but leaves bulletin 5 untouched;
				// with no stored id the bar is always shown.
				if (getSettings().getInt("bulletinId", 0) < bulletinId) {
					adView.setVisibility(View.VISIBLE);
				}
			} else {
				adView.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * setAdBar must be called first, or this starts no fetch.
	 */
	public void enableBulletin() {
		if (adView != null) {
			new GetBulletins().execute();
		}
	}

	/**
	 * Returns a layout holding the inflated ad bar pinned to the top and v placed below the view
	 * with id adbar; the caller uses this result as its content. The bar's height is 17% of the
	 * display width, for example 480 px wide gives (int) 81.6 = 81 px.
	 */
	public RelativeLayout setAdBar(View v) {
		RelativeLayout rel = new RelativeLayout(this);
		adView = getLayoutInflater().inflate(R.layout.adbar, null);
		LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,
				(int) (getWindowManager().getDefaultDisplay().getWidth() * 0.17));

		ImageView closeadbar = (ImageView) adView.findViewById(R.id.closeadbar);
		closeadbar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving the shown id makes showBulletins skip this bulletin and any older one
				// until a newer id arrives.
				getSettings().edit().putInt("bulletinId", bulletinId).commit();
				adView.setVisibility(View.GONE);
			}

		});
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		LayoutParams lp2 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		lp2.addRule(RelativeLayout.BELOW, R.id.adbar);
		rel.addView(adView, lp1);
		rel.addView(v, lp2);
		return rel;
	}

	protected void initLocationService() {
		((BuloApplication) getApplication()).initLocationService();
	}

	/**
	 * Shows a centred white 20 sp message on the search icon background, sized to 4/5 of the
	 * display width and 1/5 of its height, for example 384 by 160 px on a 480 by 800 display.
	 */
	public void showToast(int strid) {
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(1500);

		TextView text = new TextView(getApplicationContext());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 300);
		text.setLayoutParams(lp);
		text.setWidth(getWindow().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5);
		text.setHeight(getWindow().getWindowManager().getDefaultDisplay().getHeight() / 5);
		text.setGravity(Gravity.CENTER);
		text.setText(strid);
		text.setTextSize(20);
		text.setTextColor(Color.WHITE);
		text.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_icon_bg_normal));

		toast.setView(text);
		toast.show();
	}
}
