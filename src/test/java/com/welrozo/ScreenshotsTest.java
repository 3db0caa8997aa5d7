/*
 * Robolectric tests that drive the tribe, screenshot, topic, video-player and page-slider screens
 * against a `Backend` started fresh for each test, after logging on through `LogonActivity`. The
 * `@Before` method also registers a shadow accelerometer and clears the screens' static shake
 * managers. The `shake` helper feeds that accelerometer two samples, so every listener registered
 * for it sees a jolt. `Host.settle` is called after each action that sets background work going
 * and before its outcome is asserted. `shotsShown`, `connectionsHeld`, `slider`, `settle` and
 * `drag` inspect or push the views and HTTP clients the screens own, partly through reflection on
 * private fields.
 */
package com.welrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import backend.Backend;
import host.Host;

import com.welrozo.activity.BuluoActivity;
import com.welrozo.activity.DuoTuActivity;
import com.welrozo.activity.LogonActivity;
import com.welrozo.activity.PostMessageActivity;
import com.welrozo.activity.ShowImageDetail;
import com.welrozo.activity.TopicActivity;
import com.welrozo.activity.VideoPlayerActivity;
import com.welrozo.app.BuloApplication;
import com.welrozo.bean.Notice;
import com.welrozo.sensor.AccelerometerListener;
import com.welrozo.sensor.AccelerometerManager;
import com.welrozo.sensor.GestureEvent;
import com.welrozo.util.Util;
import com.welrozo.widget.ScreenGetDemo;
import com.welrozo.widget.ScreenSliderLayout;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotsTest {
	/**
	 * Started in `logOn` and stopped in `stopServer`, so each test has its own backend.
	 */
	private Backend server;
	private BuloApplication app;
	/**
	 * The shadow sensor that `shake` addresses its events to; it must be the one added to the
	 * `SensorManager`, or no listener would match it.
	 */
	private Sensor accelerometer;

	@Before
	public void logOn() {
		server = Backend.start();
		app = (BuloApplication) RuntimeEnvironment.getApplication();
		// `setup()` runs the activity through create, start, resume and visible, so its views
		// exist before they are filled in.
		Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		((EditText) logon.findViewById(R.id.username_edit)).setText("xiaoming@app.example");
		((EditText) logon.findViewById(R.id.password_edit)).setText("xiaoming-pass");
		logon.findViewById(R.id.logon_button).performClick();
		Host.settle();
		// Logging on starts another activity; clearing the queue here keeps it from being taken by
		// a later `getNextStartedActivity()` in a test.
		shadowOf(app).clearNextStartedActivities();
		// the phone has an accelerometer; the screens keep their shake managers in statics, which
		// outlive one test here, so each test starts them afresh as a new process would
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Once added, the sensor can be found through the `SensorManager`, so screens that look up
		// an accelerometer get this one.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		for (Class<?> screen : new Class<?>[] { BuluoActivity.class, TopicActivity.class, DuoTuActivity.class })
			ReflectionHelpers.setStaticField(screen, "accelerometerManager", null);
	}

	@After
	public void stopServer() {
		// JUnit runs this even when the test fails, so the backend is stopped either way.
		server.stop();
	}

	/** Two samples 0.2 s apart whose magnitudes differ by jolt. */
	private void shake(float jolt) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// `nanoTime` is read fresh on each call, so a later `shake` in the same test carries later
		// timestamps than an earlier one.
		long t = System.nanoTime() + 5_000_000_000L;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, 9.8f }).setTimestamp(t).build());
		// With `shake(12)` the magnitudes are 9.8 and 21.8, stamped `t` and `t + 200,000,000` ns,
		// which is 0.2 s apart.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, 9.8f + jolt }).setTimestamp(t + 200_000_000L).build());
		Host.settle();
	}

	private static Intent screenshots(int channel) {
		// Always tribe 1. The tests pass channel 1 (has shots), 2 (has none) or 88 (barcode).
		return new Intent().putExtra(Util.SCREEN_CHANNELID, channel).putExtra(Util.BULUOID, 1);
	}

	/** The small shots showing a picture on the pager's pages, once the pictures have come. */
	private static int shotsShown(ViewGroup pager, int expected) {
		// Tries up to 10 rounds, settling and recounting from zero each time, and stops early once
		// `expected` is reached. Only `BitmapDrawable`s count, so any other drawable in an image
		// view is not counted. After 10 rounds the last count is returned, so a shortfall shows in
		// the caller's `assertEquals` as the number actually seen.
		int shown = 0;
		for (int tries = 0; tries < 10 && shown < expected; tries++) {
			Host.settle();
			shown = 0;
			for (int i = 0; i < pager.getChildCount(); i++)
				for (int id : new int[] { R.id.smallimg01, R.id.smallimg02, R.id.smallimg03 })
					if (((ImageView) pager.getChildAt(i).findViewById(id)).getDrawable() instanceof BitmapDrawable)
						shown++;
		}
		return shown;
	}

	/** The connections that owner's HTTP client still has out, once its idle ones are closed. */
	private static int connectionsHeld(Object owner) {
		// Reads the private `mHttpClient` field of `owner` by reflection. The client's manager
		// must be a `ThreadSafeClientConnManager` for the cast to hold.
		ThreadSafeClientConnManager connections = (ThreadSafeClientConnManager) ((HttpClient) ReflectionHelpers
				.getField(owner, "mHttpClient")).getConnectionManager();
		// A zero idle time closes every idle connection, so the pool count that follows holds only
		// connections still leased out; 0 means all were handed back.
		connections.closeIdleConnections(0, TimeUnit.MILLISECONDS);
		return connections.getConnectionsInPool();
	}

	private static Intent video(String url, String type) {
		return new Intent().putExtra(Util.VIDEO_URL, url).putExtra(Util.VIDEO_TYPE, type);
	}

	@Test
	public void shakingTheTribePageOfALiveChannelOpensItsScreenshots() {
		Intent tribe = new Intent().putExtra(Util.BULUOID, 1).putExtra(Util.CHANNELID, 1)
				.putExtra("isScreenshot", true).putExtra("isplayingnow", true);
		Robolectric.buildActivity(BuluoActivity.class, tribe).setup();
		Host.settle();
		// Drops whatever the page started while loading, so only a shake can yield the next
		// started activity.
		shadowOf(app).clearNextStartedActivities();

		shake(5); // under the default threshold of 11
		assertNull(shadowOf(app).getNextStartedActivity());

		shake(12);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(DuoTuActivity.class.getName(), next.getComponent().getClassName());
		// The tribe's channel is handed on to the screenshot screen under `SCREEN_CHANNELID`.
		assertEquals(1, next.getIntExtra(Util.SCREEN_CHANNELID, -1));
	}

	@Test
	public void aShakeIsStillToldAfterTheModeIsSetWhileListening() {
		// A one-element array, so the anonymous listener can count into it from inside.
		final int[] shakes = { 0 };
		AccelerometerManager manager = new AccelerometerManager(app);
		manager.startListening(new AccelerometerListener() {
			public void onAccelerationChanged(float x, float y, float z) {
			}

			public void onShake(float force, int indentity, GestureEvent event) {
				shakes[0]++;
			}
		});
		// The mode is changed after `startListening`, and the shake that follows must still reach
		// `onShake` exactly once.
		manager.SetMode(AccelerometerManager.GestureMode.ShockOnce);
		shake(12);
		manager.stopListening();
		assertEquals(1, shakes[0]);
	}

	@Test
	public void theSensitivityFromSettingsLowersTheShakeThreshold() {
		// `commit()` writes the preference before the page is built, so the page reads it in
		// `setup()`.
		app.getSharedPreferences("tvbuluo", 0).edit().putInt("sensorindex", 13).commit();
		Intent tribe = new Intent().putExtra(Util.BULUOID, 1).putExtra(Util.CHANNELID, 1)
				.putExtra("isScreenshot", true).putExtra("isplayingnow", true);
		Robolectric.buildActivity(BuluoActivity.class, tribe).setup();
		Host.settle();
		shadowOf(app).clearNextStartedActivities();

		// A jolt of 5 opens nothing in the first test; here the stored sensitivity makes the same
		// jolt start an activity.
		shake(5);
		assertNotNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void screenshotsAreListedPagedAndSavedToTheDataFolder() throws Exception {
		// Channel 1 has shots, so the first page shows three small shots and the large centre
		// picture.
		DuoTuActivity shots = (DuoTuActivity) Host.launch(DuoTuActivity.class, screenshots(1));
		ViewGroup pager = (ViewGroup) shots.findViewById(R.id.smallmoreimg);
		assertEquals(3, shotsShown(pager, 3));
		assertTrue(((ImageView) shots.findViewById(R.id.centerbigpic)).getDrawable() instanceof BitmapDrawable);

		shots.findViewById(R.id.moreimageleft).performClick(); // the three shots before these
		Host.settle();
		// After the earlier three are loaded, the pager's children show six pictures between them.
		assertEquals(6, shotsShown(pager, 6));

		shots.findViewById(R.id.savebitmap).performClick();
		Host.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("亲,该图已成功保存到"));
		// Exactly one file in the data folder may match a name starting with `null-` and ending in
		// `.jpg`, and it must not be empty.
		File[] saved = new File(app.getDataPath()).listFiles((d, name) -> name.matches("null-.*\\.jpg"));
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		// Every connection used for the downloads and the save must have been handed back to the
		// pool.
		assertEquals(0, connectionsHeld(shots));
	}

	@Test
	public void aScreenshotSharedAsAPostAppearsInTheTribe() throws Exception {
		DuoTuActivity shots = (DuoTuActivity) Host.launch(DuoTuActivity.class, screenshots(1));
		shots.findViewById(R.id.sharebitmap).performClick();
		Host.settle();
		// `Host.follow(shots)` yields the activity that sharing opened, which must be the post
		// editor.
		Activity post = Host.follow(shots);
		assertTrue(post instanceof PostMessageActivity);
		String picture = post.getIntent().getStringExtra("imageurl");
		// The post carries the screenshot's remote address under channel 1's path, plus a
		// non-empty local copy.
		assertTrue(picture.startsWith("http://ss.screenshots.example:1022/1/"));
		assertTrue(new File(post.getIntent().getStringExtra(Util.IMAGELOCAL)).length() > 0);

		// Sends the post; the tribe's newest notice must then carry the same picture address.
		post.findViewById(R.id.customright).performClick();
		Host.settle();
		Notice newest = app.getBuloAPI().getNoticesByGroupId(1, 1, 15, 0).get(0);
		assertEquals(picture, newest.getPicture());
	}

	@Test
	public void aChannelWithoutShotsSaysSoAndHasNothingToSaveOrShare() {
		Activity shots = Host.launch(DuoTuActivity.class, screenshots(2));
		// No settle is needed before these asserts: each toast is already shown when the launch or
		// click returns.
		assertEquals("坑爹啊,没有图!", ShadowToast.getTextOfLatestToast());
		shots.findViewById(R.id.savebitmap).performClick();
		assertEquals("亲,没有可保存的截图", ShadowToast.getTextOfLatestToast());
		shots.findViewById(R.id.sharebitmap).performClick();
		assertEquals("亲,没有可分享的截图", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onTheBarcodeChannelSaveOpensTheDecodedLink() {
		Activity shots = Host.launch(DuoTuActivity.class, screenshots(88));
		shots.findViewById(R.id.savebitmap).performClick();
		assertNull(shadowOf(app).getNextStartedActivity()); // the picture is decoded off the UI thread
		Host.settle();
		// After settling, the decoded link is opened as a plain `ACTION_VIEW` intent.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("http://www.tvapp.example/yipai/"));
	}

	@Test
	public void aScreenGrabHandsItsConnectionBack() throws Exception {
		// Channel 1 with a target file in the data folder; the sign begins with the channel number
		// and an underscore.
		ScreenGetDemo grab = new ScreenGetDemo(1, new File(app.getDataPath(), "grab.jpg").getPath());
		assertTrue(grab.getScreenImageSign().startsWith("1_"));
		assertEquals(0, connectionsHeld(grab));
	}

	@Test
	public void aShakeOnTheTopicGrabsTheScreenAndPostsItWithItsSign() throws Exception {
		// in front, the topic page has the window's focus, which its shake handler asks for
		Activity topic = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra(Util.TOPICID, 600))
				.setup().windowFocusChanged(true).get();
		Host.settle();
		shake(12);
		Activity grab = Host.follow(topic);
		assertTrue(grab instanceof ShowImageDetail);
		String sign = grab.getIntent().getStringExtra(Util.IMAGESIGN);
		// The grab's sign is taken from the intent so that it can be matched against the posted
		// picture later.
		assertTrue(sign.startsWith("31_"));
		assertTrue(new File(grab.getIntent().getStringExtra(Util.IMAGELOCAL)).length() > 0);

		// Goes from the grab to the post editor and sends it. The topic's newest notice must name
		// the picture by the same sign.
		grab.findViewById(R.id.gototvezu).performClick();
		Activity post = Host.follow(grab);
		post.findViewById(R.id.customright).performClick();
		Host.settle();
		Notice newest = app.getBuloAPI().getNoticesByTopicId(600, 1, 15).get(0);
		assertTrue(newest.getPicture().endsWith("/shot/" + sign + ".png"));
	}

	@Test
	public void aDirectVideoPlaysFromWhereItsLinkLeads() {
		// Only `create()` is run, so the URI is checked before the activity is resumed.
		Activity player = Robolectric.buildActivity(VideoPlayerActivity.class,
				video("http://video.service.example/clips/1.mp4", "http")).create().get();
		ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.video_player_view));
		assertNull(view.getVideoURIString()); // the link is followed off the UI thread
		Host.settle();
		// The URI set differs from the one given, so the player plays the address the link leads
		// to, not the link itself.
		assertEquals("http://video.service.example/media/clips/1.mp4", view.getVideoURIString());
	}

	@Test
	public void anFlvcdClipPlaysItsSegmentsInOrder() {
		Activity player = Host.launch(VideoPlayerActivity.class,
				video("http://video.service.example/pages/2.html", "flvcd"));
		ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.video_player_view));
		assertTrue(view.getVideoURIString().endsWith("/1.mp4"));
		// Completion is signalled by hand, since nothing plays in the simulated `VideoView`. After
		// settling, the next segment is set.
		view.getOnCompletionListener().onCompletion(null);
		Host.settle();
		assertTrue(view.getVideoURIString().endsWith("/2.mp4"));
		view.getOnCompletionListener().onCompletion(null);
		// The last two completions come with no settle between them, and by then the activity is
		// finishing.
		view.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void aSegmentedClipPlaysOnAcrossRotations() {
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
				video("http://video.service.example/pages/2.html", "flvcd")).create();
		VideoPlayerActivity loading = player.get();
		player.recreate(); // while the segments are still being looked up
		Host.settle();
		// The instance torn down by `recreate()` never gets a URI. The segments found after it are
		// set on the new instance only.
		assertNull(shadowOf((VideoView) loading.findViewById(R.id.video_player_view)).getVideoURIString());
		ShadowVideoView view = shadowOf((VideoView) player.get().findViewById(R.id.video_player_view));
		assertTrue(view.getVideoURIString().endsWith("/1.mp4"));

		view.getOnCompletionListener().onCompletion(null);
		Host.settle();
		// Recreated during the second segment, the new instance must resume at that segment, not
		// go back to the first.
		player.recreate(); // while the second segment plays
		Host.settle();
		assertTrue(shadowOf((VideoView) player.get().findViewById(R.id.video_player_view)).getVideoURIString()
				.endsWith("/2.mp4"));
	}

	@Test
	public void aPlaybackErrorOffersAnExternalPlayer() {
		Activity player = Host.launch(VideoPlayerActivity.class,
				video("http://video.service.example/clips/1.mp4", "http"));
		VideoView video = (VideoView) player.findViewById(R.id.video_player_view);
		ShadowApplication shadowApp = shadowOf(app);

		// An error with what 1 and extra 0 brings up a dialog; its positive button asks for an
		// outside player.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		Intent external = shadowOf(player).getNextStartedActivity();
		assertEquals("video/*", external.getType());
		assertEquals("http://video.service.example/media/clips/1.mp4", external.getDataString());

		// From here `startActivity` fails for intents that nothing on the phone resolves, so the
		// same button must show a message instead.
		shadowApp.checkActivities(true); // no app on the phone plays video
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("您好像没有外置播放器哦",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Width of each slider page, in pixels. The slider is measured at `PAGE` × 100, and drags
	 * start at `PAGE / 2`, which is 150.
	 */
	private static final int PAGE = 300;

	/** A slider of three plain pages, PAGE wide, laid out. */
	private ScreenSliderLayout slider(boolean circular) {
		// Three bare `View`s, so index 0..2 maps to scrollX 0, 300 and 600.
		ScreenSliderLayout slider = new ScreenSliderLayout(app);
		for (int i = 0; i < 3; i++)
			slider.addView(new View(app));
		slider.setCircular(circular);
		settle(slider);
		return slider;
	}

	/** Runs the slider's scroll to its end, as its frames would, and lays it out again. */
	private static void settle(ScreenSliderLayout slider) {
		// Advances the main looper 2 s, so any scroll or delayed message posted so far has run or
		// come due. The scroll is then finished by hand.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		slider.computeScroll();
		slider.computeScroll();
		slider.measure(MeasureSpec.makeMeasureSpec(PAGE, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		slider.layout(0, 0, PAGE, 100);
	}

	/** A finger put down, moved slowly by slow px, held, flicked by quick px, then ended by end (up or cancel). */
	private static void drag(ScreenSliderLayout slider, int slow, int quick, int end) {
		// All events share one down time. The slow part is ten moves 100 ms apart; after a 500 ms
		// hold, the quick part is ten moves 5 ms apart.
		long down = SystemClock.uptimeMillis(), t = down;
		float x = PAGE / 2;
		slider.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, 50, 0));
		for (int i = 0; i < 10; i++)
			slider.dispatchTouchEvent(MotionEvent.obtain(down, t += 100, MotionEvent.ACTION_MOVE, x += slow / 10f, 50, 0));
		t += 500;
		for (int i = 0; i < 10; i++)
			slider.dispatchTouchEvent(MotionEvent.obtain(down, t += 5, MotionEvent.ACTION_MOVE, x += quick / 10f, 50, 0));
		// The end event repeats the last time and position, so only its action differs. For
		// example, `drag(-500, 0, UP)` moves x from 150 to -350 over 1 s and lifts there.
		slider.dispatchTouchEvent(MotionEvent.obtain(down, t, end, x, 50, 0));
	}

	@Test
	public void theSliderAlwaysComesToRestOnAPage() {
		ScreenSliderLayout slider = slider(false);
		// Moves from page 0 to page 1 (scrollX 300), so the next drag starts on the second page.
		slider.scrollToNextScreen();
		settle(slider);
		drag(slider, -500, 0, MotionEvent.ACTION_UP); // slowly, from the second of three pages past the last
		settle(slider);
		// Dragging 500 px forward from the second of three pages stops at the last page, not past
		// it.
		assertEquals(2, slider.getCurrentScreenIndex());
		assertEquals(2 * PAGE, slider.getScrollX());

		slider.scrollToScreen(0);
		settle(slider);
		// The finger goes 100 px forward over 1 s, then back 30 px in 50 ms; the slider must
		// return to page 0.
		drag(slider, -100, 30, MotionEvent.ACTION_UP); // a little forward, then flicked back where no page is
		settle(slider);
		assertEquals(0, slider.getScrollX());

		drag(slider, -100, 0, MotionEvent.ACTION_CANCEL); // a parent takes the gesture
		settle(slider);
		// A cancelled gesture also settles on a page, here back on page 0.
		assertEquals(0, slider.getScrollX());
	}

	@Test
	public void aCircularSliderWrapsWhenDragged() {
		ScreenSliderLayout slider = slider(true);
		// A positive drag moves back. From page 0 a circular slider wraps to page 2, and a
		// negative drag from page 2 wraps on to page 0.
		drag(slider, 200, 0, MotionEvent.ACTION_UP); // back from the first page
		settle(slider);
		assertEquals(2, slider.getCurrentScreenIndex());
		drag(slider, -200, 0, MotionEvent.ACTION_UP); // on from the last page
		settle(slider);
		assertEquals(0, slider.getCurrentScreenIndex());
	}

	@Test
	public void theSliderAutoScrollsAfterATouchUntilItsScreenCloses() {
		// A plain activity hosts the slider, so its attach and detach follow the screen's
		// lifecycle.
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		ScreenSliderLayout slider = slider(false);
		screen.get().setContentView(slider, new ViewGroup.LayoutParams(PAGE, 100));
		slider.setAutoScroll(true);
		drag(slider, -100, 0, MotionEvent.ACTION_CANCEL); // a parent takes the gesture
		settle(slider);
		// After the cancelled touch, 5 s of looper time lets auto-scroll move the slider from page
		// 0 to page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle(slider);
		assertEquals(1, slider.getCurrentScreenIndex());

		screen.pause().stop().destroy(); // nothing is left posted that holds the slider
		// Reads the private handler and the `AUTOSCROLL_MSG` constant by reflection. After
		// destroy, no auto-scroll message may still be pending.
		assertFalse(((Handler) ReflectionHelpers.getField(slider, "mHandler"))
				.hasMessages((Integer) ReflectionHelpers.getStaticField(ScreenSliderLayout.class, "AUTOSCROLL_MSG")));
	}
}
