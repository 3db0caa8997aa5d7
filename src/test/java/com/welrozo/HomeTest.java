/*
 * Robolectric tests of the home screens: the guest home reached from the launcher, and the home of
 * a user who has logged on. Each test starts a fresh Backend and resets the static Util state the
 * app reads. It then drives the screens through Host and compares what the lists show with what
 * api() fetches from the same server, so expectations follow the seed data rather than fixed
 * strings. The helpers find the ViewPager page on screen, collect the Program items and rows of a
 * ListView, and answer dialogs. loggedOnHome must run before any step that needs a logon, because
 * the second launch of StartupActivity depends on it.
 */
package com.welrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import host.Host;

import com.welrozo.activity.ActivitysActivity;
import com.welrozo.activity.AddCheckInActivity;
import com.welrozo.activity.BuluoActivity;
import com.welrozo.activity.EpgInfoTypesActivity;
import com.welrozo.activity.IndexActivity;
import com.welrozo.activity.JustLookIndexActivity;
import com.welrozo.activity.LogonActivity;
import com.welrozo.activity.MoreActivity;
import com.welrozo.activity.PostMessageActivity;
import com.welrozo.activity.ProgramActivity;
import com.welrozo.activity.SearchHomeActivity;
import com.welrozo.activity.StartupActivity;
import com.welrozo.activity.TimeLineActivity;
import com.welrozo.adapter.HomepageObjectAdapter;
import com.welrozo.adapter.IndexObjectAdapter;
import com.welrozo.adapter.ProgramitemAdapter;
import com.welrozo.adapter.ProgramsAdapter;
import com.welrozo.app.BuloApplication;
import com.welrozo.bean.Bulletin;
import com.welrozo.bean.Category;
import com.welrozo.bean.HomepageObject;
import com.welrozo.bean.Program;
import com.welrozo.http.BuloAPIImpl;
import com.welrozo.util.Util;
import com.welrozo.widget.TitleProvider;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Started before each test and stopped after it; its port is also what http.proxyPort is set
	 * back to after a step points the proxy at a closed port.
	 */
	private Backend server;

	@Before
	public void startServer() {
		// Both Util members are static and outlive a test, so without this one test's logon or
		// activity list would leak into the next.
		Util.isJustLookUser = false;
		Util.listofActivity.clear();
		server = Backend.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The app's own client, so expected values come through the same client and server the screens
	 * use.
	 */
	private static BuloAPIImpl api() {
		return ((BuloApplication) RuntimeEnvironment.getApplication()).getBuloAPI();
	}

	private static Activity guestHome() {
		// With no saved logon, this launcher start must end on the guest home, which the assert
		// checks.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity home = Host.launch(StartupActivity.class, launcher);
		assertEquals(JustLookIndexActivity.class, home.getClass());
		return home;
	}

	/** Logs on through the logon screen, then starts the app again with the saved logon. */
	private static Activity loggedOnHome() {
		Activity logon = Host.launch(LogonActivity.class, new Intent());
		((EditText) logon.findViewById(R.id.username_edit)).setText("dawei@app.example");
		((EditText) logon.findViewById(R.id.password_edit)).setText("dawei-pass");
		logon.findViewById(R.id.logon_button).performClick();
		// The logon request has to finish before the next launch, or StartupActivity would not
		// route to IndexActivity and the assert below would fail.
		Host.settle();
		Host.follow(logon);
		Activity home = Host.launch(StartupActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(IndexActivity.class, home.getClass());
		return home;
	}

	private static ViewPager pager(Activity home) {
		// The pager is the first child of myViewPagerLayout.
		return (ViewPager) ((ViewGroup) home.findViewById(R.id.myViewPagerLayout)).getChildAt(0);
	}

	/** The current page: the pager lays its pages side by side, one page width apart. */
	private static ListView shownList(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Example: with width 480 and margin 0, current item 3 is the child whose left edge is
			// 3 * 480 = 1440; off-screen pages kept by the pager fail this test and are skipped.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) {
				return (ListView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page on screen");
	}

	private static void showPage(ViewPager pager, int page) {
		// No smooth scroll, so the page changes at once, and settle lets that page's list load
		// before it is read.
		pager.setCurrentItem(page, false);
		Host.settle();
	}

	private static List<String> names(List<Program> programs) {
		List<String> out = new ArrayList<String>();
		for (Program p : programs) {
			out.add(p.getProgramName());
		}
		return out;
	}

	private static List<Program> listed(ListView list) {
		List<Program> out = new ArrayList<Program>();
		// Items that are not Program instances are skipped, so only programmes are compared.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Program) {
				out.add((Program) list.getItemAtPosition(i));
			}
		}
		return out;
	}

	/** The rows on screen, each with the programme it shows. */
	private static List<View> rows(ListView list) {
		List<View> out = new ArrayList<View>();
		// Only the rows now laid out are children; getPositionForView maps each back to its
		// adapter position.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getItemAtPosition(list.getPositionForView(list.getChildAt(i))) instanceof Program) {
				out.add(list.getChildAt(i));
			}
		}
		return out;
	}

	private static Program programOf(ListView list, View row) {
		return (Program) list.getItemAtPosition(list.getPositionForView(row));
	}

	/** Shows the first category page that has programmes on air (news is on air all day). */
	private static ListView pageWithProgrammes(ViewPager pager) throws Exception {
		List<Category> categories = api().getCategorys();
		for (int page = 1; page <= categories.size(); page++) {
			if (!api().getRecentPrograms(1, 20, categories.get(page - 1).getCategoryId()).isEmpty()) {
				showPage(pager, page);
				return shownList(pager);
			}
		}
		throw new AssertionError("nothing on air");
	}

	/** Scrolls a list to its last row and lets it come to rest there. */
	private static void scrollToEnd(ListView list) {
		// The listener is called directly with first 0 and visible equal to the whole count, e.g.
		// onScroll(list, 0, 20, 20) for 20 items, so the last row counts as shown; the IDLE state
		// is what makes the list act on that position.
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		listener.onScroll(list, 0, list.getCount(), list.getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.settle();
	}

	/** Whether an image view shows the picture its layout starts with, and no poster. */
	private static boolean showsDefaultPicture(View image) {
		// A fetched poster is not created from default_image, so this is true only while the
		// layout's own picture remains.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId() == R.drawable.default_image;
	}

	private static String nextStarted() {
		// Returns null when nothing has started since the last call; each call takes the intent
		// off Robolectric's queue, so later calls see only later starts.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Answers the latest dialog's "log on" button, which must lead to the logon screen. */
	private static void logOnAnswerLeadsToLogon(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		// The positive button is the logon answer; after it settles, LogonActivity must be the
		// next screen started.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals(LogonActivity.class.getName(), nextStarted());
	}

	@Test
	public void guestHomeShowsTheServersCategoriesAndWhatIsOnAirOpeningOnPage1() throws Exception {
		Activity home = guestHome();
		// The guest home hides the navigation bar; the logged-on home shows it.
		assertEquals(View.GONE, home.findViewById(R.id.navigatebar).getVisibility());
		ViewPager pager = pager(home);
		List<Category> categories = api().getCategorys();
		TitleProvider titles = (TitleProvider) pager.getAdapter();
		// One page per server category plus page 0, whose title is the fixed text below.
		assertEquals(categories.size() + 1, pager.getAdapter().getCount());
		assertEquals("所有节目", titles.getTitle(0));
		for (int i = 0; i < categories.size(); i++) {
			assertEquals(categories.get(i).getCategoryName(), titles.getTitle(i + 1));
		}
		// The home opens on page 1, the first category, and page 3 shows the third category.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(names(api().getRecentPrograms(1, 20, categories.get(0).getCategoryId())),
				names(listed(shownList(pager))));
		showPage(pager, 3);
		assertEquals(names(api().getRecentPrograms(1, 20, categories.get(2).getCategoryId())),
				names(listed(shownList(pager))));

		ListView list = pageWithProgrammes(pager);
		View row = rows(list).get(0);
		// The row's name view must show the name of the programme bound at its position.
		assertEquals(programOf(list, row).getProgramName(),
				((TextView) row.findViewById(R.id.index_object_name)).getText().toString());
	}

	@Test
	public void guestTapOnAProgrammeOrTheBulletinAsksToLogOn() throws Exception {
		Activity home = guestHome();
		ListView list = pageWithProgrammes(pager(home));
		// A guest tap on a row asks to log on instead of opening the programme; the same holds for
		// the bulletin image, and the bar stays shown after both.
		rows(list).get(0).performClick();
		logOnAnswerLeadsToLogon("亲,您还没有登录哦");

		assertEquals(View.VISIBLE, home.findViewById(R.id.adbar).getVisibility());
		home.findViewById(R.id.adbuluo).performClick();
		logOnAnswerLeadsToLogon("亲,您还没有登录哦");
		assertEquals(View.VISIBLE, home.findViewById(R.id.adbar).getVisibility());
	}

	@Test
	public void backOnTheHomeShowsTheExitDialog() {
		Activity home = guestHome();
		// Back on the home shows the quit dialog and must not finish the activity by itself.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(home.getString(R.string.quitmsg), shadowOf(dialog).getMessage().toString());
		assertFalse(home.isFinishing());
	}

	@Test
	public void loggedOnStartEndsOnTheHomeWithTheNavBarAndRowsOpenTheirProgramme() throws Exception {
		Activity home = loggedOnHome();
		assertEquals(View.VISIBLE, home.findViewById(R.id.navigatebar).getVisibility());
		ListView list = pageWithProgrammes(pager(home));
		for (View row : rows(list)) {
			Program program = programOf(list, row);
			row.performClick();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// A programme with group id 0 opens ProgramActivity carrying the Program; any other
			// opens BuluoActivity with the group id as BULUOID.
			if (program.getGroupid() == 0) {
				assertEquals(ProgramActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(program.getProgramName(),
						((Program) next.getParcelableExtra(Util.PROGRAM)).getProgramName());
			} else {
				assertEquals(BuluoActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(program.getGroupid(), next.getIntExtra(Util.BULUOID, 0));
			}
		}
		// The check-in button inside the row starts AddCheckInActivity on its own, without the
		// row's click.
		rows(list).get(0).findViewById(R.id.program_checkin).performClick();
		assertEquals(AddCheckInActivity.class.getName(), nextStarted());

		assertEquals(View.VISIBLE, home.findViewById(R.id.composebutton).getVisibility());
		home.findViewById(R.id.composebutton).performClick();
		Activity post = Host.follow(home);
		assertEquals(PostMessageActivity.class, post.getClass());
		((EditText) post.findViewById(R.id.inputEdit)).setText("在首页发帖");
		post.findViewById(R.id.customright).performClick();
		Host.settle();
		// The newest public notice on the server, page 1 of size 1, must be the text just posted
		// from the home.
		assertEquals("在首页发帖", api().getNoticesPublic(1, 1, null).get(0).getComments());
	}

	@Test
	public void followUsDialogAfterATencentLogonFollowsTheOfficialAccount() throws Exception {
		loggedOnHome();
		// The count before the dialog; answering it must raise the count by exactly one.
		int following = api().getUserInfo(0).getFollowers_count();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)
				.putExtra("showfollowus", true).putExtra(Util.OPT_LOGON_THIRD, Util.LOGIN_QQ);
		Host.launch(IndexActivity.class, intent);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals(following + 1, api().getUserInfo(0).getFollowers_count());
	}

	@Test
	public void timelineRowOpensTheHoursProgrammesWithPreviousAndNextHour() throws Exception {
		Activity home = loggedOnHome();
		ViewPager pager = pager(home);
		showPage(pager, 0);
		ListView hours = shownList(pager);
		// Position 5 is the hour 05:00: the title reads 05:00 and the list matches
		// getRecentHourPrograms for hour 5; left goes to 4, and right twice from 4 goes to 6.
		hours.performItemClick(hours.getChildAt(0), 5, 0);
		Activity timeline = Host.follow(home);
		assertEquals(TimeLineActivity.class, timeline.getClass());
		TextView title = (TextView) timeline.findViewById(R.id.head_title_text);
		ListView list = (ListView) ((ViewGroup) timeline.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("05:00节目", title.getText().toString());
		assertEquals(names(api().getRecentHourPrograms(1, 20, 5)), names(listed(list)));

		timeline.findViewById(R.id.customleft).performClick();
		Host.settle();
		assertEquals("04:00节目", title.getText().toString());
		assertEquals(names(api().getRecentHourPrograms(1, 20, 4)), names(listed(list)));
		timeline.findViewById(R.id.customright).performClick();
		Host.settle();
		timeline.findViewById(R.id.customright).performClick();
		Host.settle();
		assertEquals("06:00节目", title.getText().toString());
		assertEquals(names(api().getRecentHourPrograms(1, 20, 6)), names(listed(list)));

		// at its end the list asks for the hour's next page, which is empty here
		final boolean[] asked = { false };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				asked[0] = true;
			}
		});
		scrollToEnd(list);
		assertTrue(asked[0]);

		// every hour has a tribe's programme (the interactive channel's show fills two thirds of it)
		for (View row : rows(list)) {
			if (programOf(list, row).getGroupid() != 0) {
				row.performClick();
				assertEquals(BuluoActivity.class.getName(), nextStarted());
				return;
			}
		}
		throw new AssertionError("no tribe's programme in the hour");
	}

	@Test
	public void bulletinBarShowsTheFirstBulletinAndCloseHidesItForGood() throws Exception {
		Activity home = guestHome();
		Bulletin first = api().getBulletins(0, 1).get(0);
		View bar = home.findViewById(R.id.adbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(((ImageView) home.findViewById(R.id.adbuluo)).getDrawable() instanceof BitmapDrawable);
		// Closing hides the bar and stores the shown bulletin's id under bulletinId; a new guest
		// home reads that and keeps the bar hidden.
		home.findViewById(R.id.closeadbar).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(first.getBulletionId(),
				((BuloApplication) home.getApplication()).getPreferences().getInt("bulletinId", 0));

		Activity again = Host.launch(JustLookIndexActivity.class, new Intent());
		assertEquals(View.GONE, again.findViewById(R.id.adbar).getVisibility());
	}

	@Test
	public void loggedOnBulletinTapOpensItsTribe() throws Exception {
		Activity home = loggedOnHome();
		Bulletin first = api().getBulletins(0, 1).get(0);
		// The seed's first bulletin must have btype 4; for it a tap opens BuluoActivity with the
		// bulletin's bid and hides the bar.
		assertEquals(4, first.getBtype());
		home.findViewById(R.id.adbuluo).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BuluoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(first.getBid(), next.getIntExtra(Util.BULUOID, 0));
		assertEquals(View.GONE, home.findViewById(R.id.adbar).getVisibility());
	}

	@Test
	public void navBarShowsItsOwnTabSelectedAndEachTabOpensItsScreen() {
		Activity home = loggedOnHome();
		// The home's own tab text is red and the others are not; tapping the home tab starts
		// nothing.
		assertEquals(Color.RED, ((TextView) home.findViewById(R.id.startpage_text)).getCurrentTextColor());
		assertFalse(Color.RED == ((TextView) home.findViewById(R.id.friends_text)).getCurrentTextColor());

		home.findViewById(R.id.nativebtn_home).performClick();
		assertNull(nextStarted());
		// Parallel arrays: tab i's button, its label and the screen it must open share index i.
		int[][] tabs = { { R.id.nativebtn_friends, R.id.friends_text }, { R.id.nativebtn_program, R.id.program_text },
				{ R.id.nativebtn_search, R.id.search_text }, { R.id.nativebtn_more, R.id.more_text } };
		Class<?>[] screens = { ActivitysActivity.class, EpgInfoTypesActivity.class, SearchHomeActivity.class,
				MoreActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i][0]).performClick();
			Activity screen = Host.follow(home);
			assertEquals(screens[i], screen.getClass());
			// the screen it opens shows its own tab selected
			assertEquals(Color.RED, ((TextView) screen.findViewById(tabs[i][1])).getCurrentTextColor());
		}
	}

	@Test
	public void aFailedNextPageDoesNotBlockTheNextOneOnEitherHome() throws Exception {
		// Both homes are built before the loop, the guest home first, and each gets the same
		// failing next page.
		for (Activity home : new Activity[] { guestHome(), loggedOnHome() }) {
			ListView list = pageWithProgrammes(pager(home));
			// Port 1 makes the next-page request fail; once the port is restored, the progress
			// view must be gone, so the failure ended the load.
			System.setProperty("http.proxyPort", "1");
			scrollToEnd(list);
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			assertEquals(View.GONE, home.findViewById(R.id.addprogress).getVisibility());
		}
	}

	@Test
	public void leavingTheHomeOrTheTimelineWhileTheyLoadNeitherCrashesNorKeepsThem() {
		loggedOnHome();
		// The handler is taken before the screens are built; after they are destroyed mid-load and
		// the pending work settles, it must be the same object.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class, new Intent()).setup();
		Host.settle();
		// Refresh starts a load, and the activity is then torn down while it runs;
		// TimeLineActivity is torn down the same way right after setup.
		home.get().findViewById(R.id.refreshbutton).performClick();
		home.pause().stop().destroy();
		Robolectric.buildActivity(TimeLineActivity.class,
				new Intent().putExtra("selecttime", "05:00节目").putExtra("playingtime", 5)).setup().pause().stop().destroy();
		Host.settle();
		assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void activitiesKeepTheirNoticesOnRotationAndIgnoreHeaderTaps() {
		loggedOnHome();
		ActivityController<ActivitysActivity> activities = Robolectric.buildActivity(ActivitysActivity.class,
				new Intent().putExtra(Util.FromMain, true)).setup();
		Host.settle();
		// More than two rows means notices were loaded, so keeping the count across recreate is
		// not trivially met by an empty list.
		int rows = ((ListView) activities.get().findViewById(R.id.activitylist)).getCount();
		assertTrue(rows > 2);
		activities.recreate();
		ListView list = (ListView) activities.get().findViewById(R.id.activitylist);
		assertEquals(rows, list.getCount());
		// Position 0 is tapped on the first tab and again after switching to the message tab;
		// neither may start a screen.
		list.performItemClick(null, 0, 0);
		activities.get().findViewById(R.id.message_tab).performClick();
		Host.settle();
		list.performItemClick(null, 0, 0);
		assertNull(nextStarted());
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnTitleCommentAndPoster() throws Exception {
		Activity home = guestHome();
		ListView parent = new ListView(home);
		Program untitled = null, titled = null;
		List<Program> posters = new ArrayList<Program>();
		// The last programme with an empty group title and the last with one are kept; posters
		// keeps one programme per distinct name.
		for (Program p : api().getRecentHourPrograms(1, 20, 20)) {
			if (p.getGroupTitle().length() == 0) {
				untitled = p;
			} else {
				titled = p;
			}
			if (!names(posters).contains(p.getProgramName())) {
				posters.add(p);
			}
		}
		IndexObjectAdapter movies = new IndexObjectAdapter(home, Arrays.asList(untitled, titled), parent, 14);
		// Row 1 is bound into the view made for row 0, whose title was for an empty group title,
		// and the title view must be visible again.
		View row = movies.getView(1, movies.getView(0, null, parent), parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.index_object_title).getVisibility());

		HomepageObject said = new HomepageObject();
		said.setComments("好看");
		HomepageObject blank = new HomepageObject();
		blank.setComments("");
		HomepageObjectAdapter objects = new HomepageObjectAdapter(home, Arrays.asList(said, blank), parent);
		// The blank comment is bound into the row that showed the other comment and must clear its
		// text.
		row = objects.getView(1, objects.getView(0, null, parent), parent);
		assertEquals("", ((TextView) row.findViewById(R.id.objectComment)).getText().toString());

		// each adapter's second programme has a poster not fetched yet
		ArrayAdapter<?>[] adapters = { new ProgramsAdapter(home, Arrays.asList(posters.get(0), posters.get(1)), parent),
				new ProgramitemAdapter(home, Arrays.asList(posters.get(0), posters.get(2))) };
		int[] images = { R.id.program_image, R.id.programitemposter };
		for (int i = 0; i < adapters.length; i++) {
			// Row 0's poster is fetched and shown after settle; rebinding the same view to row 1,
			// whose poster is not fetched, must bring the default picture back.
			row = adapters[i].getView(0, null, parent);
			Host.settle();
			assertFalse(showsDefaultPicture(row.findViewById(images[i])));
			row = adapters[i].getView(1, row, parent);
			assertTrue(showsDefaultPicture(row.findViewById(images[i])));
		}
	}
}
