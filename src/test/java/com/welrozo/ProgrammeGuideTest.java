/*
 * Robolectric tests that drive the TV programme guide's screens against a backend started for each
 * test. Before every test, the static city settings are reset and the user logs on through the
 * logon screen. Each test then launches screens and clicks their views. It checks the
 * started-activity queue, toasts, list rows, preferences and content providers. Helpers read rows
 * of adapter views, find the pager page that holds a channel, and act out a scroll to the end of a
 * paged list. Failed requests are made by pointing the `http.proxyPort` system property at port 1
 * and then back at the server's port.
 */
package com.welrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import host.Host;

import com.welrozo.activity.AddCheckInActivity;
import com.welrozo.activity.AlarmAlert;
import com.welrozo.activity.BuluoActivity;
import com.welrozo.activity.CurrentProgramActivity;
import com.welrozo.activity.EpgInfoActivity;
import com.welrozo.activity.EpgInfoActivity2;
import com.welrozo.activity.EpgInfoTypesActivity;
import com.welrozo.activity.HotprogramActivity;
import com.welrozo.activity.IndexActivity;
import com.welrozo.activity.LogonActivity;
import com.welrozo.activity.ProgramActivity;
import com.welrozo.activity.SearchActivity;
import com.welrozo.activity.SearchHomeActivity;
import com.welrozo.activity.SelectCity;
import com.welrozo.activity.ShowChannelProActivity;
import com.welrozo.activity.ShowCheckinHistoryActivity;
import com.welrozo.activity.ShowFollowersActivity;
import com.welrozo.activity.TVShowActivity;
import com.welrozo.app.BuloApplication;
import com.welrozo.app.BuloSettings;
import com.welrozo.bean.Checkin;
import com.welrozo.bean.Channel;
import com.welrozo.bean.Program;
import com.welrozo.http.httpcache.HttpCacheUtils;
import com.welrozo.provider.DataProvider;
import com.welrozo.util.AlarmControl;
import com.welrozo.util.Util;

@RunWith(RobolectricTestRunner.class)
public class ProgrammeGuideTest {
	/**
	 * Started in logOn and stopped in stopServer. Tests that break the network restore
	 * `http.proxyPort` to this server's port.
	 */
	private Backend server;
	/**
	 * The Robolectric application. It supplies the shadow start-activity queue, preferences,
	 * system services and the API client the tests call directly.
	 */
	private BuloApplication app;

	/**
	 * Runs before every test: starts the backend, clears the static city state, and logs on by
	 * typing into the logon screen. It ends by emptying the started-activity queue, so nextStarted
	 * in a test only sees activities that the test itself caused.
	 */
	@Before
	public void logOn() {
		server = Backend.start();
		app = (BuloApplication) RuntimeEnvironment.getApplication();
		// a phone used by touch: lists stay at their top when rows arrive
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// the chosen and located city live in statics, which outlive one test here
		BuloSettings.LocateCity = BuloSettings.LocateCityByLocation = BuloSettings.SettingProvice = null;
		// Names go back to null and codes to 0. A test that needs a city sets both before
		// launching a screen.
		BuloSettings.LocateCode = BuloSettings.LocateCodeByLocation = 0;
		BuloSettings.USER_SETTED_LOCATE = false;
		// setup() runs create, start and resume, so the edit fields and button exist before they
		// are filled and clicked.
		Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		((EditText) logon.findViewById(R.id.username_edit)).setText("xiaoming@app.example");
		((EditText) logon.findViewById(R.id.password_edit)).setText("xiaoming-pass");
		logon.findViewById(R.id.logon_button).performClick();
		Host.settle();
		// The queue is cleared only after the settle. Anything started while the logon completes
		// is dropped as well.
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void stopServer() {
		// Pairs with Backend.start in logOn, so each test has its own running server.
		server.stop();
	}

	/**
	 * An explicit intent for the class with the application context. Callers add extras, for
	 * example a channel id, before launching.
	 */
	private static Intent open(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/**
	 * Pops one entry from the application's started-activity queue. It fails if the queue is empty
	 * or the entry targets another class. Consecutive calls therefore check started activities in
	 * the order they were started.
	 */
	private Intent nextStarted(Class<?> cls) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started, wanted " + cls.getSimpleName(), next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Reads only the rows currently laid out as children, not the whole adapter. A row whose view
	 * with this id is missing or not shown is skipped, so an empty result for R.id.playstatus
	 * means no visible row is marked.
	 */
	private static List<String> texts(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null && v.isShown()) out.add(((TextView) v).getText().toString());
		}
		return out;
	}

