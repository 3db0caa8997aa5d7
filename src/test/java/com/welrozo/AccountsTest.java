/*
 * Drives the app's account screens in Robolectric against a Backend that each test starts and
 * stops, checking both what the screens show and what the server then holds. The helpers chain the
 * usual steps: type fills a field, click presses a view, lets Host.settle run pending work and
 * returns what Host.follow reports for the screen, and logon runs the logon screen through both.
 * as gives a BuloAPIImpl for any account, apart from the app's own logon. Some tests break
 * requests on purpose by setting http.proxyPort to 1, then restore the backend's port.
 */
package com.welrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import backend.Backend;
import host.Host;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;
import com.welrozo.activity.AboutActivity;
import com.welrozo.activity.BuluoActivity;
import com.welrozo.activity.EditUserActivity;
import com.welrozo.activity.FirstEditUserActivity;
import com.welrozo.activity.IndexActivity;
import com.welrozo.activity.JustLookIndexActivity;
import com.welrozo.activity.LogonActivity;
import com.welrozo.activity.LogonSina;
import com.welrozo.activity.MoreActivity;
import com.welrozo.activity.OAuthActivity;
import com.welrozo.activity.OAuthViewActivity;
import com.welrozo.activity.RecommendUserActivity;
import com.welrozo.activity.RegisterActivity;
import com.welrozo.activity.SettingActivity;
import com.welrozo.activity.ShowCommentsActivity;
import com.welrozo.activity.ShowFansActivity;
import com.welrozo.activity.ShowGuideActivity;
import com.welrozo.activity.ShowOldGuideAct;
import com.welrozo.app.BuloApplication;
import com.welrozo.bean.Notice;
import com.welrozo.bean.UserInfo;
import com.welrozo.http.BuloAPIImpl;
import com.welrozo.provider.DataProvider;
import com.welrozo.service.BuloEventService;
import com.welrozo.util.Util;

