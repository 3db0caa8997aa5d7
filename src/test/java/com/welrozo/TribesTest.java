/*
 * Robolectric tests for the tribe pages and the screens their posters lead to: topics, votes,
 * guesses and cards, plus the user's own lists and reservations. Each test logs on through the
 * real `LogonActivity`, seeds data through the app's own `IBuloAPI` against a fresh `Backend`, and
 * then drives activities and reads their views. Failure cases are produced by pointing
 * `http.proxyPort` at port 1 through `offline`, then restoring `Backend`'s port. Helpers share the
 * application-wide queue of started intents: `logOn` empties it, and `started` consumes it one
 * intent at a time, so each check sees only what the previous tap started.
 */
package com.welrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import host.Host;

import com.welrozo.activity.AlarmAlert;
import com.welrozo.activity.BuluoActivity;
import com.welrozo.activity.GuessActivity;
import com.welrozo.activity.LogonActivity;
import com.welrozo.activity.MoreActivity;
import com.welrozo.activity.PostMessageActivity;
import com.welrozo.activity.ShowBuluoActivity;
import com.welrozo.activity.ShowBuluosActivity;
import com.welrozo.activity.ShowCardActivity;
import com.welrozo.activity.ShowFollowersActivity;
import com.welrozo.activity.ShowGuessListActivity;
import com.welrozo.activity.ShowOldGuideAct;
import com.welrozo.activity.ShowReplyListActivity;
import com.welrozo.activity.ShowTopicsActivity;
import com.welrozo.activity.ShowVoteActivity;
import com.welrozo.activity.ShowVoteListActivity;
import com.welrozo.activity.ShowVoteResultActivity;
import com.welrozo.activity.TopicActivity;
import com.welrozo.activity.VideoPlayerActivity;
import com.welrozo.app.BuloApplication;
import com.welrozo.bean.Buluo;
import com.welrozo.bean.Forecast;
import com.welrozo.bean.Notice;
import com.welrozo.http.IBuloAPI;
import com.welrozo.util.Util;

@RunWith(RobolectricTestRunner.class)
public class TribesTest {
	/**
	 * Recreated before each test and stopped after it. `offline` uses its port to restore the
	 * proxy once the unreachable period ends.
	 */
	private Backend server;

