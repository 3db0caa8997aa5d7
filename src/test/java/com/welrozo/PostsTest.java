/*
 * Robolectric tests of posting, reading, following and private messaging with seed accounts,
 * against a Backend started for each test, with native graphics and an 800dp-tall screen. Accounts
 * change by logging on again through LogonActivity, so direct api() calls and later screens act as
 * whoever logged on last. Screens chain through small helpers: compose opens PostMessageActivity
 * with a POSTTYPE, type fills a field and returns the activity, send clicks customright, and click
 * returns what Host.follow gives after the click. Lists are read by binding rows straight from
 * their adapters. scroll and offline drive paged loads, failed loads and retries.
 */
package com.welrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import backend.Backend;
import host.Host;

import com.welrozo.activity.*;
import com.welrozo.app.BuloApplication;
import com.welrozo.bean.Topic;
import com.welrozo.bean.UserInfo;
import com.welrozo.http.IBuloAPI;
import com.welrozo.util.Util;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp")
public class PostsTest {
	/**
	 * Started before each test and stopped after it; offline restores http.proxyPort to its port.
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

	/** Logs on through the logon screen with a seed account (name@app.example / name-pass). */
	private static void logon(String name) {
		// Built directly with Robolectric; click settles, so the logon is complete when this
		// returns.
		Activity logon = Robolectric.buildActivity(LogonActivity.class, new Intent()).setup().get();
		type(logon, R.id.username_edit, name + "@app.example");
		type(logon, R.id.password_edit, name + "-pass");
		click(logon, R.id.logon_button);
	}

	private static IBuloAPI api() {
		return ((BuloApplication) RuntimeEnvironment.getApplication()).getBuloAPI();
	}

	private static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
		return Host.follow(a);
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static View row(ListView list, int position) {
		// Binds a new view for the position, not the on-screen child, so rows outside the visible
		// area can be read as well.
		return list.getAdapter().getView(position, null, list);
	}

	private static Activity clickRow(Activity a, ListView list, int position) {
		list.performItemClick(row(list, position), position, 0);
		Host.settle();
		return Host.follow(a);
	}

	/** Long-presses a row and picks the first entry of the menu it opens. */
	private static void deleteRow(ListView list, int position) {
		// The long-click listener is called directly; settle lets the delete request finish before
		// the list is read.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.settle();
	}

	private static Activity type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String screen(Activity a) {
		// Texts are joined with "|", so a check like "a|b" means the two texts come one after the
		// other in Host.texts order.
		return String.join("|", Host.texts(a));
	}

	private static Activity compose(Intent intent, int postType) {
		return Host.launch(PostMessageActivity.class, intent.putExtra(Util.POSTTYPE, postType));
	}

	private static Activity send(Activity post) {
		click(post, R.id.customright);
		return post;
	}

	private static Intent ofUser(int id) {
		// A UserInfo with only its id set, which is all the screens opened with it are given.
		UserInfo user = new UserInfo();
		user.setUserId(id);
		return new Intent().putExtra(Util.User, user);
	}

	private static Activity myPosts(int me) {
		// IsMyself true opens the activity list for the given id as the user's own posts.
		return Host.launch(ActivitysActivity.class, new Intent().putExtra(Util.UserID, me).putExtra("IsMyself", true));
	}