/** Issue 5: logon, register, onboarding, profile, more/me, settings and event notifications. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Created in setUp before each test and stopped in tearDown, so no test shares a running
	 * server with another.
	 */
	private Backend server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static SharedPreferences prefs() {
		// The preferences the assertions read the logon flag, user name, third-party logon type
		// and account cookie from.
		return ((BuloApplication) RuntimeEnvironment.getApplication()).getPreferences();
	}

	/**
	 * Sets the text directly rather than typing it key by key.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static Activity click(Activity a, int id) {
		// Settling before following lets the work the click started finish, so the returned
		// activity reflects what the click led to.
		a.findViewById(id).performClick();
		Host.settle();
		return Host.follow(a);
	}

	/**
	 * A fresh LogonActivity on every call, so text typed earlier never carries over.
	 */
	private static Activity logon(String user, String pass) {
		Activity a = Host.launch(LogonActivity.class, new Intent());
		type(a, R.id.username_edit, user);
		type(a, R.id.password_edit, pass);
		return click(a, R.id.logon_button);
	}

	/** The app's API as another account, for what other users do. */
	private static BuloAPIImpl as(String user, String pass) {
		// Independent of the app's stored logon, so a test can act as other users or read back
		// what the app saved for its own account.
		BuloAPIImpl api = new BuloAPIImpl(RuntimeEnvironment.getApplication());
		api.setCredential(user, pass);
		return api;
	}

	/**
	 * Compared with ShadowToast.getTextOfLatestToast, so the checks follow the string resources
	 * rather than literal text.
	 */
	private static String toast(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void logonWithWrongThenRightPassword() {
		// A wrong password keeps the logon screen and shows the error toast. The right one, typed
		// into the same screen, then reaches IndexActivity, stores the logon flag, starts
		// BuloEventService and keeps a cookie that mentions the user name.
		Activity a = logon("xiaoming@app.example", "nope");
		assertTrue(a instanceof LogonActivity);
		assertEquals(toast(R.string.error_username_password), ShadowToast.getTextOfLatestToast());

		type(a, R.id.password_edit, "xiaoming-pass");
		Activity index = click(a, R.id.logon_button);
		assertTrue(index instanceof IndexActivity);
		assertTrue(prefs().getBoolean(Util.OPT_IsLogon, false));
		// getNextStartedService gives the first service started; resolveService maps its intent to
		// a component, so the check holds whether or not the intent named the class.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BuloEventService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveService(service, 0).serviceInfo.name);
		assertTrue(prefs().getString(Util.OPT_AccountCookie, "").contains("xiaoming@app.example"));
	}

	@Test
	public void registerCreatesAccountAndLogsOn() throws Exception {
		Activity a = click(Host.launch(LogonActivity.class, new Intent()), R.id.fast_register);
		assertTrue(a instanceof RegisterActivity);
		type(a, R.id.rusername_edit, "新朋友");
		type(a, R.id.remail_edit, "friend@app.example");
		type(a, R.id.rpassword_edit, "friend-pass");
		type(a, R.id.rpasswordagain_edit, "friend-pass");
		// Submit stays disabled until the terms box is ticked, even with every field filled.
		assertFalse(a.findViewById(R.id.register_submit).isEnabled());
		((CheckBox) a.findViewById(R.id.terms_agree)).setChecked(true);
		assertTrue(click(a, R.id.register_submit) instanceof IndexActivity);
		assertEquals("friend@app.example", prefs().getString(Util.OPT_Username, null));
		// getUserInfo(0), called with the new account's credentials, reads back the nickname the
		// server stored.
		assertEquals("新朋友", as("friend@app.example", "friend-pass").getUserInfo(0).getUserName());
	}

	@Test
	public void typedLogonSavesTheServersAccount() {
		Activity a = click(Host.launch(LogonActivity.class, new Intent()), R.id.login_use_sina);
		assertTrue(a instanceof LogonSina);
		type(a, R.id.username_edit, "weibofan");
		type(a, R.id.password_edit, "weibo-pass");
		assertTrue(click(a, R.id.logon_button) instanceof IndexActivity);
		// The app keeps the account name the server returned, which adds a _sina suffix to the
		// typed name, not the typed name itself.
		assertEquals("weibofan_sina@app.example", prefs().getString(Util.OPT_Username, null));
		assertEquals(Util.LOGIN_SINA, prefs().getInt(Util.OPT_LOGON_THIRD, 0));
	}

	@Test
	public void tencentLogonThroughTheCallback() {
		Activity web = click(Host.launch(LogonActivity.class, new Intent()), R.id.login_use_tencent);
		assertTrue(web instanceof OAuthViewActivity);
		// The authorize page sends the browser to the app's callback with the token and a verifier.
		String page = shadowOf((WebView) web.findViewById(R.id.oauthwebview)).getLastLoadedUrl();
		// The request token is taken from the URL the web view loaded, so the callback carries the
		// token the app is waiting for.
		String token = Uri.parse(page).getQueryParameter("oauth_token");
		Intent callback = new Intent(Intent.ACTION_VIEW,
				Uri.parse("qweibo4androidfortvezu://OAuthActivity?oauth_token=" + token + "&oauth_verifier=7788"));
		// Checks that the manifest routes the callback scheme to OAuthActivity before the test
		// launches it directly.
		assertEquals(OAuthActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(callback, 0).activityInfo.name);
		assertTrue(Host.launch(OAuthActivity.class, callback) instanceof IndexActivity);
		assertEquals(Util.LOGIN_QQ, prefs().getInt(Util.OPT_LOGON_THIRD, 0));
		// The server's account name for this logon ends in _qq at the test domain.
		assertTrue(prefs().getString(Util.OPT_Username, "").endsWith("_qq@app.example"));
	}

	@Test
	public void tencentCallbackWhoseAccessTokenFailsLogsNobodyOn() {
		Intent callback = new Intent(Intent.ACTION_VIEW,
				Uri.parse("qweibo4androidfortvezu://OAuthActivity?oauth_token=abc&oauth_verifier=7788"));
		// Throws from accessToken, as a failed network exchange would.
		OAuthClient failing = new OAuthClient() {
			@Override
			public OAuth accessToken(OAuth oauth) throws Exception {
				throw new IOException("network down");
			}
		};
		// Hands back the same OAuth object it was given.
		OAuthClient unchanged = new OAuthClient() {
			@Override
			public OAuth accessToken(OAuth oauth) {
				return oauth;
			}
		};
		for (OAuthClient auth : new OAuthClient[] { failing, unchanged }) {
			// Both statics are set before each launch, so each pass starts from a fresh request
			// token and its own client.
			LogonActivity.oauth = new OAuth("qweibo4androidfortvezu://OAuthActivity");
			LogonActivity.auth = auth;
			// Either way OAuthActivity stays in front and no logon is stored.
			assertTrue(Host.launch(OAuthActivity.class, callback) instanceof OAuthActivity);
			assertFalse(prefs().getBoolean(Util.OPT_IsLogon, false));
		}
	}

	@Test
	public void onboardingFollowsTickedUsersThenSavesFirstProfile() throws Exception {
		logon("dawei@app.example", "dawei-pass");
		Activity a = Host.launch(RecommendUserActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.recommendlist);
		// Untick the second recommended user; the others stay ticked.
		List<UserInfo> shown = new ArrayList<UserInfo>();
		// Every adapter item but the last is collected as the list of recommended users.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			shown.add((UserInfo) list.getAdapter().getItem(i));
		}
		// More than two are needed so that unticking the second still leaves several users ticked.
		assertTrue(shown.size() > 2);
		list.getChildAt(1).findViewById(R.id.itemCheckBox).performClick();
		// The unticked row, scrolled out and reused for the first user, leaves the second one unticked.
		list.getAdapter().getView(0, list.getChildAt(1), list);
		// Submitting follows the ticked users; settling and following then give the first-profile
		// screen.
		a.findViewById(R.id.fixusersButton).performClick();
		Host.settle();
		Activity first = Host.follow(a);
		assertTrue(first instanceof FirstEditUserActivity);

		BuloAPIImpl me = as("dawei@app.example", "dawei-pass");
		// With five users shown, four ticked plus the one followed before make five, which is why
		// the count equals shown.size().
		List<UserInfo> follows = me.getFollowers(0, 1, 50);
		// The ticked ones (all but one), plus the one he followed before.
		assertEquals(shown.size(), follows.size());
		for (UserInfo u : follows) {
			assertFalse(u.getUserId() == shown.get(1).getUserId());
		}
		type(first, R.id.editUserCity, "深圳");
		// Saving the first profile goes on to IndexActivity, and the server then holds the typed
		// city.
		assertTrue(click(first, R.id.customright) instanceof IndexActivity);
		assertEquals("深圳", me.getUserInfo(0).getCity());
	}

	@Test
	public void guidesLeadOnAndRememberTheyWereSeen() {
		logon("lili@app.example", "lili-pass");
		// With LOGIN_SINA as the logon type, the guide shows the share-to-Weibo box.
		Activity guide = Host.launch(ShowGuideActivity.class, new Intent().putExtra(Util.OPT_LOGON_THIRD, Util.LOGIN_SINA));
		assertTrue(guide.findViewById(R.id.isshareweibo).isShown());
		assertTrue(click(guide, R.id.gomainbtn) instanceof IndexActivity);
		// The guides record what was seen in the separate "tvbuluo" preferences, not in the
		// application's own.
		SharedPreferences tv = RuntimeEnvironment.getApplication().getSharedPreferences("tvbuluo", 0);
		assertTrue(tv.getBoolean("isshareweibo", false));

		Activity tip = Host.launch(ShowOldGuideAct.class, new Intent());
		Activity tribe = click(tip, R.id.showsecondguide);
		assertTrue(tribe instanceof BuluoActivity);
		// The second guide opens a fixed tribe, whose id the intent carries as BULUOID.
		assertEquals(1158, tribe.getIntent().getIntExtra(Util.BULUOID, 0));
		assertTrue(tv.getBoolean("issecshow", false));
	}

	@Test
	public void editedProfileShowsOnMore() throws Exception {
		logon("lili@app.example", "lili-pass");
		Activity more = Host.launch(MoreActivity.class, new Intent());
		// Host.texts gives the texts the screen shows, so the nickname must appear somewhere on
		// MoreActivity.
		assertTrue(Host.texts(more).contains("丽丽"));
		Activity edit = click(more, R.id.edituserbtn);
		assertTrue(edit instanceof EditUserActivity);
		type(edit, R.id.editnickname, "丽丽2");
		type(edit, R.id.editUserCity, "杭州");
		// Change the avatar: the camera item of the picker, and a photo comes back.
		edit.findViewById(R.id.uploadImage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		// The camera result is delivered by hand, with a 120x90 bitmap in the "data" extra.
		shadowOf(edit).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
		// A save that cannot reach the server keeps the screen and its edits.
		System.setProperty("http.proxyPort", "1");
		click(edit, R.id.customright);
		// Restoring the backend's port lets the second save through; the first one left the screen
		// open.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		assertFalse(edit.isFinishing());
		click(edit, R.id.customright);
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The test hands the edit screen's result to MoreActivity itself, and the refreshed
		// profile is then checked through the texts MoreActivity shows.
		shadowOf(more).receiveResult(new Intent(more, EditUserActivity.class), Activity.RESULT_OK, null);
		Host.settle();
		List<String> texts = Host.texts(more);
		assertTrue(texts.contains("丽丽2"));
		assertTrue(texts.toString().contains("杭州"));
		// The server has stored an uploaded avatar, whose URL contains avatar/.
		assertTrue(as("lili@app.example", "lili-pass").getUserInfo(0).getUserImage().contains("avatar/"));
		assertTrue(click(more, R.id.fansnumBtn) instanceof ShowFansActivity);
	}

	/** Scrolls the list to its end, lets the next page load and returns how many rows it holds. */
	private static int scrollToEnd(ListView list) {
		// The list's own scroll listener is called directly: a scroll showing every row, then the
		// idle state, at which the next page is requested.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.settle();
		// The wrapped adapter's count leaves out the header and footer rows that
		// HeaderViewListAdapter adds, so it counts loaded items only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void nextPageOfRepliesAndFansThatFailedIsAskedAgain() throws Exception {
		logon("dawei@app.example", "dawei-pass");
		BuloAPIImpl lili = as("lili@app.example", "lili-pass");
		// The newest notice of user 6, the account every new fan follows; each loop pass adds one
		// reply to it and registers one fan.
		int mine = lili.getNoticesByUserId(6, true, 1, 15).get(0).getNoticeid();
		// Sixteen of each, one more than the 15 rows of the first page.
		for (int i = 0; i < 16; i++) {
			lili.addNotice(0, 0, mine, "回复" + i);
			BuloAPIImpl fan = as("fan" + i + "@app.example", "fan-pass");
			fan.register("粉丝" + i, "fan-pass", "fan" + i + "@app.example", "");
			fan.followUser(6);
		}
		Activity comments = Host.launch(ShowCommentsActivity.class, new Intent());
		Activity fans = Host.launch(ShowFansActivity.class, new Intent());
		for (ListView list : new ListView[] { (ListView) comments.findViewById(R.id.commentlist),
				(ListView) fans.findViewById(R.id.fanslist) }) {
			// With the port broken, the second page fails and the list keeps its 15 rows.
			System.setProperty("http.proxyPort", "1");
			assertEquals(15, scrollToEnd(list));
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
			// After the failure the footer's loading spinner is hidden again, so the list is not
			// left looking busy.
			assertEquals(View.GONE, footer.findViewById(R.id.listLoadingProcess).getVisibility());
			// With the port restored, the same scroll asks again and the sixteenth row loads.
			assertEquals(16, scrollToEnd(list));
		}
	}

	@Test
	public void aboutShowsTheVersionName() {
		logon("lili@app.example", "lili-pass");
		Activity about = click(Host.launch(MoreActivity.class, new Intent()), R.id.more_about);
		assertTrue(about instanceof AboutActivity);
		// The version name is shown after the "版本: " label.
		assertTrue(Host.texts(about).contains("版本: 1.0"));
	}

	@Test
	public void updateCheckSaysAlreadyLatest() {
		logon("lili@app.example", "lili-pass");
		click(Host.launch(MoreActivity.class, new Intent()), R.id.more_update);
		// The update check is answered with the already-latest toast.
		assertEquals(toast(R.string.alreadylatestversion), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutFromSettingsGoesToGuestHome() {
		logon("lili@app.example", "lili-pass");
		Activity settings = click(Host.launch(MoreActivity.class, new Intent()), R.id.more_settings);
		assertTrue(settings instanceof SettingActivity);
		ListView list = ((PreferenceActivity) settings).getListView();
		list.performItemClick(null, 0, 0); // "clearlogonbuffer"
		Host.settle();
		assertTrue(Host.follow(settings) instanceof JustLookIndexActivity);
		// The default of true means this passes only when false was actually stored, not when the
		// key is missing.
		assertFalse(prefs().getBoolean(Util.OPT_IsLogon, true));
		assertEquals(SettingActivity.SETTING_RESULT, shadowOf(settings).getResultCode());
	}

	@Test
	public void settingsClearTheChannelCacheAndSaveQuickInputAndShakeSensitivity() {
		ContentValues channel = new ContentValues();
		channel.put(DataProvider.KEY_CHANNEL_NAME, "CCTV-1");
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// One channel row is inserted first, so that clearing has something to delete.
		cr.insert(DataProvider.CHANNEL_URI, channel);
		Activity settings = Host.launch(SettingActivity.class, new Intent());
		ListView list = ((PreferenceActivity) settings).getListView();
		list.performItemClick(list.getChildAt(1), 1, 1); // "clearprogrambuffer"
		Host.settle();
		assertEquals(toast(R.string.deletesuccess), ShadowToast.getTextOfLatestToast());
		// No rows left in the provider shows the cache was cleared, not only that the toast
		// appeared.
		assertEquals(0, cr.query(DataProvider.CHANNEL_URI, null, null, null, null).getCount());

		list.performItemClick(list.getChildAt(2), 2, 2); // "directinput"
		// A single click leaves the quick-input option set to true.
		assertTrue(prefs().getBoolean(Util.OPT_FASTINPUT, false));

		list.performItemClick(list.getChildAt(3), 3, 3); // "setsensor"
		SeekBar bar = (SeekBar) ShadowAlertDialog.getLatestDialog().findViewById(R.id.seekbarforsensor);
		bar.setProgress(9);
		// onStopTrackingTouch is called by hand, since setProgress alone does not end a touch;
		// that call saves the chosen sensitivity.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(9, BuloApplication.getSensorIndex());
	}

	@Test
	public void serviceNotifiesOfAReplyAndAFollowAndOpensTheirScreens() throws Exception {
		logon("dawei@app.example", "dawei-pass");
		BuloAPIImpl lili = as("lili@app.example", "lili-pass");
		Notice mine = lili.getNoticesByUserId(6, true, 1, 15).get(0);
		lili.addNotice(0, 0, mine.getNoticeid(), "说得对");
		// One reply to the logged-on account's newest notice and one new follow give one event of
		// each kind.
		lili.followUser(6);

		Robolectric.buildService(BuloEventService.class).create();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 100 times 50 ms, about 5 s, for the service's check, stopping early once
		// notification 2 exists.
		for (int i = 0; i < 100 && shadowOf(nm).getNotification(2) == null; i++) {
			Thread.sleep(50);
			Host.settle();
		}
		Notification reply = shadowOf(nm).getNotification(1);
		Notification fan = shadowOf(nm).getNotification(2);
		// Notification 1 carries the reply and notification 2 the follow, each with a number of
		// one.
		assertEquals(1, reply.number);
		assertEquals(1, fan.number);

		Intent open = shadowOf(reply.contentIntent).getSavedIntent();
		// Opening each screen from its notification's saved intent cancels that notification.
		assertTrue(Host.launch(ShowCommentsActivity.class, open) instanceof ShowCommentsActivity);
		assertNull(shadowOf(nm).getNotification(1));
		open = shadowOf(fan.contentIntent).getSavedIntent();
		assertTrue(Host.launch(ShowFansActivity.class, open) instanceof ShowFansActivity);
		assertNull(shadowOf(nm).getNotification(2));
	}

	@Test
	public void logonRules() {
		// Each logon call starts a new logon screen; an empty user name, an empty password and an
		// unknown account each give their own toast.
		Activity a = logon("", "x");
		assertEquals(toast(R.string.error_nullusername), ShadowToast.getTextOfLatestToast());
		a = logon("xiaoming@app.example", "");
		assertEquals(toast(R.string.error_nullpassword), ShadowToast.getTextOfLatestToast());
		a = logon("nobody@app.example", "x");
		// An unknown account keeps the logon screen, from which the guest entry is pressed next.
		assertTrue(a instanceof LogonActivity);
		assertEquals(toast(R.string.error_usernamenotexist), ShadowToast.getTextOfLatestToast());
		// "Just look" signs in as the guest without keeping a logon.
		assertTrue(click(a, R.id.justlook) instanceof JustLookIndexActivity);
		assertFalse(prefs().getBoolean(Util.OPT_IsLogon, false));
	}

	/**
	 * Ticks the terms box, so only the typed values decide the outcome.
	 */
	private static Activity register(String nick, String mail, String pass, String again) {
		Activity a = Host.launch(RegisterActivity.class, new Intent());
		type(a, R.id.rusername_edit, nick);
		type(a, R.id.remail_edit, mail);
		type(a, R.id.rpassword_edit, pass);
		type(a, R.id.rpasswordagain_edit, again);
		((CheckBox) a.findViewById(R.id.terms_agree)).setChecked(true);
		return click(a, R.id.register_submit);
	}

	@Test
	public void registerRules() {
		// Checked in this order: a malformed e-mail, mismatched passwords, an e-mail already
		// taken, then a nickname already taken; the last two stay on RegisterActivity.
		register("新朋友", "not-a-mail", "p", "p");
		assertEquals(toast(R.string.error_bademailaddress), ShadowToast.getTextOfLatestToast());
		register("新朋友", "friend@app.example", "p", "q");
		assertEquals(toast(R.string.error_passwordnotmatch), ShadowToast.getTextOfLatestToast());
		// The e-mail belongs to an existing test account, so the server refuses it.
		assertTrue(register("新朋友", "xiaoming@app.example", "p", "p") instanceof RegisterActivity);
		assertEquals(toast(R.string.error_emailtaken), ShadowToast.getTextOfLatestToast());
		assertTrue(register("小明", "friend@app.example", "p", "p") instanceof RegisterActivity);
		assertEquals(toast(R.string.error_nacknametaken), ShadowToast.getTextOfLatestToast());
	}
}