	@Before
	public void startServer() {
		server = Backend.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Logs on through the UI rather than the API, so the application holds the same session it
	 * would after a real logon.
	 */
	private static void logOn(String login, String password) {
		Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		((EditText) logon.findViewById(R.id.username_edit)).setText(login);
		((EditText) logon.findViewById(R.id.password_edit)).setText(password);
		logon.findViewById(R.id.logon_button).performClick();
		Host.settle();
		// The logon screen starts the next activity. Dropping that intent keeps it from being the
		// first thing `started` returns in the test.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private static IBuloAPI api() {
		return ((BuloApplication) RuntimeEnvironment.getApplication()).getBuloAPI();
	}

	private static Intent open(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/**
	 * Removes and returns the oldest intent the application started, or null when nothing was
	 * started since the last read.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Activity tribe(int id) {
		return Host.launch(BuluoActivity.class, open(BuluoActivity.class).putExtra(Util.BULUOID, id));
	}

	/** Taps each poster of the tribe's strip once; returns the intents they start, in strip order. */
	private static List<Intent> tapPosters(Activity tribe) {
		// The strip's selected position is where tapping starts. With four indicator dots and
		// selection at 0, positions 0 to 3 are tapped.
		AdapterView<?> strip = (AdapterView<?>) tribe.findViewById(R.id.activityGallery);
		List<Intent> out = new ArrayList<Intent>();
		// The number of indicator dots is taken as the number of posters, so each one is tapped
		// exactly once.
		int posters = ((ViewGroup) tribe.findViewById(R.id.activityPostersIndicator)).getChildCount();
		for (int i = 0; i < posters; i++) {
			// Each click is followed by one `started` read, which pairs every poster position with
			// the single intent its tap launched.
			strip.performItemClick(strip.getSelectedView(), strip.getSelectedItemPosition() + i, 0);
			out.add(started());
		}
		return out;
	}

	/** Opens the screen the tribe's poster of that class leads to. */
	private static Activity fromPoster(int tribeId, Class<? extends Activity> screen) {
		// A new tribe page is launched each time, so the posters come from a freshly loaded group.
		for (Intent intent : tapPosters(tribe(tribeId))) {
			if (intent.getComponent().getClassName().equals(screen.getName())) {
				return Host.launch(screen, intent);
			}
		}
		// Failing here names the missing screen instead of surfacing later as a null activity.
		throw new AssertionError("no poster opens " + screen.getSimpleName());
	}

	private static void scrollToEnd(ListView list) {
		// Selecting the last adapter item counts the footer. That places the list at its very end,
		// which is where a next page is asked for.
		list.setSelection(list.getAdapter().getCount() - 1);
		Host.settle();
		// Selection alone does not fire scroll callbacks under Robolectric. Sending
		// `SCROLL_STATE_IDLE` to the list's own listener makes it act on the new position, and the
		// second `settle` lets the requested page arrive.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.settle();
	}

	private static void pull(ListView list) {
		// Position 0 is the header, so an idle scroll there acts as a pull to refresh.
		list.setSelection(0);
		Host.settle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.settle();
	}

	private static int rows(Activity a, int listId) {
		// Subtracts the header and the footer the lists carry. An adapter count of 17 therefore
		// means 15 data rows.
		return ((ListView) a.findViewById(listId)).getAdapter().getCount() - 2;
	}

	/** Runs the action while the server can't be reached. */
	private void offline(Runnable action) {
		// Nothing answers on port 1, so every request made inside the action fails to connect.
		System.setProperty("http.proxyPort", "1");
		action.run();
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Whether the list's footer still shows its spinner after a next page that failed. */
	private boolean spinsAfterAFailedPage(Activity a, int listId) {
		// The failed page is requested inside `offline`. The footer is then read after the proxy
		// points back at `Backend`.
		ListView list = (ListView) a.findViewById(listId);
		offline(() -> scrollToEnd(list));
		// The last child is taken to be the footer, which holds the loading spinner.
		View footer = list.getChildAt(list.getChildCount() - 1);
		return footer.findViewById(R.id.listLoadingProcess).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The showing dialog with that title (a guide dialog may open over the tribe page at any time). */
	private static AlertDialog dialog(String title) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			// `String.valueOf` turns a missing title into the text `"null"`, so untitled dialogs
			// never match a real title. Dismissed dialogs stay in the shown list, which is why
			// `isShowing` is checked.
			if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	private static String latestToast() {
		// Toasts built with a custom text view carry their text in that view. Only plain toasts
		// answer `getTextOfLatestToast`.
		if (ShadowToast.getLatestToast().getView() instanceof TextView) {
			return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Writes a post on the compose screen the activity opened and sends it; returns the compose screen. */
	private static Activity post(Activity from, String words) {
		// The caller must already have tapped the control that starts the compose screen. `follow`
		// launches whatever that tap started.
		Activity compose = Host.follow(from);
		assertTrue(compose instanceof PostMessageActivity);
		((EditText) compose.findViewById(R.id.inputEdit)).setText(words);
		// The compose screen's right header button is its send control.
		compose.findViewById(R.id.customright).performClick();
		Host.settle();
		return compose;
	}

	@Test
	public void tribePageShowsTheGroupItsPostersAndPagesItsPosts() throws Exception {
		logOn("xiaoming@app.example", "xiaoming-pass");
		// Sixteen posts are one more than the first page shows, so one more page must be fetched
		// later.
		for (int i = 1; i <= 16; i++) {
			api().addNotice(1, 0, 0, "帖子" + i);
		}
		Activity tribe = tribe(1);
		assertTrue(Host.texts(tribe).contains("家有儿女"));
		List<String> screens = new ArrayList<String>();
		for (Intent intent : tapPosters(tribe)) {
			screens.add(intent.getComponent().getShortClassName());
		}
		assertTrue(screens.toString(), screens.containsAll(List.of(".activity.TopicActivity", ".activity.ShowVoteActivity",
				".activity.GuessActivity", ".activity.ShowCardActivity")));

		ListView posts = (ListView) tribe.findViewById(R.id.buluonoticelist);
		// The first page holds 15 of the tribe's posts.
		assertEquals(15, rows(tribe, R.id.buluonoticelist));
		scrollToEnd(posts);
		// After paging, the list must match what the server returns for a 50-row page.
		assertEquals(api().getNoticesByGroupId(1, 1, 50, 0).size(), rows(tribe, R.id.buluonoticelist));
		// Position 1 is the first post, because position 0 is the header.
		posts.performItemClick(null, 1, 0);
		assertEquals(".activity.ShowMessageActivity", started().getComponent().getShortClassName());
		tribe.findViewById(R.id.more_text).performClick();
		// Uses the platform-default `URLEncoder.encode`, so the test expects the tribe name
		// encoded the same way the app builds its link.
		assertTrue(started().getStringExtra("url").endsWith("word=" + java.net.URLEncoder.encode("家有儿女")));

		Activity guide = Host.launch(ShowOldGuideAct.class, open(ShowOldGuideAct.class));
		guide.findViewById(R.id.showsecondguide).performClick();
		assertTrue(Host.texts(Host.follow(guide)).contains("老观众之家"));
	}

	@Test
	public void postInTheTribeShowsOnReturn() {
		logOn("dawei@app.example", "dawei-pass");
		// A controller is kept so the page can be paused and stopped while the compose screen is
		// in front, then brought back.
		org.robolectric.android.controller.ActivityController<BuluoActivity> c = Robolectric
				.buildActivity(BuluoActivity.class, open(BuluoActivity.class).putExtra(Util.BULUOID, 4)).setup();
		Host.settle();
		c.get().findViewById(R.id.program_text).performClick();
		c.pause().stop();
		post(c.get(), "阿宝加油");
		// Restarting after the post lets the page reload on its return to the front. The new text
		// must appear without the page being relaunched.
		c.restart().start().resume();
		Host.settle();
		assertTrue(Host.texts(c.get()).toString(), Host.texts(c.get()).contains("阿宝加油"));
	}

	@Test
	public void failedPullAndNextPageOfTheTribeAreAskedAgain() throws Exception {
		logOn("xiaoming@app.example", "xiaoming-pass");
		for (int i = 1; i <= 16; i++) {
			api().addNotice(1, 0, 0, "帖子" + i);
		}
		ActivityController<BuluoActivity> c = Robolectric
				.buildActivity(BuluoActivity.class, open(BuluoActivity.class).putExtra(Util.BULUOID, 1)).setup();
		Host.settle();
		// The first paging attempt fails offline. Its spinner must not stay visible.
		assertFalse(spinsAfterAFailedPage(c.get(), R.id.buluonoticelist));
		// The retry online must still load the page that failed.
		scrollToEnd((ListView) c.get().findViewById(R.id.buluonoticelist));
		assertEquals(api().getNoticesByGroupId(1, 1, 50, 0).size(), rows(c.get(), R.id.buluonoticelist));

		// A reload on resume that fails while offline must not keep a later resume from loading
		// again.
		offline(() -> {
			c.pause().resume();
			Host.settle();
		});
		api().addNotice(1, 0, 0, "新帖");
		c.pause().resume();
		Host.settle();
		// A new post comes first, at position 1 just below the header.
		assertEquals("新帖", ((Notice) ((ListView) c.get().findViewById(R.id.buluonoticelist)).getItemAtPosition(1))
				.getComments());
	}

	@Test
	public void posterTappedBeforeTheGroupInfoCameDoesNothing() {
		logOn("xiaoming@app.example", "xiaoming-pass");
		List<Runnable> queued = new ArrayList<Runnable>();
		// Background tasks started during setup are held in `queued` instead of running, so their
		// order can be controlled.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		Activity tribe = Robolectric.buildActivity(BuluoActivity.class, open(BuluoActivity.class).putExtra(Util.BULUOID, 1))
				.setup().get();
		// Restores the default executor before any held task runs, so tasks those tasks start run
		// normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Assumes the group-info request is the first task queued during setup.
		for (Runnable task : queued.subList(1, queued.size())) { // all but the group info
			task.run();
		}
		Host.settle();
		AdapterView<?> strip = (AdapterView<?>) tribe.findViewById(R.id.activityGallery);
		strip.performItemClick(strip.getSelectedView(), strip.getSelectedItemPosition(), 0);
		// Without group info the poster tap must start nothing.
		assertNull(started());
	}

	@Test
	public void airtimesAndVideosDialogsAndNoVideosGivesItsDialog() {
		logOn("xiaoming@app.example", "xiaoming-pass");
		Activity tribe = tribe(1);
		tribe.findViewById(R.id.friends_text).performClick();
		Host.settle();
		// The dialog is found by title because a guide dialog may be showing over the page.
		AlertDialog airtimes = dialog("播出时间");
		assertTrue(((ListView) shadowOf(airtimes).getView()).getAdapter().getCount() > 0);
		airtimes.dismiss();
		tribe.findViewById(R.id.buluo_video_text).performClick();
		Host.settle();
		ListView videos = (ListView) dialog(tribe.getString(R.string.buluo_video_dialog_title))
				.findViewById(R.id.dialog_list_view);
		// Tribe 1 has two videos, and tapping the first passes its address to the player.
		assertEquals(2, videos.getAdapter().getCount());
		videos.performItemClick(null, 0, 0);
		Intent play = started();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://video.service.example/clips/1.mp4", play.getStringExtra(Util.VIDEO_URL));

		// Tribe 3 has no videos, so the same button shows a notice with the empty-video message
		// instead.
		tribe = tribe(3);
		tribe.findViewById(R.id.buluo_video_text).performClick();
		Host.settle();
		assertEquals(tribe.getString(R.string.buluo_video_empty),
				shadowOf(dialog(tribe.getString(R.string.suggestive))).getMessage().toString());
	}

	@Test
	public void shakingGivesTheToastForItsChannel() {
		logOn("xiaoming@app.example", "xiaoming-pass");
		BuluoActivity noShots = (BuluoActivity) Host.launch(BuluoActivity.class, open(BuluoActivity.class)
				.putExtra(Util.BULUOID, 1).putExtra(Util.CHANNELID, 2).putExtra("isScreenshot", false));
		// `onShake` is called directly, so no sensor is needed. The values passed are
		// placeholders.
		noShots.onShake(0, 0, null);
		Host.settle();
		assertEquals(noShots.getString(R.string.cannotshots), latestToast());

		// This channel allows screenshots, but `isplayingnow` false gives the not-playing toast
		// instead.
		BuluoActivity notOnAir = (BuluoActivity) Host.launch(BuluoActivity.class, open(BuluoActivity.class)
				.putExtra(Util.BULUOID, 1).putExtra(Util.CHANNELID, 1).putExtra("isScreenshot", true)
				.putExtra("isplayingnow", false));
		notOnAir.onShake(0, 0, null);
		Host.settle();
		assertEquals(notOnAir.getString(R.string.canshotsnotplay), latestToast());
	}

	@Test
	public void tribeInfoShowsDescriptionCountersAndProgrammesOnAir() throws Exception {
		logOn("xiaoming@app.example", "xiaoming-pass");
		Activity info = Host.launch(ShowBuluoActivity.class, open(ShowBuluoActivity.class).putExtra(Util.BULUOID, 2));
		assertEquals("周末综艺，明星做客。", text(info, R.id.buluoinfotext));
		Buluo group = api().getGroupInfo(2);
		// The three counters are compared as one joined string, so a failure shows all of them at
		// once.
		assertEquals(group.getVoteNum() + " " + group.getGuessNum() + " " + group.getTopicNum(),
				text(info, R.id.votenum) + " " + text(info, R.id.quiznum) + " " + text(info, R.id.topicnum));
		assertEquals(View.VISIBLE, info.findViewById(R.id.forcastlistview).getVisibility());
		AdapterView<?> onAir = (AdapterView<?>) info.findViewById(R.id.watchergallery);
		assertTrue(onAir.getAdapter().getCount() > 0);
	}

	@Test
	public void tribeInfoArrowBeforeItsGroupAndRefreshKeepsOneCopyOfTheProgrammesOnAir() {
		logOn("xiaoming@app.example", "xiaoming-pass");
		Intent intent = open(ShowBuluoActivity.class).putExtra(Util.BULUOID, 2);
		// Built from the same intent that is later launched normally, so both runs ask for the
		// same tribe.
		ActivityController<ShowBuluoActivity> failed = Robolectric.buildActivity(ShowBuluoActivity.class, intent);
		offline(() -> {
			failed.setup();
			Host.settle();
		});
		// The arrow is tapped on a page whose group info never arrived. The test passes if this
		// does not throw.
		failed.get().findViewById(R.id.rightedge).performClick();

		Activity info = Host.launch(ShowBuluoActivity.class, intent);
		AdapterView<?> onAir = (AdapterView<?>) info.findViewById(R.id.watchergallery);
		int programmes = onAir.getAdapter().getCount();
		// Refreshing must replace the programmes on air rather than append to them, so their count
		// stays the same.
		info.findViewById(R.id.refreshbutton).performClick();
		Host.settle();
		assertEquals(programmes, onAir.getAdapter().getCount());
	}

	@Test
	public void failedRefreshOfMyTopicsAndTribesLeavesNoOldRows() throws Exception {
		logOn("xiaoming@app.example", "xiaoming-pass");
		api().focusTopic(1);
		api().reserveGroup(2);
		for (Activity mine : new Activity[] { Host.launch(ShowTopicsActivity.class, open(ShowTopicsActivity.class)),
				Host.launch(ShowBuluosActivity.class, open(ShowBuluosActivity.class)) }) {
			// The lists use different view ids, so the id is chosen by the activity's type.
			ListView list = (ListView) mine.findViewById(mine instanceof ShowTopicsActivity ? R.id.taglistview
					: R.id.buluolistview);
			// Three children are the header, one followed row and the footer.
			assertEquals(3, list.getChildCount());
			// A refresh that fails offline must clear the rows already shown.
			offline(() -> {
				mine.findViewById(R.id.refreshbutton).performClick();
				Host.settle();
			});
			assertEquals(2, list.getChildCount()); // the header and the footer
		}
	}

	@Test
	public void reservingATribeSetsItsRemindersAndListsItInMyTribesUntilCancelled() throws Exception {
		logOn("xiaoming@app.example", "xiaoming-pass");
		Activity tribe = tribe(2);
		TextView reserve = (TextView) tribe.findViewById(R.id.nav_playtime);
		assertEquals("预约", reserve.getText().toString());
		reserve.performClick();
		Host.settle();
		assertEquals("取消预约", reserve.getText().toString());
		assertEquals("已预约《快乐大本营》", latestToast());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) tribe.getSystemService(Context.ALARM_SERVICE));
		// Only airings starting more than 600000 ms (ten minutes) from now are counted. These are
		// the ones expected to get an alarm.
		int ahead = 0;
		for (Forecast airing : api().getGroupInfo(2).getForecasts()) {
			if (Util.StringToDate(airing.getAllStartTime()).getTime() > System.currentTimeMillis() + 600000) ahead++;
		}
		assertEquals(ahead, alarms.getScheduledAlarms().size());
		// The pending intent of the earliest alarm must open `AlarmAlert` with the programme's
		// name.
		Intent alert = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AlarmAlert.class.getName(), alert.getComponent().getClassName());
		assertEquals("快乐大本营", alert.getStringExtra("program"));
		assertEquals("1", text(Host.launch(MoreActivity.class, open(MoreActivity.class)), R.id.favoriteGroup));

		// Opens the list for user 4, which is expected to be the logged-on user, since it shows
		// the tribe just reserved.
		Activity mine = Host.launch(ShowBuluosActivity.class, open(ShowBuluosActivity.class).putExtra(Util.UserID, 4));
		assertEquals(1, rows(mine, R.id.buluolistview));
		ListView list = (ListView) mine.findViewById(R.id.buluolistview);
		View row = list.getChildAt(1);
		assertEquals("快乐大本营", ((TextView) row.findViewById(R.id.buluoitemname)).getText().toString());
		Button mark = (Button) row.findViewById(R.id.cannelfavorite);
		// The row's button toggles. The first tap sets the favourite text and the second sets the
		// cancel text back, ending in the reserved state.
		mark.performClick();
		Host.settle();
		assertEquals(mine.getString(R.string.favorite), mark.getText().toString());
		mark.performClick();
		Host.settle();
		assertEquals(mine.getString(R.string.cancel), mark.getText().toString());
		Activity info = Host.launch(ShowBuluoActivity.class, open(ShowBuluoActivity.class).putExtra(Util.BULUOID, 2));
		assertEquals("1", text(info, R.id.favoritenum));

		// Tapping the row itself opens tribe 2.
		row.performClick();
		assertEquals(2, started().getIntExtra(Util.BULUOID, 0));

		// Cancelling the reservation must remove every alarm it set and empty the user's tribe
		// list.
		reserve.performClick();
		Host.settle();
		assertEquals("预约", reserve.getText().toString());
		assertEquals("取消预约成功", latestToast());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, rows(Host.launch(ShowBuluosActivity.class, open(ShowBuluosActivity.class)), R.id.buluolistview));
	}

	@Test
	public void topicFollowUnfollowAndPostInIt() {
		logOn("dawei@app.example", "dawei-pass");
		// Reaches the topic by tapping tribe 1's poster, just as a user would.
		Activity topic = fromPoster(1, TopicActivity.class);
		assertTrue(Host.texts(topic).contains("你最喜欢的角色"));
		Button follow = (Button) topic.findViewById(R.id.topicfocusbtn);
		follow.performClick();
		Host.settle();
		assertEquals(topic.getString(R.string.cancelfocus), follow.getText().toString());
		// After following, the user's own topic list holds exactly this topic.
		Activity mine = Host.launch(ShowTopicsActivity.class, open(ShowTopicsActivity.class).putExtra("IsMyself", true));
		assertEquals(1, rows(mine, R.id.taglistview));
		((ListView) mine.findViewById(R.id.taglistview)).performItemClick(null, 1, 0);
		assertEquals(1, started().getIntExtra(Util.TOPICID, 0));
		follow.performClick();
		Host.settle();
		assertEquals(topic.getString(R.string.focus), follow.getText().toString());
		assertEquals(0, rows(Host.launch(ShowTopicsActivity.class, open(ShowTopicsActivity.class)), R.id.taglistview));

		// The topic has no posts before this one.
		assertEquals(0, rows(topic, R.id.topicnoticelist));
		topic.findViewById(R.id.commenttopic).performClick();
		Activity compose = post(topic, "我喜欢刘星");
		// Hands the compose screen's result code back to the topic as an activity result. That is
		// the path the topic uses to reload its posts.
		shadowOf(topic).receiveResult(compose.getIntent(), shadowOf(compose).getResultCode(), null);
		Host.settle();
		assertEquals(1, rows(topic, R.id.topicnoticelist));
		assertTrue(Host.texts(topic).contains("我喜欢刘星"));
		// The hot topics list is not empty.
		assertTrue(rows(Host.launch(ShowTopicsActivity.class, open(ShowTopicsActivity.class).putExtra(Util.HOT, 1)),
				R.id.taglistview) > 0);
	}

	@Test
	public void topicOpenedByItsIdPagesAfterAFailedLoadAndListensForShakesOnlyInFront() throws Exception {
		logOn("dawei@app.example", "dawei-pass");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Registers an accelerometer so the topic has a sensor to listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// The static manager is cleared so one left by an earlier test in the same JVM is not
		// reused.
		ReflectionHelpers.setStaticField(TopicActivity.class, "accelerometerManager", null);
		api().addNotice(1, 1, 0, "我喜欢小雪");
		ActivityController<TopicActivity> topic = Robolectric.buildActivity(TopicActivity.class,
				open(TopicActivity.class).putExtra(Util.TOPICID, 1));
		// The first load fails offline. Scrolling to the end must still fetch the post.
		offline(() -> {
			topic.setup();
			Host.settle();
		});
		scrollToEnd((ListView) topic.get().findViewById(R.id.topicnoticelist));
		assertEquals(1, rows(topic.get(), R.id.topicnoticelist));

		// Listeners must exist only while the topic is in front: removed on pause and added back
		// on resume.
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		topic.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		topic.resume();
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
	}

	private static List<? extends View> options(Activity vote) {
		ViewGroup options = (ViewGroup) vote.findViewById(R.id.options);
		// Options may sit directly under the options view or inside one wrapping group. Only the
		// first child is checked for that wrapper.
		if (options.getChildAt(0) instanceof ViewGroup) {
			options = (ViewGroup) options.getChildAt(0);
		}
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < options.getChildCount(); i++) {
			out.add(options.getChildAt(i));
		}
		return out;
	}

	private static int voters(Activity vote) {
		String participants = text(vote, R.id.participant);
		// Parses whatever follows the last space, so text ending in `" 12"` yields 12. Text
		// without a trailing number throws `NumberFormatException`.
		return Integer.parseInt(participants.substring(participants.lastIndexOf(' ') + 1));
	}

	/** The vote count shown on the result row of the option with that title. */
	private static String count(Activity result, String option) {
		ViewGroup table = (ViewGroup) result.findViewById(R.id.options);
		for (int i = 0; i < table.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) table.getChildAt(i);
			if (((TextView) row.getChildAt(0)).getText().toString().equals(option)) {
				// Each result row holds the option title in its first child, and the count in the
				// second child of its second child.
				return ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(1)).getText().toString();
			}
		}
		// Null means no row has that title.
		return null;
	}

	@Test
	public void singleChoiceVoteNeedsOneChoiceThenShowsTheResults() {
		logOn("dawei@app.example", "dawei-pass");
		Activity vote = fromPoster(1, ShowVoteActivity.class);
		int voters = voters(vote);
		// Submitting with nothing chosen gives the minimum-choice toast and sends nothing.
		vote.findViewById(R.id.vote_submit).performClick();
		assertEquals(vote.getString(R.string.votenumerrorMin, "1"), ShadowToast.getTextOfLatestToast());
		// The third option is chosen, and its result row must then be checked and show one vote.
		options(vote).get(2).performClick();
		vote.findViewById(R.id.vote_submit).performClick();
		Host.settle();
		Activity result = Host.follow(vote);
		assertTrue(result instanceof ShowVoteResultActivity);
		assertEquals("1", count(result, "小雨"));
		assertTrue(((android.widget.CompoundButton) ((ViewGroup) ((ViewGroup) result.findViewById(R.id.options))
				.getChildAt(2)).getChildAt(0)).isChecked());
		assertEquals(voters + 1, voters(result));
	}

	@Test
	public void multipleChoiceVoteKeepsToItsLimitsThenShowsTheResults() {
		logOn("dawei@app.example", "dawei-pass");
		Activity vote = fromPoster(2, ShowVoteActivity.class);
		int voters = voters(vote);
		vote.findViewById(R.id.vote_submit).performClick();
		// Tribe 2's poster leads to a vote that needs at least one choice and allows at most two.
		assertEquals(vote.getString(R.string.votenumerrorMin, 1), ShadowToast.getTextOfLatestToast());
		List<? extends View> boxes = options(vote);
		boxes.get(0).performClick();
		boxes.get(1).performClick();
		// A third tick goes over the limit of two. It gives the maximum-choice toast and leaves
		// that box unticked.
		boxes.get(2).performClick();
		assertEquals(vote.getString(R.string.votenumerrorMax, 2), ShadowToast.getTextOfLatestToast());
		assertFalse(((android.widget.CheckBox) boxes.get(2)).isChecked());
		vote.findViewById(R.id.vote_submit).performClick();
		Host.settle();
		Activity result = Host.follow(vote);
		assertTrue(result instanceof ShowVoteResultActivity);
		// Each chosen option ends at 2, which implies one earlier vote for both. The untouched
		// option stays at 0.
		assertEquals("2", count(result, "歌手"));
		assertEquals("2", count(result, "演员"));
		assertEquals("0", count(result, "主持人"));
		assertEquals(voters + 1, voters(result));
	}

	@Test
	public void voteParticipantsAndCommentsWithANewComment() {
		logOn("dawei@app.example", "dawei-pass");
		Activity vote = Host.launch(ShowVoteActivity.class, open(ShowVoteActivity.class).putExtra(Util.VOTEID, 2));
		vote.findViewById(R.id.checkinuser).performClick();
		Activity people = Host.follow(vote);
		assertTrue(people instanceof ShowFollowersActivity);
		// Vote 2 has one participant before this test runs.
		assertEquals(1, rows(people, R.id.followerlist));
		assertTrue(Host.texts(people).contains("丽丽"));

		vote.findViewById(R.id.chechintopic).performClick();
		org.robolectric.android.controller.ActivityController<ShowReplyListActivity> comments = Robolectric
				.buildActivity(ShowReplyListActivity.class, started()).setup();
		Host.settle();
		assertTrue(Host.texts(comments.get()).contains("我选了歌手和演员"));
		comments.get().findViewById(R.id.customleft).performClick();
		comments.pause().stop();
		post(comments.get(), "我想看运动员");
		comments.restart().start().resume();
		Host.settle();
		// The existing reply plus the new one.
		assertEquals(2, rows(comments.get(), R.id.followerlist));
		assertTrue(Host.texts(comments.get()).contains("我想看运动员"));
	}

	@Test
	public void voteScreensWithoutAVoteIdTapSafelyOrUseTheVoteTheyShow() throws Exception {
		logOn("dawei@app.example", "dawei-pass");
		Activity none = Host.launch(ShowVoteActivity.class, open(ShowVoteActivity.class));
		// With no vote id, none of the three taps may start an activity.
		for (int id : new int[] { R.id.vote_submit, R.id.checkinuser, R.id.chechintopic }) {
			none.findViewById(id).performClick();
		}
		assertNull(started());

		Activity result = Host.launch(ShowVoteResultActivity.class,
				open(ShowVoteResultActivity.class).putExtra(Util.VOTE, api().getVote(2)));
		result.findViewById(R.id.checkinuser).performClick();
		assertEquals(2, started().getIntExtra("voteid", 0));
		result.findViewById(R.id.chechintopic).performClick();
		assertEquals(2, started().getIntExtra("voteid", 0));
	}

	@Test
	public void repliesPageOnceAcrossAFailedPageAPullAndReturns() throws Exception {
		logOn("dawei@app.example", "dawei-pass");
		// The twenty new replies plus the one already on vote 2 make 21.
		for (int i = 1; i <= 20; i++) {
			api().addNoticereplytoVote(2, "回复" + i);
		}
		ActivityController<ShowReplyListActivity> c = Robolectric.buildActivity(ShowReplyListActivity.class,
				open(ShowReplyListActivity.class).putExtra("voteid", 2)).setup();
		Host.settle();
		ListView list = (ListView) c.get().findViewById(R.id.followerlist);
		// A pull and a next page both fail offline. The retry online must load every reply exactly
		// once.
		offline(() -> {
			pull(list);
			scrollToEnd(list);
		});
		scrollToEnd(list);
		assertEquals(21, rows(c.get(), R.id.followerlist));
		// The oldest reply is the last row, at position 21.
		assertEquals("我选了歌手和演员", ((Notice) list.getItemAtPosition(21)).getComments());
		// A pull and a second paging must not duplicate rows.
		pull(list);
		scrollToEnd(list);
		assertEquals(21, rows(c.get(), R.id.followerlist));

		api().addNoticereplytoVote(2, "新回复");
		// Two resume cycles, after which the new reply must be there once, at the top.
		for (int i = 0; i < 2; i++) {
			c.pause().resume();
			Host.settle();
		}
		assertEquals(22, rows(c.get(), R.id.followerlist));
		assertEquals("新回复", ((Notice) list.getItemAtPosition(1)).getComments());
	}

	@Test
	public void failedNextPagesHideTheirSpinners() {
		logOn("xiaoming@app.example", "xiaoming-pass");
		// Each list screen is checked for the same rule: a failed next page must hide its footer
		// spinner.
		assertFalse(spinsAfterAFailedPage(Host.launch(ShowVoteListActivity.class,
				open(ShowVoteListActivity.class).putExtra(Util.HOT, 1)), R.id.list));
		assertFalse(spinsAfterAFailedPage(Host.launch(ShowGuessListActivity.class,
				open(ShowGuessListActivity.class).putExtra(Util.HOT, 1)), R.id.list));
		assertFalse(spinsAfterAFailedPage(Host.launch(ShowTopicsActivity.class,
				open(ShowTopicsActivity.class).putExtra(Util.HOT, 1)), R.id.taglistview));
		assertFalse(spinsAfterAFailedPage(Host.launch(ShowBuluosActivity.class,
				open(ShowBuluosActivity.class)), R.id.buluolistview));
		assertFalse(spinsAfterAFailedPage(Host.launch(ShowFollowersActivity.class,
				open(ShowFollowersActivity.class).putExtra(Util.HOT, 1)), R.id.followerlist));
		assertFalse(spinsAfterAFailedPage(Host.launch(TopicActivity.class,
				open(TopicActivity.class).putExtra(Util.TOPICID, 1)), R.id.topicnoticelist));
	}

	@Test
	public void voteListsOfAUserAndTheHotOnes() {
		logOn("xiaoming@app.example", "xiaoming-pass");
		// User 5's votes: two of them.
		Activity hers = Host.launch(ShowVoteListActivity.class, open(ShowVoteListActivity.class).putExtra(Util.UserID, 5));
		assertEquals(2, rows(hers, R.id.list));
		// With no extras, the screen shows the logged-on user's own votes under the title 我的投票.
		Activity mine = Host.launch(ShowVoteListActivity.class, open(ShowVoteListActivity.class)); // from the notice
		assertEquals("我的投票", text(mine, R.id.head_title_text));
		assertEquals(1, rows(mine, R.id.list));
		assertTrue(Host.texts(hers).contains("下期想看哪些嘉宾？"));
		((ListView) hers.findViewById(R.id.list)).getChildAt(1).performClick();
		assertTrue(started().getIntExtra(Util.VOTEID, 0) > 0);
		assertTrue(rows(Host.launch(ShowVoteListActivity.class, open(ShowVoteListActivity.class).putExtra(Util.HOT, 1)),
				R.id.list) > 0);
	}

	/**
	 * Guesses 1, 2 and 3 stand for the open, finished and not-yet-started states checked below.
	 */
	private static Activity guess(int id) {
		return Host.launch(GuessActivity.class, open(GuessActivity.class).putExtra(Util.GUESSID, id));
	}

	@Test
	public void guessAnswerAndItsStates() {
		logOn("dawei@app.example", "dawei-pass");
		Activity open = guess(1);
		Button submit = (Button) open.findViewById(R.id.guesssubmit);
		assertTrue(submit.isEnabled());
		// The latest dialog before tapping is kept, so an unchanged latest dialog proves the empty
		// answer showed nothing new.
		android.app.Dialog loading = ShadowDialog.getLatestDialog();
		submit.performClick();
		Host.settle();
		assertEquals(loading, ShadowDialog.getLatestDialog()); // an empty answer sends nothing
		((EditText) open.findViewById(R.id.guessResult)).setText("红队");
		submit.performClick();
		Host.settle();
		// After a successful answer the button shows that it was submitted.
		assertEquals(open.getString(R.string.alreadysubmit), submit.getText().toString());
		// Reopening the guess must show the stored answer and a disabled button.
		Activity answered = guess(1);
		assertFalse(answered.findViewById(R.id.guesssubmit).isEnabled());
		assertEquals("红队", text(answered, R.id.guessText));
		assertEquals(open.getString(R.string.guessfinished), text(guess(2), R.id.guesssubmit));
		assertEquals(open.getString(R.string.guessnostart), text(guess(3), R.id.guesssubmit));
	}

	@Test
	public void guessListOfAUserOpensAGuess() {
		logOn("xiaoming@app.example", "xiaoming-pass");
		Activity hers = Host.launch(ShowGuessListActivity.class, open(ShowGuessListActivity.class).putExtra(Util.UserID, 5));
		// User 5 has one guess, and tapping its row opens guess 1.
		assertEquals(1, rows(hers, R.id.list));
		((ListView) hers.findViewById(R.id.list)).getChildAt(1).performClick();
		assertEquals(1, started().getIntExtra(Util.GUESSID, 0));
		assertTrue(rows(Host.launch(ShowGuessListActivity.class, open(ShowGuessListActivity.class).putExtra(Util.HOT, 1)),
				R.id.list) > 0);
	}

	@Test
	public void cardShowsItsPosterAndTitles() {
		logOn("xiaoming@app.example", "xiaoming-pass");
		Activity card = fromPoster(1, ShowCardActivity.class);
		assertEquals("家有儿女角色卡", text(card, R.id.cardtitle));
		assertEquals("角色卡", text(card, R.id.home_top_title));
		// The card's comment link opens the reply list.
		card.findViewById(R.id.chechintopic).performClick();
		assertEquals(ShowReplyListActivity.class.getName(), started().getComponent().getClassName());
	}
}