	@Test
	public void mentionReplyFollowAndMessageReachTheAuthor() {
		logon("lili");
		// The mention in the text is what lists the post among the mentioned account's @ notices,
		// read after the next logon.
		send(type(compose(new Intent(), PostMsgType.PostMySelf.getType()), R.id.inputEdit, "今晚一起看 @大卫"));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		logon("dawei");
		Activity atme = Host.launch(ShowAtmeActivity.class, new Intent());
		Activity message = clickRow(atme, (ListView) atme.findViewById(R.id.activitylist), 0);
		assertTrue(screen(message).contains("今晚一起看 @大卫"));
		// Replying from the message screen opens a compose screen that finishes once sent.
		Activity reply = type(click(message, R.id.customleft), R.id.inputEdit, "好啊");
		assertTrue(send(reply).isFinishing());
		Activity user = click(message, R.id.userSelection);
		assertEquals("丽丽", text(user, R.id.usrname));
		click(user, R.id.focususrbtn);
		Activity sms = type(click(user, R.id.user_nav_message), R.id.sms_post_edit, "你好丽丽");
		click(sms, R.id.sms_send);

		logon("lili");
		// The original author then sees the reply, the new fan and the private message.
		Activity comments = Host.launch(ShowCommentsActivity.class, new Intent());
		assertTrue(screen(comments).contains("好啊|@丽丽 : 今晚一起看 @大卫"));
		assertTrue(screen(Host.launch(ShowFansActivity.class, new Intent())).contains("大卫"));
		Activity feeds = Host.launch(ActivitysActivity.class, new Intent().putExtra(Util.FromMain, true));
		feeds = click(feeds, R.id.message_tab);
		assertTrue(screen(feeds).contains("大卫|你好丽丽"));
	}