	/**
	 * Matches the exact text, whether shown or not, and returns the whole row view rather than the
	 * text view. On failure it lists the shown texts to help diagnosis.
	 */
	private static View row(AdapterView<?> list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null && text.equals(((TextView) v).getText().toString())) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text + " in " + texts(list, id));
	}

	private static void click(AdapterView<?> list, View row) {
		// The position comes from the view. A list with a header row therefore gets the adapter
		// position, not the child index.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/**
	 * Unlike texts, this walks the adapter. It includes channels whose cells are not laid out.
	 */
	private static List<String> channels(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.add(((Channel) grid.getAdapter().getItem(i)).getChannelName());
		return out;
	}

	/** The pager's page that holds the given channel, or the local page for null. */
	private static View page(Activity tab, String channel) {
		// Only pages the pager currently holds as children are searched. A page counts as local
		// when its city-select row is visible; any other page is matched by whether its grid
		// contains the channel name.
		ViewPager pager = (ViewPager) tab.findViewById(R.id.epg_types_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			boolean local = page.findViewById(R.id.epg_page_city_select_layout).getVisibility() == View.VISIBLE;
			GridView grid = (GridView) page.findViewById(R.id.epg_page_channe_gridview);
			// For null the local test decides; otherwise the channel must be one of the grid's
			// channels. If no page fits, the loop falls through to the error.
			if (channel == null ? local : channels(grid).contains(channel)) return page;
		}
		throw new AssertionError("no page for " + channel);
	}

	private static List<String> localChannels(Activity tab) {
		// Empty when the city has no local channels, as with Shenzhen in the first test.
		return channels((GridView) page(tab, null).findViewById(R.id.epg_page_channe_gridview));
	}

	private static String cityText(Activity tab) {
		return ((TextView) page(tab, null).findViewById(R.id.epg_select_city_text)).getText().toString();
	}

	/** Opens SelectCity from the local page's city row, as the tab does. */
	private Activity openSelectCity(Activity tab) {
		// The click must start SelectCity. Its intent is taken off the queue and used to build and
		// set up the activity, just as the platform would start it.
		page(tab, null).findViewById(R.id.epg_page_city_select_layout).performClick();
		Activity select = Robolectric.buildActivity(SelectCity.class, nextStarted(SelectCity.class)).setup().get();
		Host.settle();
		return select;
	}

	/** SelectCity has closed; the tab gets its (unset) result and reloads the local page. */
	private static void back(Activity tab, Activity select) {
		// Called after SelectCity has picked a city and finished itself.
		assertTrue(select.isFinishing());
		// Peeking, rather than popping, leaves the queue as it is. The request's own intent is
		// passed so the tab matches the result to the request it made.
		shadowOf(tab).receiveResult(shadowOf(tab).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		Host.settle();
	}

	@Test
	public void programmesTabShowsAPagePerChannelTypeAndTheLocalPageForTheCity() {
		// Shenzhen with code 4403 has no local channels on this server, so the tab warns by toast
		// and the local page stays empty.
		BuloSettings.LocateCity = "深圳"; // a city with no local channels
		BuloSettings.LocateCode = 4403;
		Activity tab = Host.launch(EpgInfoTypesActivity.class, open(EpgInfoTypesActivity.class));
		assertEquals("所在城市 深圳 暂不支持本地频道", ShadowToast.getTextOfLatestToast());
		// The pager opens on index 1, not on the local page.
		assertEquals(1, ((ViewPager) tab.findViewById(R.id.epg_types_viewpager)).getCurrentItem());
		assertEquals(new ArrayList<String>(), localChannels(tab));
		GridView cctv = (GridView) page(tab, "CCTV-1 综合").findViewById(R.id.epg_page_channe_gridview);
		assertEquals(Arrays.asList("CCTV-1 综合", "CCTV-5 体育", "CCTV-6 电影"), channels(cctv));
		assertEquals(Arrays.asList("湖南卫视", "浙江卫视", "互动频道"),
				channels((GridView) page(tab, "湖南卫视").findViewById(R.id.epg_page_channe_gridview)));

		// Grid position 1 is the second CCTV channel, CCTV-5. The started programme screen gets
		// its channel id 2 and its name.
		cctv.performItemClick(cctv.getChildAt(1), 1, 0);
		Intent show = nextStarted(TVShowActivity.class);
		assertEquals(2, show.getIntExtra("channelId", 0));
		assertEquals("CCTV-5 体育", show.getStringExtra("channelName"));
	}

	@Test
	public void aPickedCityIsSavedAndReloadsTheLocalPage() {
		// No city is set, after the reset in logOn.
		Activity tab = Host.launch(EpgInfoTypesActivity.class, open(EpgInfoTypesActivity.class));
		Activity select = openSelectCity(tab);
		ListView provinces = (ListView) select.findViewById(R.id.provice_list_view);
		assertEquals(3, provinces.getAdapter().getCount());
		assertEquals("广东", provinces.getAdapter().getItem(2));
		// The view argument is null. The province list acts on the position alone, and position 2
		// is Guangdong, the third of the three provinces.
		provinces.performItemClick(null, 2, 0);
		ListView cities = (ListView) select.findViewById(R.id.city_list_view);
		// The city list is filled after the click and checked only once that work has settled.
		Host.settle();
		assertEquals(View.VISIBLE, cities.getVisibility());
		assertEquals("深圳", cities.getAdapter().getItem(1));
		// Position 0 is Guangzhou; Shenzhen is at 1. The asserts below show the pick is stored as
		// name, code 4401 and a user-selected flag.
		cities.performItemClick(null, 0, 0);

		// The default arguments (null and 0) differ from the expected values, so each assert
		// proves the key was written.
		assertEquals("广州", app.getPreferences().getString(Util.LOCATE_COOKIE_NAME, null));
		assertEquals(4401, app.getPreferences().getInt(Util.LOCATE_COOKIE_CODE, 0));
		assertTrue(app.getPreferences().getBoolean(Util.LOCATE_COOKIE_USER_SELECT, false));
		// The tab reloads its local page only when the result arrives, after which it shows
		// Guangzhou's one channel.
		back(tab, select);
		assertEquals("广州", cityText(tab));
		assertEquals(Arrays.asList("广州综合"), localChannels(tab));
	}

	@Test
	public void theLocationGoesToTheServerAndBecomesMyLocation() throws Exception {
		// the user had picked Guangzhou; the app restores that at start
		app.getPreferences().edit().putBoolean(Util.LOCATE_COOKIE_USER_SELECT, true)
				.putString(Util.LOCATE_COOKIE_NAME, "广州").commit();
		BuloSettings.LocateCity = "广州";
		BuloSettings.LocateCode = 4401;
		BuloSettings.USER_SETTED_LOCATE = true;
		// a new process: location starts afresh with this test's system services
		ReflectionHelpers.setStaticField(com.welrozo.location.LocationManager.class, "mLocManager", null);
		LocationManager platform = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(platform).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.95); // near Beijing
		fix.setLongitude(116.3);
		fix.setTime(System.currentTimeMillis());
		// A recent network fix near Beijing is the only location the platform will report.
		shadowOf(platform).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

		Host.launch(IndexActivity.class, open(IndexActivity.class));
		// The located city is filled in after launch returns, so the test polls up to 100 times 50
		// ms, about five seconds, before asserting.
		for (int i = 0; i < 100 && BuloSettings.LocateCityByLocation == null; i++) Thread.sleep(50);
		assertEquals("北京", BuloSettings.LocateCityByLocation);
		// Beijing's code 1101 is kept apart from the picked city's 4401, which stays in
		// LocateCode.
		assertEquals(1101, BuloSettings.LocateCodeByLocation);

		// the picked city stays in force until "my location" is chosen
		Activity tab = Host.launch(EpgInfoTypesActivity.class, open(EpgInfoTypesActivity.class));
		// Although a location is known, the user's earlier pick of Guangzhou still decides the
		// local channels.
		assertEquals(Arrays.asList("广州综合"), localChannels(tab));
		Activity select = openSelectCity(tab);
		// SelectCity offers the located city as a choice.
		assertEquals("北京", ((TextView) select.findViewById(R.id.maybe_user_location)).getText().toString());
		select.findViewById(R.id.maybe_user_location_layout).performClick();
		// The default of true means this assert can only pass if false was stored. Choosing the
		// location drops the user-selected flag.
		assertFalse(app.getPreferences().getBoolean(Util.LOCATE_COOKIE_USER_SELECT, true));
		back(tab, select);
		assertEquals("北京", cityText(tab));
		// After the result, the local page follows the location: Beijing and its one channel.
		assertEquals(Arrays.asList("北京新闻"), localChannels(tab));
	}

	@Test
	public void channelLoadsEndWithoutTheCacheAndWhenTheTabIsLeft() throws Exception {
		// A city without local channels, so the tab's loads end in the known toast.
		BuloSettings.LocateCity = "深圳";
		BuloSettings.LocateCode = 4403;
		File cache = new File(HttpCacheUtils.GetCachePath());
		// Entries go first because File.delete removes only an empty directory.
		for (File entry : cache.listFiles()) entry.delete();
		cache.delete();
		// A plain file now sits at the cache path, so the cache can be neither written nor read
		// while the tab loads.
		cache.createNewFile(); // the storage that holds the cache is gone: no page can be kept or read back
		try {
			EpgInfoTypesActivity tab = (EpgInfoTypesActivity) Host.launch(EpgInfoTypesActivity.class,
					open(EpgInfoTypesActivity.class));
			assertEquals("所在城市 深圳 暂不支持本地频道", ShadowToast.getTextOfLatestToast()); // the loads have ended
			// The method is called directly with an empty JSON object, a location answer with no
			// fields.
			tab.getLocationChannel("{}", 1); // a location answer with no content
		} finally {
			// The directory is restored whatever happens, because the cache path is shared with
			// the rest of this test and with later tests.
			cache.delete();
			cache.mkdirs();
		}

		// the tab is left when its channels are fetched but not yet shown
		CountDownLatch busy = new CountDownLatch(1); // the tasks wait until the tab is set up
		// This task takes the head of AsyncTask's serial executor and blocks there. Tasks the tab
		// queues during setup wait behind it until the latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		ActivityController<EpgInfoTypesActivity> left = Robolectric
				.buildActivity(EpgInfoTypesActivity.class, open(EpgInfoTypesActivity.class)).setup();
		// Setup has returned, so the tab's queued loads may now run.
		busy.countDown();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The serial executor hands its tasks to THREAD_POOL_EXECUTOR. Polling until the pool is
		// idle, up to 500 times 20 ms, means the fetches are done before the tab is torn down.
		for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) Thread.sleep(20);
		// The tab is destroyed before the fetched channels are shown. The test passes as long as
		// that and the later settle throw nothing.
		left.pause().stop().destroy();
		Host.settle();
	}

	@Test
	public void aChannelsWeekMarksTheProgrammeOnAir() {
		// The programme week screen needs both the channel id and the display name as extras.
		Intent intent = open(TVShowActivity.class).putExtra("channelId", 1).putExtra("channelName", "CCTV-1 综合");
		Activity show = Host.launch(TVShowActivity.class, intent);
		assertTrue(Host.texts(show).containsAll(Arrays.asList("CCTV-1 综合", "昨天", "今天", "明天")));
		ListView list = (ListView) show.findViewById(R.id.tvshowlist);
		// On today's page exactly one row carries the on-air label.
		assertEquals(Arrays.asList("正在播出"), texts(list, R.id.playstatus));

		// Choosing tomorrow swaps the visible date label. Today's label becomes INVISIBLE, not
		// GONE.
		show.findViewById(R.id.clickthirdday).performClick(); // tomorrow
		Host.settle();
		assertEquals(View.VISIBLE, show.findViewById(R.id.tvshowdate03).getVisibility());
		assertEquals(View.INVISIBLE, show.findViewById(R.id.tvshowdate02).getVisibility());
		assertTrue(texts(list, R.id.programname).contains("新闻联播"));
		// No programme is on air tomorrow, so no row shows the label.
		assertEquals(new ArrayList<String>(), texts(list, R.id.playstatus));

		click(list, row(list, R.id.programname, "新闻联播"));
		// A programme without a tribe opens the programme page, carrying the programme as a
		// parcel.
		Program program = nextStarted(ProgramActivity.class).getParcelableExtra(Util.PROGRAM);
		assertEquals("新闻联播", program.getProgramName());
		click(list, row(list, R.id.programname, "家有儿女"));
		// This programme belongs to tribe 1, so its row opens the tribe instead.
		assertEquals(1, nextStarted(BuluoActivity.class).getIntExtra(Util.BULUOID, 0));
		// The last adapter position is the loading row. Clicking it starts nothing.
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0); // the loading row
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withoutTheServersTimeTheWeekFollowsThePhonesClock() {
		// Port 1 makes the requests in setup fail, including the one for the server's time.
		System.setProperty("http.proxyPort", "1");
		Intent intent = open(TVShowActivity.class).putExtra("channelId", 1).putExtra("channelName", "CCTV-1 综合");
		Activity show = Robolectric.buildActivity(TVShowActivity.class, intent).setup().get();
		Host.settle();
		// Restored before asserting, so a failed assert cannot leave later tests offline.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Today's date label then shows the phone's own date in the same month-day pattern.
		assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()),
				((TextView) show.findViewById(R.id.tvshowdate02)).getText().toString());
	}

	@Test
	public void theChannelGridIsKeptOnThePhone() {
		Activity grid = Host.launch(EpgInfoActivity2.class, open(EpgInfoActivity2.class));
		Cursor rows = grid.getContentResolver().query(DataProvider.CHANNEL_URI, null, null, null, null);
		// All 9 channels from the server are written to the provider, and the grid shows the same
		// 9.
		assertEquals(9, rows.getCount()); // every channel of the server
		rows.close();
		assertEquals(9, ((GridView) grid.findViewById(R.id.channel_gridview)).getAdapter().getCount());

		// the next time the grid comes from the phone before the server answers
		Activity again = Robolectric.buildActivity(EpgInfoActivity2.class, open(EpgInfoActivity2.class)).create().get();
		GridView channels = (GridView) again.findViewById(R.id.channel_gridview);
		// The loading indicator is already gone, because cached channels were found.
		assertEquals(View.GONE, again.findViewById(R.id.epgLoadingProcess).getVisibility());
		assertEquals("CCTV-1 综合", ((Channel) channels.getAdapter().getItem(0)).getChannelName());
		Host.settle();
		channels.performItemClick(null, 0, 0);
		// Position 0, CCTV-1, opens its schedule screen with today's programmes.
		Activity schedule = Host.follow(again);
		assertTrue(schedule instanceof ShowChannelProActivity);
		ListView today = (ListView) schedule.findViewById(R.id.buluolistview);
		assertTrue(texts(today, R.id.program_name).containsAll(Arrays.asList("新闻联播", "家有儿女", "焦点访谈")));

		// the old guide reads the same cache and lists what is on now
		Activity old = Host.launch(EpgInfoActivity.class, open(EpgInfoActivity.class));
		// The older guide screen reads the same cache and shows all 9 channels in its gallery.
		assertEquals(9, ((Gallery) old.findViewById(R.id.channelgallery)).getAdapter().getCount());
		assertTrue(texts((ListView) old.findViewById(R.id.programlist), R.id.channel_name).contains("CCTV-5 体育"));
	}

	/** The programme on air on CCTV-5, whose programmes have no tribe. */
	private static View sportsRow(Activity now) {
		// The tests that use this rely on CCTV-5's programme having no tribe, so check-ins from it
		// open the programme page.
		return row((ListView) now.findViewById(R.id.currentprogramlist), R.id.channel_name, "CCTV-5 体育");
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.program_name)).getText().toString();
	}

	@Test
	public void aProgrammePageShowsItsDetailsAndRefusesScreenshots() {
		// A shadow accelerometer is registered so the programme page can listen for shakes.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		// Clearing this static makes the page register again with this test's sensor service.
		ReflectionHelpers.setStaticField(ProgramActivity.class, "accelerometerManager", null);
		Activity now = Host.launch(CurrentProgramActivity.class, open(CurrentProgramActivity.class));
		View row = sportsRow(now);
		String name = name(row);
		row.performClick();
		Activity page = Host.follow(now);
		assertTrue(page instanceof ProgramActivity);
		assertTrue(Host.texts(page).contains(name));
		// The time text starts with two-digit hours and minutes.
		assertTrue(((TextView) page.findViewById(R.id.programtime)).getText().toString().matches("\\d\\d:\\d\\d.*"));
		assertEquals(name + " - CCTV-5 体育", ((TextView) page.findViewById(R.id.program_des)).getText().toString());
		// Nobody has checked in to this programme yet.
		assertEquals("0", ((TextView) page.findViewById(R.id.program_checkinnum)).getText().toString());

		// Sensor timestamps are in nanoseconds. The second event comes 200_000_000 ns, 200 ms,
		// after the first.
		long t = System.nanoTime() + 5_000_000_000L;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, 9.8f }).setTimestamp(t).build());
		// The jump on the z axis from 9.8 to 25 within 200 ms makes the page show its
		// no-screenshot toast.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, 25f }).setTimestamp(t + 200_000_000L).build());
		Host.settle();
		// This toast uses a custom view, so its text is read from that view, not from
		// getTextOfLatestToast.
		assertEquals(page.getString(R.string.cannotshots), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void onAirNowAndHotProgrammesListWithTheirCheckInButtons() throws Exception {
		Activity now = Host.launch(CurrentProgramActivity.class, open(CurrentProgramActivity.class));
		ListView list = (ListView) now.findViewById(R.id.currentprogramlist);
		assertTrue(texts(list, R.id.channel_name).containsAll(Arrays.asList("CCTV-1 综合", "CCTV-5 体育", "CCTV-6 电影")));
		// Each of the 9 channels has one on-air programme, plus one footer row.
		assertEquals(9 + 1, list.getAdapter().getCount()); // one a channel, and the footer
		View row = sportsRow(now);
		row.findViewById(R.id.program_checkin).performClick();
		// The check-in button carries the programme of its own row.
		Program program = nextStarted(AddCheckInActivity.class).getParcelableExtra(Util.PROGRAM);
		assertEquals(name(row), program.getProgramName());

		Activity hot = Host.launch(HotprogramActivity.class, open(HotprogramActivity.class));
		ListView hots = (ListView) hot.findViewById(R.id.hotprogramlist);
		// The hot list likewise has 9 programmes and a footer.
		assertEquals(9 + 1, hots.getAdapter().getCount());
		Program first = (Program) hots.getAdapter().getItem(0);
		// The first shown row must show the programme at adapter position 0.
		assertEquals(Arrays.asList(first.getProgramName()), texts(hots, R.id.program_name).subList(0, 1));
		hots.getChildAt(0).findViewById(R.id.program_image).performClick();
		// The image opens the programme's tribe when its group id is nonzero, and the programme
		// page otherwise.
		if (first.getGroupid() != 0) assertEquals(first.getGroupid(), nextStarted(BuluoActivity.class).getIntExtra(Util.BULUOID, 0));
		else nextStarted(ProgramActivity.class);
		hots.getChildAt(0).findViewById(R.id.program_checkin).performClick();
		Activity add = Host.follow(hot);
		((EditText) add.findViewById(R.id.inputEdit)).setText("热门登游");
		add.findViewById(R.id.customright).performClick();
		Host.settle();
		assertEquals(add.getString(R.string.checkinsuccess), ShadowToast.getTextOfLatestToast());
		// After a successful check-in, the same rule picks which screen opens next.
		if (first.getGroupid() != 0) assertEquals(first.getGroupid(), nextStarted(BuluoActivity.class).getIntExtra(Util.BULUOID, 0));
		else nextStarted(ProgramActivity.class);
		// The first check-in that getCheckins(0, 1, 1) returns is the one just sent, with the
		// typed comment.
		Checkin stored = app.getBuloAPI().getCheckins(0, 1, 1).get(0);
		assertEquals(first.getProgramName() + "|热门登游", stored.getProgramename() + "|" + stored.getComments());
	}

	private static View footer(ListView list) {
		// Passing null as convertView builds a fresh footer. Its state reflects the adapter, not a
		// view recycled on screen.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The user scrolls to the end of the list and lets go. */
	private static void scrollToEnd(ListView list) {
		// The list's scroll listener is private, so it is read by reflection and called by hand.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		int rows = list.getAdapter().getCount();
		// First visible row 0, with the visible count equal to the total, so the last row counts
		// as on screen. The idle state that follows is what triggers the next page.
		listener.onScroll(list, 0, rows, rows);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The last page a paged screen has asked for. */
	private static int pageAsked(Activity screen) {
		// Reads the screen's private page counter.
		return ReflectionHelpers.<Integer>getField(screen, "page");
	}

	/**
	 * 16 check-ins on the first on-air programme. With 15 per page, the history needs a second
	 * page for the 16th.
	 */
	private void checkInSixteenTimes() throws Exception {
		Program onAir = app.getBuloAPI().getRecentPrograms(1, 15, 0).get(0);
		for (int i = 0; i < 16; i++)
			app.getBuloAPI().checkinProgram(onAir.getProgramId(), onAir.getChannel().getChannelId(), "好球" + i, null);
	}

	@Test
	public void aNextPageThatFailsIsAskedAgain() throws Exception {
		checkInSixteenTimes();
		Activity history = Host.launch(ShowCheckinHistoryActivity.class, open(ShowCheckinHistoryActivity.class));
		Activity now = Host.launch(CurrentProgramActivity.class, open(CurrentProgramActivity.class));
		Activity hot = Host.launch(HotprogramActivity.class, open(HotprogramActivity.class));
		ListView checkins = (ListView) history.findViewById(R.id.checkinlist);
		ListView hots = (ListView) hot.findViewById(R.id.hotprogramlist);
		// The first page holds 15 check-ins, plus a header and a footer.
		assertEquals(15 + 2, checkins.getAdapter().getCount()); // with header and footer

		// Every next-page request made before the restore fails.
		System.setProperty("http.proxyPort", "1");
		scrollToEnd(checkins);
		scrollToEnd((ListView) now.findViewById(R.id.currentprogramlist));
		scrollToEnd(hots);
		Host.settle();
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// After a failed page, each footer hides its progress indicator.
		assertEquals(View.GONE, footer(checkins).findViewById(R.id.listLoadingProcess).getVisibility());
		assertEquals(View.GONE, footer(hots).findViewById(R.id.listLoadingProcess).getVisibility());
		// The page counters stay at 1, so the next scroll asks again for the page that failed.
		assertEquals(1, pageAsked(now));
		assertEquals(1, pageAsked(hot));
		scrollToEnd(checkins);
		Host.settle();
		// The retried page adds the one remaining check-in: 16 rows plus header and footer.
		assertEquals(16 + 2, checkins.getAdapter().getCount());
	}

	@Test
	public void aRefreshStartsAgainFromTheFirstPage() throws Exception {
		checkInSixteenTimes();
		Activity history = Host.launch(ShowCheckinHistoryActivity.class, open(ShowCheckinHistoryActivity.class));
		ListView checkins = (ListView) history.findViewById(R.id.checkinlist);
		// With the network down, the refresh gets nothing back.
		System.setProperty("http.proxyPort", "1");
		history.findViewById(R.id.refreshbutton).performClick();
		Host.settle();
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		ReflectionHelpers.callInstanceMethod(checkins, "layoutChildren"); // the list lays out its rows again
		// A failed refresh leaves only the header and the footer, with no stale rows.
		assertEquals(0 + 2, checkins.getAdapter().getCount());
		history.findViewById(R.id.refreshbutton).performClick();
		Host.settle();
		// A second-page load is still pending when refresh is tapped.
		scrollToEnd(checkins); // the next page is still loading when refresh is tapped
		history.findViewById(R.id.refreshbutton).performClick();
		Host.settle();
		// Only the first page's 15 rows remain. The 16th from the interrupted next page is not
		// appended.
		assertEquals(15 + 2, checkins.getAdapter().getCount());

		Activity now = Host.launch(CurrentProgramActivity.class, open(CurrentProgramActivity.class));
		now.findViewById(R.id.refreshbutton).performClick();
		now.findViewById(R.id.refreshbutton).performClick(); // while the first is still loading
		Host.settle();
		// Two overlapping refreshes still give one row a channel plus the footer, not doubled
		// rows.
		assertEquals(9 + 1, ((ListView) now.findViewById(R.id.currentprogramlist)).getAdapter().getCount());

		Host.launch(EpgInfoActivity.class, open(EpgInfoActivity.class)); // keeps "my favourite" and "on now" first
		Activity old = Host.launch(EpgInfoActivity.class, open(EpgInfoActivity.class));
		// The footer's "more" text asks for page 2.
		footer((ListView) old.findViewById(R.id.programlist)).findViewById(R.id.moreTextView).performClick();
		Host.settle();
		assertEquals(2, pageAsked(old));
		old.findViewById(R.id.refreshbutton).performClick();
		Host.settle();
		// A refresh resets the counter to the first page.
		assertEquals(1, pageAsked(old));
	}

	/** Checks in from a search result (its next airing) or from CCTV-5's programme on air. */
	private Activity checkIn(String search, String text) {
		Activity list;
		View button;
		if (search != null) {
			// An ACTION_SEARCH intent with the query extra, as the platform's search would deliver
			// it.
			Intent intent = new Intent(Intent.ACTION_SEARCH, null, app, SearchActivity.class)
					.putExtra(android.app.SearchManager.QUERY, search);
			list = Host.launch(SearchActivity.class, intent);
			button = row((ListView) list.findViewById(R.id.searchprogramlist), R.id.program_name, search)
					.findViewById(R.id.program_checkin);
		} else {
			list = Host.launch(CurrentProgramActivity.class, open(CurrentProgramActivity.class));
			button = sportsRow(list).findViewById(R.id.program_checkin);
		}
		button.performClick();
		// The check-in screen is the one the button started.
		Activity add = Host.follow(list);
		((EditText) add.findViewById(R.id.inputEdit)).setText(text);
		return add;
	}

	@Test
	public void checkInWithTextOpensTheTribeOrTheProgramme() {
		Activity add = checkIn("家有儿女", "");
		EditText text = (EditText) add.findViewById(R.id.inputEdit);
		View send = add.findViewById(R.id.customright);
		// An empty text is refused with a toast.
		send.performClick();
		assertEquals(add.getString(R.string.cannotnull), ShadowToast.getTextOfLatestToast());
		char[] tooLong = new char[141];
		Arrays.fill(tooLong, '好');
		text.setText(new String(tooLong));
		// The counter shows the characters left, so 141 characters gives -1, one over the limit.
		assertEquals("-1", ((TextView) add.findViewById(R.id.cleartext)).getText().toString());
		send.performClick();
		assertEquals(add.getString(R.string.outoflength), ShadowToast.getTextOfLatestToast());
		// An over-long text is refused, and the screen stays open.
		assertFalse(add.isFinishing());

		text.setText("");
		add.findViewById(R.id.fastinputbutton).performClick();
		ListView phrases = (ListView) add.findViewById(R.id.fastinputlistview);
		assertEquals(View.VISIBLE, phrases.getVisibility());
		// Picking quick phrase 1 fills the edit field with entry 1 of checkinarray.
		phrases.performItemClick(null, 1, 0);
		assertEquals(add.getResources().getStringArray(R.array.checkinarray)[1], text.getText().toString());
		send.performClick();
		Host.settle();
		assertEquals(add.getString(R.string.checkinsuccess), ShadowToast.getTextOfLatestToast());
		// The search result belongs to tribe 1, so a successful check-in opens the tribe and
		// closes this screen.
		assertEquals(1, nextStarted(BuluoActivity.class).getIntExtra(Util.BULUOID, 0));
		assertTrue(add.isFinishing());

		Activity plain = checkIn(null, "好球");
		// The check-in screen was given the CCTV-5 programme in its intent.
		Program program = plain.getIntent().getParcelableExtra(Util.PROGRAM);
		plain.findViewById(R.id.customright).performClick();
		Host.settle();
		// Having no tribe, that programme's check-in opens its page, carrying the same programme
		// id.
		assertEquals(program.getProgramId(),
				((Program) nextStarted(ProgramActivity.class).getParcelableExtra(Util.PROGRAM)).getProgramId());
	}

	@Test
	public void checkInHistoryListsCheckInsAndOpensTheProgramme() throws Exception {
		Activity add = checkIn(null, "好球");
		Program program = add.getIntent().getParcelableExtra(Util.PROGRAM);
		String name = program.getProgramName();
		add.findViewById(R.id.customright).performClick();
		Host.settle();
		// Drops the page opened after sending, so the follow below sees the history's click.
		shadowOf(app).clearNextStartedActivities();
		// A second check-in on the same programme is made through the API, with no UI involved.
		app.getBuloAPI().checkinProgram(program.getProgramId(), program.getChannel().getChannelId(), "再来", null);

		Activity history = Host.launch(ShowCheckinHistoryActivity.class, open(ShowCheckinHistoryActivity.class));
		ListView list = (ListView) history.findViewById(R.id.checkinlist);
		// Both check-ins are listed under the programme's name.
		assertEquals(Arrays.asList(name, name), texts(list, R.id.checkin_program_name));
		click(list, row(list, R.id.checkin_program_name, name));
		Activity page = Host.follow(history);
		assertTrue(page instanceof ProgramActivity);
		assertTrue(Host.texts(page).contains(name)); // fetched by its id
		// The two check-ins come from one user, hence a check-in count of 2 and a watch count of
		// 1.
		assertEquals("2", ((TextView) page.findViewById(R.id.program_checkinnum)).getText().toString());
		assertEquals("1", ((TextView) page.findViewById(R.id.program_watch)).getText().toString()); // one watcher
	}

	private void fire() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Fails if nothing was scheduled. It fires only the next alarm.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		alarms.fireAlarm(alarm);
		Host.settle();
	}

	@Test
	public void aReminderFiresTheAlertAndItsBroadcastReachesTheReceiver() {
		Bundle data = new Bundle();
		data.putString(Util.PROGRAM, "足球之夜");
		// 600000 ms is 10 minutes, matching "10分钟" in the alert text below.
		AlarmControl.addAlarmFromNow(app, AlarmControl.CATEGORY_ACTIVITY, "CCTV-5 体育", data, 600000, false);
		fire();
		Intent alert = nextStarted(AlarmAlert.class);
		Robolectric.buildActivity(AlarmAlert.class, alert).setup();
		assertEquals("足球之夜还有10分钟就要播放了!!!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The wake lock's flags are private, so they are read by reflection.
		int wakeLock = ReflectionHelpers.getField(ShadowPowerManager.getLatestWakeLock(), "mFlags");
		assertTrue((wakeLock & PowerManager.ACQUIRE_CAUSES_WAKEUP) != 0); // it turns the screen on

		// With the broadcast category, the alarm's receiver shows a toast and also starts the
		// alert screen.
		AlarmControl.addAlarmFromNow(app, AlarmControl.CATEGORY_BROARDCAST, AlarmControl.CATEGORY_ACTIVITY, data, 1000, false);
		fire();
		assertEquals("闹钟响了", ShadowToast.getTextOfLatestToast());
		nextStarted(AlarmAlert.class);
	}

	@Test
	public void searchFindsProgrammesAndUsersAndKeepsTheQueries() throws Exception {
		Activity home = Host.launch(SearchHomeActivity.class, open(SearchHomeActivity.class));
		// With no keyword, submit starts nothing.
		home.findViewById(R.id.search_submit).performClick(); // empty keyword
		assertNull(shadowOf(app).getNextStartedActivity());
		home.findViewById(R.id.search_hotpeople).performClick();
		// The hot-people button opens the followers list with the HOT flag set to 1.
		assertEquals(1, nextStarted(ShowFollowersActivity.class).getIntExtra(Util.HOT, 0));

		((EditText) home.findViewById(R.id.search_edit)).setText("家有");
		home.findViewById(R.id.search_submit).performClick();
		Activity results = Host.follow(home);
		ListView programmes = (ListView) results.findViewById(R.id.searchprogramlist);
		assertEquals(Arrays.asList("家有儿女"), texts(programmes, R.id.program_name));

		((EditText) results.findViewById(R.id.search_edit)).setText("丽丽");
		// The radio button switches the search to users before submitting.
		results.findViewById(R.id.searchUserRadio).performClick();
		results.findViewById(R.id.search_submit).performClick();
		Host.settle();
		ListView users = (ListView) results.findViewById(R.id.searchuserlist);
		assertEquals(View.VISIBLE, users.getVisibility());
		assertEquals(Arrays.asList("丽丽"), texts(users, R.id.itemtName));

		((EditText) results.findViewById(R.id.search_edit)).setText("没有这个人");
		results.findViewById(R.id.search_submit).performClick();
		Host.settle();
		// A user search with no match shows the empty-people message.
		assertEquals(results.getString(R.string.search_no_result_people),
				((TextView) results.findViewById(R.id.search_result_empty_text)).getText().toString());

		Uri saved = Uri.parse("content://com.welrozo.provider.SuggestionProvider/suggestions");
		List<String> queries = new ArrayList<String>();
		// Queries are saved in the suggestions provider after the searches return. The test polls
		// up to 100 times 20 ms until three are stored.
		for (int i = 0; i < 100 && queries.size() < 3; i++) {
			Thread.sleep(20);
			queries.clear();
			Cursor c = app.getContentResolver().query(saved, new String[] { "query" }, null, null, null);
			while (c.moveToNext()) queries.add(c.getString(0));
			c.close();
		}
		assertTrue(queries.containsAll(Arrays.asList("家有", "丽丽", "没有这个人")));
		// The later searches ran inside the same results screen rather than starting new ones.
		assertTrue(results instanceof SearchActivity);
	}
}
