/*
 * Shows one notice as a header above a paged list of its replies, with actions to reply, open the
 * author, images, source post and linked vote, guess, topic or group, and to delete the notice.
 * onCreate reads the Notice parcel from the intent, fills the header in either the quoted-post or
 * the plain layout, then attaches the reply adapter and loads page 1. GetRepliesTask fetches one
 * page off the main thread and appends it to noticelist, which the adapter reads. The page counter
 * is shared by refreshDate, more and the task's failure rollback. After a reply is posted, the
 * count is raised and the activity restarts itself with the updated notice.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.OriginNoticeAdapter;
import com.welrozo.bean.Notice;
import com.welrozo.bean.OriginNotice;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.service.ActionType;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ShowMessageActivity extends BaseActivity implements View.OnClickListener {
	private View messageHeadview;
	private Button gotosinapost;
	private RelativeLayout repliesButton;
	private TextView replynum, repliesnum, create, comment, moreTextView,quoted;
	private ListView noticelistview;
	private ImageView noticeImage;
	private Notice notice;
	private OriginNoticeAdapter noticeadapter;
	/**
	 * Backing list handed to OriginNoticeAdapter; it is only changed on the main thread
	 * (refreshDate, onPostExecute), each change followed by notifyDataSetChanged.
	 */
	private List<OriginNotice> noticelist = new ArrayList<OriginNotice>();
	int noticeid;
	public static final int DELETE_POST_RESULT = 20002;
	/**
	 * 1-based page of replies last requested; refreshDate resets it, more() advances it and a
	 * failed load above page 1 steps it back.
	 */
	private int page = 1;
	private View moreView,headRefeshView;
	private ProgressBar loadingprogress,headRefeshProgress;
	private final int MENU_DELETE = 1;
	@Override
	protected void onDestroy() {
		// noticeImage points at whichever header image was set up (plain or quoted) and stays null
		// when the quoted notice has no picture, hence the check.
		if (noticeImage != null)
			noticeImage.setImageBitmap(null);
		super.onDestroy();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmessagereplies);
		noticelistview = (ListView) findViewById(R.id.replynoticelist);
		messageHeadview = getLayoutInflater().inflate(R.layout.showmessage,
				null);

		// Clicks from the header buttons come back to onClick in this class, which handles the
		// customleft and refreshbutton ids.
		setCustomLeftHandler(R.string.post_reply, this);
		setRefreshHandler(this);

		// Everything below reads this parcel, so the screen depends on the caller passing the
		// Notice under Util.Notice.
		notice = getIntent().getParcelableExtra(Util.Notice);
		if (notice != null) {
			TextView username = (TextView) messageHeadview
					.findViewById(R.id.msgUserName);
			ImageView userImage = (ImageView) messageHeadview
					.findViewById(R.id.msgUsrImage);
			username.setText(notice.getUserinfo().getUserName());
			String imageUrl = notice.getUserinfo().getUserImage();
			// loadImage may return a bitmap at once; when it returns null the request still
			// carries userImage as its target view.
			Bitmap bitmap = getThumbnailManager().loadImage(
					new ThumbnailManager.Request(Uri.parse(imageUrl), userImage));
			if (bitmap != null) {
				userImage.setImageBitmap(bitmap);
			}
			messageHeadview.findViewById(R.id.userSelection).setOnClickListener(this);
			
			
			gotosinapost=(Button) messageHeadview.findViewById(R.id.gotosinapost);
			
			// An empty source URL hides the button; otherwise the label depends on whether the
			// source string equals the Sina or QQ login constant in string form, and the button
			// keeps its layout text for any other source.
			if (notice.getSource_url().length() == 0) {
				gotosinapost.setVisibility(View.GONE);
			}
			else if(notice.getSource().equals(Util.LOGIN_SINA+"")){
				String sourUrl=notice.getSource_url();
				if (!sourUrl.contains("m.")) {
					//这条消息是从新浪微博来的但是外部链接却是以www.开头，所以我们呢变成m.开头，不改的话会打开pc页面
					String str=sourUrl.substring(0,7);
					str+="m.";
					notice.setSource_url(str+sourUrl.subSequence(7, sourUrl.length()));
				}
				gotosinapost.setText(R.string.postfromsinaweibo);
				}else if(notice.getSource().equals(Util.LOGIN_QQ+"")){
				gotosinapost.setText(R.string.postfromqqweibo);
				
			}
			gotosinapost.setOnClickListener(this);
			
			

			TextView create = (TextView) messageHeadview
					.findViewById(R.id.msgtime);
			create.setText(notice.getCreate());
			TextView comment = (TextView) messageHeadview
					.findViewById(R.id.msgcomment);
			comment.setText(notice.getComments());

			// A notice that quotes another shows the quoted block and hides its own image, source
			// and reply views; the quoted notice supplies the image and reply count instead.
			if (notice.getOriginNotice() != null) {
				messageHeadview.findViewById(R.id.quoted).setVisibility(
						View.VISIBLE);
				messageHeadview.findViewById(R.id.msgimage).setVisibility(
						View.GONE);
				messageHeadview.findViewById(R.id.msgsource).setVisibility(
						View.GONE);
				messageHeadview.findViewById(R.id.msgreply).setVisibility(
						View.GONE);

				OriginNotice quoted = notice.getOriginNotice();
				TextView quotedtext = (TextView) messageHeadview
						.findViewById(R.id.quotedcomment);
				
				String usernameinfo = quoted.getUserinfo().getUserName();
				// When the quoted user name is exactly that literal, it is left out and the text
				// is just "@" plus the comment; otherwise it is "@name: comment".
				if("来自新浪微博".equals(usernameinfo)){
					
					
					quotedtext.setText("@" + quoted.getComments());
				}else{
					
					quotedtext.setText("@" + usernameinfo
						+ ": " + quoted.getComments());
				}
				ImageView quotedImage = (ImageView) messageHeadview
						.findViewById(R.id.quotedimage);
				String quotedimageUrl = quoted.getPicture();
				if (!TextUtils.isEmpty(quotedimageUrl)) {
					Bitmap msgbitmap = getThumbnailManager().loadImage(
							new ThumbnailManager.Request(Uri
									.parse(quotedimageUrl), quotedImage));
					quotedImage.setVisibility(View.VISIBLE);
					quotedImage.setOnClickListener(this);
					if (msgbitmap != null) {
						quotedImage.setImageBitmap(msgbitmap);
					}
					// Keeping the quoted image here lets onDestroy clear it the same way as the
					// plain-layout image.
					noticeImage=quotedImage;
				} else {
					quotedImage.setVisibility(View.GONE);
				}

				

				// hide all view of message
				View activityFrom = messageHeadview
						.findViewById(R.id.quoted_activityFrom);
				
				TextView from1 = (TextView) messageHeadview
						.findViewById(R.id.quoted_from1);
				TextView from2 = (TextView) messageHeadview
						.findViewById(R.id.quoted_from2);
				// These views start hidden; initNoticeFromView shows them only when the notice has
				// a vote, guess, topic or group link.
				activityFrom.setVisibility(View.GONE);
				from1.setVisibility(View.GONE);
				from2.setVisibility(View.GONE);
				from1.setMovementMethod(LinkMovementMethod.getInstance());
				from2.setMovementMethod(LinkMovementMethod.getInstance());

				// from1 receives the clickable span; from2 stays hidden in both layouts.
				initNoticeFromView(activityFrom, from1);
			
				TextView replynum = (TextView) messageHeadview
						.findViewById(R.id.quoted_msgreplynum);
				replynum.setText(String.valueOf(quoted.getReplynum()));

			} else {
				messageHeadview.findViewById(R.id.quoted).setVisibility(
						View.GONE);
				noticeImage = (ImageView) messageHeadview
						.findViewById(R.id.msgimage);
				noticeImage.setOnClickListener(this);
				String msgimageUrl = notice.getPicture();
				if (!TextUtils.isEmpty(msgimageUrl)) {
					Bitmap msgbitmap = getThumbnailManager().loadImage(
							new ThumbnailManager.Request(Uri
									.parse(msgimageUrl), noticeImage));
					if (msgbitmap != null) {
						noticeImage.setImageBitmap(msgbitmap);
					}
				} else {
					noticeImage.setVisibility(View.GONE);
				}

				// hide all view of message
				View activityFrom = messageHeadview
						.findViewById(R.id.activityFrom);
				
		

				TextView from1 = (TextView) messageHeadview
						.findViewById(R.id.from1);
				TextView from2 = (TextView) messageHeadview
						.findViewById(R.id.from2);
				activityFrom.setVisibility(View.GONE);
				from1.setVisibility(View.GONE);
				from2.setVisibility(View.GONE);
				from1.setMovementMethod(LinkMovementMethod.getInstance());
				from2.setMovementMethod(LinkMovementMethod.getInstance());

				initNoticeFromView(activityFrom, from1);
				
				TextView replynum = (TextView) messageHeadview
						.findViewById(R.id.msgreplynum);
				replynum.setText(String.valueOf(notice.getReplynum()));
			}

			RelativeLayout repliesButton = (RelativeLayout) messageHeadview
					.findViewById(R.id.replylistbtn);
			repliesButton.setClickable(true);
			TextView repliesnum = (TextView) messageHeadview
					.findViewById(R.id.replynumber);
			repliesButton.setOnClickListener(this);
			// No replies hides the replies button; a positive count is written into it, and a
			// negative count leaves it visible with its layout text.
			if (notice.getReplynum() == 0) {
				repliesButton.setVisibility(View.GONE);

			} else if (notice.getReplynum() > 0) {
				repliesnum.setText(String.valueOf(notice.getReplynum()));
			}
			// Posts outside a tribe carry no group name.
			if (notice.getGroupname() != null)
				setHeadTitle(notice.getGroupname());

		}
		noticelistview.addHeaderView(messageHeadview);
		// This adapter is replaced when setAdapter runs again with noticeadapter further down.
		String[] placeholderRows = { "00", "01", "02", "03" }; // 数据字符串
		noticelistview.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, placeholderRows)); // 为listview设定适配器

		// Stored for GetRepliesTask, which fetches replies by this id.
		noticeid = notice.getNoticeid();
		LayoutInflater inflater = getLayoutInflater();
		// Footer with a progress bar and a "more" text, both hidden until a load starts.
		moreView = inflater.inflate(R.layout.moreview, null);
		loadingprogress = (ProgressBar) moreView
				.findViewById(R.id.listLoadingProcess);
		loadingprogress.setVisibility(View.GONE);
		moreTextView = (TextView)moreView
				.findViewById(R.id.moreTextView);
		moreTextView.setOnClickListener(this);
		moreTextView.setVisibility(View.GONE);

		// A second copy of the same layout, with both children hidden; it is not added to the list
		// here.
		headRefeshView = inflater.inflate(R.layout.moreview, null);
		headRefeshProgress = (ProgressBar) headRefeshView
				.findViewById(R.id.listLoadingProcess);
		headRefeshProgress.setVisibility(View.GONE);
		headRefeshView.findViewById(R.id.moreTextView).setVisibility(View.GONE);
		
		noticelistview=(ListView) findViewById(R.id.replynoticelist);
		// Header and footer are added before the adapter is set, so the list wraps the adapter
		// with both.
		noticelistview.addFooterView(moreView);
		noticeadapter = new OriginNoticeAdapter(this, noticelist, noticelistview);
		noticelistview.setAdapter(noticeadapter);
		noticelistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
			
		});
		noticelistview.setOnScrollListener(new AbsPullPushScrollListener() {

			@Override
			public void onPushMore() {

			}

			@Override
			public void onPullRefresh() {

			}

			@Override
			public int getCount() {
				// Counts only the loaded replies, not the header or footer.
				return noticelist.size();
			}

			@Override
			public int getOffset() {
				// The list holds one header view (messageHeadview) ahead of the replies.
				return 1;
			}
		});
		setRefreshHandler(this);
		// Loads page 1 of replies.
		refreshDate();

	}

	private void initNoticeFromView(View fromView, TextView fromText) {
		// Checks run in order and the first match wins: activity type 0 (vote), 1 (guess), topic
		// action type, then any non-zero group id. If none match, the views stay hidden as the
		// caller left them.
		if (notice.getActivityType() == 0) {

			fromView.setVisibility(View.VISIBLE);
			String fromString = notice.getGroupname() + "的"
					+ getResources().getString(R.string.vote);
			// The span covers the whole label, group name + "的" + resource string, so tapping
			// anywhere on it opens the linked screen.
			SpannableString ss = new SpannableString(fromString);
			ss.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {

					Intent intent;
					// ismy of 0 opens the voting screen; any other value opens the results screen,
					// with the same vote id passed in both cases.
					if (notice.getIsmy() == 0) {
						intent = new Intent(ShowMessageActivity.this,
								ShowVoteActivity.class);

						intent.putExtra(Util.VOTEID, notice.getActivityId()); // 将投票的id通过Intent传递
					} else {
						intent = new Intent(ShowMessageActivity.this,
								ShowVoteResultActivity.class);
						intent.putExtra(Util.VOTEID, notice.getActivityId()); // 将投票的id通过Intent传递
					}
					startActivity(intent);
				}

			}, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			fromText.setVisibility(View.VISIBLE);
			fromText.setText(ss);
		} else if (notice.getActivityType() == 1) {
			// 为竞猜时 链接到竞猜页面
			fromView.setVisibility(View.VISIBLE);
			String fromString = notice.getGroupname() + "的"
					+ getResources().getString(R.string.guess);
			SpannableString ss = new SpannableString(fromString);

			ss.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {

					Intent intent = new Intent(ShowMessageActivity.this,
							GuessActivity.class);
					intent.putExtra(Util.GUESSID, notice.getActivityId()); // 将竞猜的id通过Intent传递

					startActivity(intent);
				}

			}, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			fromText.setVisibility(View.VISIBLE);
			fromText.setText(ss);
		} else if (notice.getActiontype() == ActionType.ACTION_FROMTOPIC
				.getType()) {

			fromView.setVisibility(View.VISIBLE);
			String fromString = notice.getGroupname() + "的"
					+ getResources().getString(R.string.topic);
			SpannableString ss = new SpannableString(fromString);

			ss.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {

					Intent intent = new Intent(ShowMessageActivity.this,
							TopicActivity.class);

					intent.putExtra(Util.TOPICID, notice.getTopicid()); // 将专场的id通过Intent传递

					startActivity(intent);
				}

			}, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			fromText.setVisibility(View.VISIBLE);
			fromText.setText(ss);

		} else if (notice.getGroupid() != 0) {

			fromView.setVisibility(View.VISIBLE);
			// Plain group links use the group name alone as the label.
			SpannableString ss = new SpannableString(notice.getGroupname());
			ss.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {

					Intent intent = new Intent(ShowMessageActivity.this,
							BuluoActivity.class);
					intent.putExtra(Util.BULUOID, notice.getGroupid()); // 将普通通知所属部落的id通过Intent传递

					startActivity(intent);
				}

			}, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			fromText.setVisibility(View.VISIBLE);
			fromText.setText(ss);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The delete entry is always offered; the server call decides whether it succeeds.
		menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "删除");
		return true;
	}

	@Override

	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of super is ignored, and true is returned for every item.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_DELETE:
			// Deletion runs in the background; the task closes this screen whether or not it
			// succeeds.
			new DeleteNoticeTask().execute(notice.getNoticeid());
			break;

		}
		return true;

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// POSTMSG_RESULT is the request code used when opening the reply editor. The count is raised
		// locally and the screen restarted so the rebuilt header shows it.
		if (resultCode == RESULT_OK && requestCode == PostMessageActivity.POSTMSG_RESULT) {
			notice.setReplynum(notice.getReplynum() + 1);
			refresh();

		}
	}

	private void refresh() {
		// Restarting with the updated notice rebuilds the header with the new count, and finish()
		// removes the stale screen from the back stack.
		Intent intent = new Intent(ShowMessageActivity.this,
				ShowMessageActivity.class);
		intent.putExtra(Util.Notice, notice);
		 startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// super then handles the key as well; finish() was already requested, so a second call
			// changes nothing.
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Opens the reply editor for a result, which onActivityResult matches by POSTMSG_RESULT.
		if (v.getId() == R.id.customleft) {
			Intent intent = new Intent(ShowMessageActivity.this,
					PostMessageActivity.class);

			intent.putExtra(Util.POSTTYPE, PostMsgType.PostInReply.getType());
			intent.putExtra(Util.Notice, notice);
			this.startActivityForResult(intent, PostMessageActivity.POSTMSG_RESULT);
		} else if (v.getId() == R.id.userSelection) {
			MobclickAgent.onEvent(this, "Message_User_HeadClick");
			Intent userActivity = new Intent(ShowMessageActivity.this,
					UserActivity.class);
			userActivity.putExtra(Util.User, notice.getUserinfo());
			startActivity(userActivity);
		} else if (v.getId() == R.id.msgimage) {
			// Both image branches prefer the notice's own picture and fall back to the quoted
			// notice's picture; if neither exists the detail screen opens without an image URL.
			Intent intent = new Intent(this, ShowImageDetail.class);
			if (!TextUtils.isEmpty(notice.getPicture())) {
				intent.putExtra(Util.IMAGEURL, notice.getPicture());
			} else if(notice.getOriginNotice() != null
					&& !TextUtils.isEmpty(notice.getOriginNotice()
							.getPicture())){
				intent.putExtra(Util.IMAGEURL, notice
						.getOriginNotice().getPicture());
			}
			this.startActivity(intent);
		} else if (v.getId() == R.id.quotedimage) {
			Intent intent = new Intent(this, ShowImageDetail.class);
			if (!TextUtils.isEmpty(notice.getPicture())) {
				intent.putExtra(Util.IMAGEURL, notice.getPicture());
			} else if (notice.getOriginNotice() != null
					&& !TextUtils.isEmpty(notice.getOriginNotice()
							.getPicture())) {
				intent.putExtra(Util.IMAGEURL, notice
						.getOriginNotice().getPicture());
			}
			this.startActivity(intent);
		} else if (v.getId() == R.id.replylistbtn) {
			Intent showRepliesIntent = new Intent(ShowMessageActivity.this,
					ShowRepliesActivity.class);
			showRepliesIntent.putExtra(Util.NoticeId, notice.getNoticeid());
			showRepliesIntent.putExtra(Util.Notice, notice);
			ShowMessageActivity.this.startActivity(showRepliesIntent);
			MobclickAgent.onEvent(this, "Message_Reply_Click");
		} else if (v.getId() == R.id.refreshbutton) {
			more();
		} else if (v.getId() == R.id.gotosinapost) {
			 // Opens the source post URL, possibly rewritten in onCreate, in the in-app web view
			 // with the flag set to true.
			 Intent sourcePostIntent = new Intent(this,OAuthViewActivity.class);
			 Bundle b = new Bundle();
			 b.putString("url", notice.getSource_url());
			 b.putBoolean("nottencentlogin", true);
			 sourcePostIntent.putExtras(b);
			 startActivity(sourcePostIntent);
		}
	}

	private void refreshDate() {

		// The request is started before the list is cleared; onPostExecute runs later on the main
		// thread, so the clear always comes first.
		page = 1;
		new GetRepliesTask(noticeid).execute(page);
		noticelist.clear();
		Util.isNeedFresh_Reply = false;
	}

	private void more() {

		// The page advances before the request; a failure takes it back, so a later call asks for
		// the same page again.
		page++;
		new GetRepliesTask(noticeid).execute(page);
	}

	/**
	 * One task per request; page is read from the activity in onPostExecute, not from the task's
	 * argument.
	 */
	private class GetRepliesTask extends
			AsyncTask<Integer, Void, List<OriginNotice>> {

		Dialog dialog;
		int noticeId;
		BuloError error;
		/**
		 * When true, no progress dialog is shown; the footer progress bar is shown either way.
		 */
		Boolean nodialog;

		GetRepliesTask(int noticeId) {
			this.noticeId = noticeId;
			nodialog = false;
		}

		GetRepliesTask(int noticeId, Boolean nodialog) {
			this.noticeId = noticeId;
			this.nodialog = nodialog;
		}

		@Override
		public void onPreExecute() {
			if (!nodialog)
				dialog = DialogUtils.showProgressDialog(
						ShowMessageActivity.this, R.string.waiting, null);
			moreTextView.setVisibility(View.GONE);
			loadingprogress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<OriginNotice> doInBackground(Integer... params) {
			List<OriginNotice> notices = null;
			try {

				notices = getBuloAPI().getRepliesByNoticeId(noticeId, params[0],
						Util.MAX_COUNT);

			} catch (BuloException e) {
				// The error is kept for onPostExecute, and null is returned as the result.
				error = e.getError();
			}
			return notices;
		}

		@Override
		public void onPostExecute(List<OriginNotice> notices) {

			if (!nodialog)
				DialogUtils.dismissProgressDialog(dialog);
			// A failure toasts the error and steps page back only above 1, so page never drops
			// below 1.
			if (error != null) {
				DialogUtils.toastBuloError(ShowMessageActivity.this, error);
				if (page > 1)
					page--;
				loadingprogress.setVisibility(View.GONE);
			} else if (notices != null) {
				// Page 1 replaces the list instead of appending, which also covers a refresh
				// started while old rows are shown.
				if (page == 1) {
					noticelist.clear();
					noticeadapter.notifyDataSetChanged();
				}
				
				putNoticesInAdapter(notices);
				// The progress bar is hidden here and after a failure.
				loadingprogress.setVisibility(View.GONE);
			}

		}

		public void putNoticesInAdapter(List<OriginNotice> notices) {

			noticelist.addAll(notices);
			noticeadapter.notifyDataSetChanged();
		}
	}

	private class DeleteNoticeTask extends AsyncTask<Integer, Void, Void> {
		private Dialog dialog;
		BuloError error;

		@Override
		public void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {

				getBuloAPI().deleteNotice(params[0]);

			} catch (BuloException e) {
				error = e.getError();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void v) {
			if (error != null)
				DialogUtils.toastBuloError(ShowMessageActivity.this, error);
			else {
				// RESULT_OK tells the caller the notice was deleted; on failure no result is set
				// before the screen closes.
				ShowMessageActivity.this.setResult(RESULT_OK);
				DialogUtils.toastMessage(ShowMessageActivity.this,
						R.string.deletesuccess);
			}

			ShowMessageActivity.this.finish();
		}
	}

}