	@Test
	public void postsOfEveryKindGoWhereTheirScreenSays() throws Exception {
		logon("xiaoming");
		// in a tribe, with a star's name from the @ list and a quick phrase
		Activity post = compose(new Intent().putExtra(Util.BULUOID, 1), PostMsgType.PostInGroup.getType());
		// Row 1 of the @ list and phrase 0 together must make the text asserted below.
		click(post, R.id.atbutton);
		AlertDialog at = ShadowAlertDialog.getLatestAlertDialog();
		ListView stars = (ListView) at.findViewById(R.id.atuserlist);
		stars.performItemClick(row(stars, 1), 1, 1);
		click(post, R.id.fastinputbutton);
		ListView phrases = (ListView) post.findViewById(R.id.fastinputlistview);
		assertEquals(View.VISIBLE, phrases.getVisibility());
		phrases.performItemClick(row(phrases, 0), 0, 0);
		assertEquals("@张一山 大家好！", text(post, R.id.inputEdit));
		send(post);
		// in a topic
		Topic topic = new Topic();
		topic.setId(2);
		topic.setGroupid(2);
		send(type(compose(new Intent().putExtra(Util.TOPIC, topic), PostMsgType.PostInTopic.getType()),
				R.id.inputEdit, "嘉宾来了"));
		// on a vote
		send(type(compose(new Intent().putExtra("voteid", 1).putExtra(Util.BULUOID, 1), PostMsgType.PostInVote.getType()),
				R.id.inputEdit, "投给刘星"));
		// a picture from a file, in a tribe
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
		// try-with-resources closes the stream, so the PNG is complete before the compose screen
		// reads the file.
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		send(type(compose(new Intent().putExtra(Util.IMAGELOCAL, file.getPath()).putExtra(Util.BULUOID, 1),
				PostMsgType.PostPic.getType()), R.id.inputEdit, "截图"));
		// a picture from a file, in no tribe or topic
		send(type(compose(new Intent().putExtra(Util.IMAGELOCAL, file.getPath()), PostMsgType.PostPic.getType()),
				R.id.inputEdit, "我的截图"));
		// a picture from the camera
		post = type(compose(new Intent(), PostMsgType.PostMySelf.getType()), R.id.inputEdit, "拍照");
		click(post, R.id.uploadbutton);
		// Item 0 of the upload dialog starts the camera; the result is handed back as an 8x8
		// bitmap under the data extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(post).getNextStartedActivity();
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		send(post);

		// All the posts above must show in the account's own list with the place each went to.
		Activity mine = myPosts(4);
		String feed = screen(mine);
		assertTrue(feed, feed.contains("在\"家有儿女\"发帖|@张一山 大家好！"));
		assertTrue(feed, feed.contains("在\"快乐大本营\"话题发帖|嘉宾来了"));
		assertTrue(feed, feed.contains("在\"家有儿女\"投票|投给刘星"));
		assertTrue(feed, feed.contains("我的截图"));
		ListView list = (ListView) mine.findViewById(R.id.activitylist);
		for (int i = 1; i <= 3; i++) // the three picture posts, newest first
			assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.activityimage).getVisibility());
		// Row 1 opens the post, and its msgimage opens ShowImageDetail.
		Activity picture = click(clickRow(mine, list, 1), R.id.msgimage);
		assertTrue(picture instanceof ShowImageDetail);
	}

	@Test
	public void readAPostWithItsRepliesAndDeleteMyOwn() {
		logon("xiaoming");
		Activity mine = myPosts(4);
		// Row 1 of the own list is a post with a reply; the source button passes the post's link
		// as the url extra.
		Activity message = clickRow(mine, (ListView) mine.findViewById(R.id.activitylist), 1);
		assertTrue(screen(message).contains("今晚的家有儿女太好笑了"));
		assertTrue(screen(message).contains("大卫|同感！"));
		Activity source = click(message, R.id.gotosinapost);
		assertEquals("http://m.weibo.com/xiaoming/1", source.getIntent().getExtras().getString("url"));
		Activity replies = click(message, R.id.replylistbtn);
		assertTrue(replies instanceof ShowRepliesActivity);
		assertTrue(screen(replies).contains("大卫|同感！"));
		// reply and also forward
		Activity reply = click(message, R.id.customleft);
		((CheckBox) reply.findViewById(R.id.ispostandtransmit)).setChecked(true);
		send(type(reply, R.id.inputEdit, "谢谢"));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// mine is assigned before the second argument is evaluated, so findViewById reads the new
		// list.
		message = clickRow(mine = myPosts(4), (ListView) mine.findViewById(R.id.activitylist), 1);
		assertTrue(screen(message).contains("谢谢"));
		// The options menu is built by hand; item 0 deletes the open post, confirmed by the toast
		// and by the text gone from the list.
		RoboMenu menu = new RoboMenu(message);
		message.onCreateOptionsMenu(menu);
		message.onOptionsItemSelected(menu.getItem(0));
		Host.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(screen(myPosts(4)).contains("谢谢"));
	}

	@Test
	public void feedsShowFriendsPostsMentionsCommentsAndConversations() throws Exception {
		logon("dawei");
		((BuloApplication) RuntimeEnvironment.getApplication()).getBuloAPI().sendMessage(4, "晚上好");
		logon("xiaoming");
		Activity home = Host.launch(IndexActivity.class, new Intent());
		Activity feeds = click(home, R.id.nativebtn_friends);
		assertTrue(feeds instanceof ActivitysActivity);
		assertTrue(screen(feeds).contains("丽丽|达人|在\"快乐大本营\"投票|我选了歌手和演员"));
		click(feeds, R.id.atwo_tab);
		assertTrue(screen(feeds).contains("期待今晚的嘉宾，@小明 一起看吗"));
		click(feeds, R.id.commentswo_tab);
		assertTrue(screen(feeds).contains("同感！"));
		click(feeds, R.id.message_tab);
		assertTrue(screen(feeds).contains("大卫|晚上好"));
		ListView list = (ListView) feeds.findViewById(R.id.activitylist);
		// Deleting row 1 of the message tab must remove its text from the screen.
		deleteRow(list, 1);
		assertFalse(screen(feeds).contains("晚上好"));

		// HOT 1 shows the hot list instead of the user's feeds.
		Activity hot = Host.launch(ActivitysActivity.class, new Intent().putExtra(Util.HOT, 1));
		assertTrue(screen(hot).contains("欢迎来到电视部落"));
	}

	/** Scrolls the list as a finger would: to the given rows, then lets go. */
	private static void scroll(ListView list, int first, int visible) {
		// The listener the activity set is read from the list's private field; onScroll reports
		// the rows given, and IDLE makes the list act on them.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScroll(list, first, visible, list.getCount());
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.settle();
	}

	@Test
	public void publicTimelinePullsNewerScrollsToOlderAndComposes() throws Exception {
		logon("xiaoming");
		for (int i = 1; i <= 12; i++)
			((BuloApplication) RuntimeEnvironment.getApplication()).getBuloAPI().addNotice(0, 0, 0, "第" + i + "帖");
		Activity pub = Host.launch(ShowPublicActivity.class, new Intent());
		ListView list = (ListView) pub.findViewById(R.id.activitylist);
		// With 12 more notices, scroll(list, 2, 15) reaches the end: 2 + 15 = 17 = count, so the
		// next page brings 17 notices; scrolling back to 0 after posting pulls the new one, giving
		// 18.
		assertEquals(15 + 2, list.getCount()); // a page, the pull header and the more footer
		scroll(list, 2, 15);
		assertEquals(17 + 2, list.getCount());
		send(type(click(pub, R.id.composebutton), R.id.inputEdit, "大家好"));
		scroll(list, 0, 5);
		assertEquals(18 + 2, list.getCount());
		assertTrue(screen(pub).contains("我|达人|发帖|大家好"));
	}

	@Test
	public void followAndUnfollowFromAProfileChangeItsCounts() {
		logon("dawei");
		Activity user = Host.launch(UserActivity.class, ofUser(5));
		// Following raises the fan count from 1 to 2 after a refresh, and unfollowing brings it
		// back to 1 with the button label back as before.
		assertEquals("1", text(user, R.id.fansnum));
		assertEquals("关注", text(user, R.id.focususrbtn));
		click(user, R.id.focususrbtn);
		assertEquals("取消关注", text(user, R.id.focususrbtn));
		click(user, R.id.user_nav_refresh);
		assertEquals("2", text(user, R.id.fansnum));
		click(user, R.id.focususrbtn);
		click(user, R.id.user_nav_refresh);
		assertEquals("关注", text(user, R.id.focususrbtn));
		assertEquals("1", text(user, R.id.fansnum));
	}

	@Test
	public void fansAndFollowsListsOpenTheirUsers() throws Exception {
		logon("xiaoming");
		BuloApplication app = (BuloApplication) RuntimeEnvironment.getApplication();
		// The check-in makes the logged-on account one of tribe 1's watchers, listed under HOT 2
		// with BULUOID 1.
		app.getBuloAPI().checkinGroup(1);
		Activity user = Host.launch(UserActivity.class, ofUser(5));
		Activity follows = click(user, R.id.focusnumBtn);
		assertTrue(screen(follows).contains("我|爱看电视剧|电视部落"));
		Activity fans = click(user, R.id.fansnumBtn);
		assertTrue(screen(fans).contains("我"));
		ListView list = (ListView) fans.findViewById(R.id.fanslist);
		// Row 1 of the fans list opens that user's profile.
		row(list, 1).performClick();
		Host.settle();
		assertEquals("小明", text(Host.follow(fans), R.id.usrname));
		Activity hot = Host.launch(ShowFollowersActivity.class, new Intent().putExtra(Util.HOT, 1));
		assertTrue(screen(hot).contains("电视部落"));
		Activity watchers = Host.launch(ShowFollowersActivity.class,
				new Intent().putExtra(Util.HOT, 2).putExtra(Util.BULUOID, 1));
		assertTrue(screen(watchers).contains("我"));
	}

	@Test
	public void privateMessagesAreSentAndDeletedOneByOne() {
		logon("dawei");
		Intent toLili = new Intent().putExtra(Util.UserID, 5).putExtra(Util.HEAD_TITLE, "丽丽");
		Activity sms = Host.launch(SMSActivity.class, toLili);
		click(type(sms, R.id.sms_post_edit, "第一条"), R.id.sms_send);
		click(type(sms, R.id.sms_post_edit, "第二条"), R.id.sms_send);
		sms = Host.launch(SMSActivity.class, toLili);
		// Both messages sent in a row show in order after a fresh launch.
		assertTrue(screen(sms).contains("第一条|第二条"));
		// Row 0 goes; a fresh launch shows the other, so the delete reached the server.
		deleteRow((ListView) sms.findViewById(R.id.lv_sms), 0);
		assertFalse(screen(sms).contains("第一条"));
		assertTrue(screen(Host.launch(SMSActivity.class, toLili)).contains("第二条"));
		// one just sent goes as well
		click(type(sms, R.id.sms_post_edit, "第三条"), R.id.sms_send);
		// After the delete the list holds the second and third, so row 1 is the one just sent.
		deleteRow((ListView) sms.findViewById(R.id.lv_sms), 1);
		assertFalse(screen(sms).contains("第三条"));
	}

	@Test
	public void emptyAndOverlongPostsAreRefusedWithAToast() {
		logon("xiaoming");
		// Nothing typed: a toast refuses it and the screen stays open.
		Activity post = send(compose(new Intent(), PostMsgType.PostMySelf.getType()));
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
		// a Chinese character counts 1, two others count 1
		type(post, R.id.inputEdit, "ab中");
		assertEquals("138", text(post, R.id.cleartext));
		send(type(post, R.id.inputEdit, "a".repeat(141)));
		assertEquals("字数超出限制", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
		assertFalse(screen(myPosts(4)).contains("aaaa"));
	}

	@Test
	public void privateMessageCounterStopsSendingPastSeventy() {
		logon("dawei");
		Activity sms = Host.launch(SMSActivity.class, new Intent().putExtra(Util.UserID, 5));
		// 70 characters leave 0 and keep send clickable; 71 make it unclickable.
		type(sms, R.id.sms_post_edit, "好".repeat(70));
		assertEquals("0", text(sms, R.id.sms_send_num));
		assertTrue(sms.findViewById(R.id.sms_send).isClickable());
		type(sms, R.id.sms_post_edit, "好".repeat(71));
		assertFalse(sms.findViewById(R.id.sms_send).isClickable());
	}

	/** Runs a step while the app's proxy points at a closed port, as if the network were down. */
	private void offline(Runnable step) {
		// finally restores the port even when the step throws.
		System.setProperty("http.proxyPort", "1");
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	@Test
	public void aFailedPullOrNextPageIsAskedAgainNextTime() throws Exception {
		logon("dawei");
		for (int i = 1; i <= 15; i++) // replies to 小明's post that mention him
			api().addNotice(0, 0, 1, "@小明 第" + i + "条");
		logon("xiaoming");
		// The public timeline: a pull and a next page fail, and the next page asked again must
		// bring the notices up to 20.
		ListView pub = list(Host.launch(ShowPublicActivity.class, new Intent()), R.id.activitylist);
		offline(() -> {
			scroll(pub, 2, 15);
			scroll(pub, 0, 5);
		});
		scroll(pub, 2, 15);
		assertEquals(20 + 2, pub.getCount());

		ListView atme = list(Host.launch(ShowAtmeActivity.class, new Intent()), R.id.activitylist);
		ListView replies = list(Host.launch(ShowRepliesActivity.class, new Intent().putExtra(Util.NoticeId, 1)),
				R.id.replynoticelist);
		Activity mine = myPosts(4);
		Activity message = clickRow(mine, list(mine, R.id.activitylist), 1);
		// The @ list, the replies list and the message's next page of replies fail together and
		// are asked again together.
		offline(() -> {
			scroll(atme, 1, 15);
			scroll(replies, 1, 15);
			click(message, R.id.refreshbutton); // the next page of replies
		});
		scroll(atme, 1, 15);
		scroll(replies, 1, 15);
		click(message, R.id.refreshbutton);
		assertEquals(16 + 1, atme.getCount());
		assertEquals(16 + 1, replies.getCount());
		assertEquals(1 + 16 + 1, list(message, R.id.replynoticelist).getCount());
	}

	@Test
	public void aRotatedScreenKeepsItsListPictureAndUser() throws Exception {
		logon("dawei");
		// the public timeline, turned while its first page is on its way
		List<Runnable> held = new ArrayList<Runnable>();
		// The first page's tasks are held, so the activity is recreated before they run; the
		// override is lifted before they are run, so later tasks are not held.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<ShowPublicActivity> pub = Robolectric.buildActivity(ShowPublicActivity.class, new Intent())
				.setup().recreate();
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable r : held)
			AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
		Host.settle();
		// The recreated screen must still show the page that arrived after the turn.
		assertEquals(5 + 2, list(pub.get(), R.id.activitylist).getCount());

		// a photo taken, then the screen turned before sending
		ActivityController<PostMessageActivity> post = Robolectric.buildActivity(PostMessageActivity.class,
				new Intent().putExtra(Util.POSTTYPE, PostMsgType.PostMySelf.getType())).setup();
		click(post.get(), R.id.uploadbutton);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(post.get()).getNextStartedActivity();
		shadowOf(post.get()).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// The photo taken before recreate must still be sent from the new instance and shown on
		// the account's post.
		send(type(post.recreate().get(), R.id.inputEdit, "转屏前拍的"));
		View sent = row(list(myPosts(6), R.id.activitylist), 1);
		assertEquals(View.VISIBLE, sent.findViewById(R.id.activityimage).getVisibility());

		// another user's profile, turned after opening their posts
		ActivityController<UserActivity> user = Robolectric.buildActivity(UserActivity.class, ofUser(5)).setup();
		Host.settle();
		click(user.get(), R.id.noticenumBtn);
		// After recreate the follow button is still shown and still works: fans go to 2.
		Activity turned = user.recreate().get();
		Host.settle();
		assertEquals(View.VISIBLE, turned.findViewById(R.id.focususrbtn).getVisibility());
		click(turned, R.id.focususrbtn);
		click(turned, R.id.user_nav_refresh);
		assertEquals("2", text(turned, R.id.fansnum));
	}

	/** Binds row to into the recycled view of row from, which showed some other picture: true if it stayed. */
	private static boolean keepsOldPicture(ListView list, int from, int to, int imageId) {
		// A new 4x4 bitmap marks the view; rebinding to another position must replace that exact
		// drawable.
		View view = row(list, from);
		ImageView image = (ImageView) view.findViewById(imageId);
		image.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		Drawable old = image.getDrawable();
		list.getAdapter().getView(to, view, list);
		return image.getDrawable() == old;
	}

	@Test
	public void recycledRowsNeverShowAnotherUsersAvatar() throws Exception {
		logon("lili");
		api().addNotice(0, 0, 1, "我也觉得");
		logon("dawei");
		api().sendMessage(4, "你好小明");
		api().sendMessage(5, "你好丽丽");
		api().sendMessage(5, "晚上见");
		// avatars stay on their way for the whole test
		System.setProperty("http.nonProxyHosts", "img.service.example");
		// With both caches empty, no avatar is at hand, so a rebind can only keep the marker or
		// replace it without a fetched picture.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		try {
			Activity pub = Host.launch(ShowPublicActivity.class, new Intent());
			assertFalse(keepsOldPicture(list(pub, R.id.activitylist), 1, 2, R.id.userheadImage));
			Activity fans = Host.launch(ShowFansActivity.class, new Intent().putExtra(Util.UserID, 4));
			assertFalse(keepsOldPicture(list(fans, R.id.fanslist), 1, 2, R.id.itemImage));
			Activity sms = Host.launch(SMSActivity.class, new Intent().putExtra(Util.UserID, 5));
			assertFalse(keepsOldPicture(list(sms, R.id.lv_sms), 0, 1, R.id.sms_UserHead02));
			Activity replies = Host.launch(ShowRepliesActivity.class, new Intent().putExtra(Util.NoticeId, 1));
			assertFalse(keepsOldPicture(list(replies, R.id.replynoticelist), 0, 1, R.id.userheadImage));
			Activity feeds = click(Host.launch(ActivitysActivity.class, new Intent().putExtra(Util.FromMain, true)),
					R.id.message_tab);
			assertFalse(keepsOldPicture(list(feeds, R.id.activitylist), 1, 2, R.id.userheadImage));
		} finally {
			// Cleared in finally, so the setting does not outlast a failing check.
			System.clearProperty("http.nonProxyHosts");
		}
	}
}
