/*
 * Shows one scrolling list that holds either feed notices or private messages, chosen by a mode
 * that four header tabs switch between. Each load runs in an AsyncTask that calls getBuloAPI() in
 * the background and hands the result back to the list on the main thread. A shared page counter
 * ties the flow together: refresh() sets it to 1, so the result replaces the list and rebinds the
 * matching adapter, while more(), fired by the scroll listener, raises it, so the result is
 * appended. Notices and the page number survive a configuration change through a retained holder
 * instead of being fetched again.
 */
package com.welrozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.MessagesAdapter;
import com.welrozo.adapter.NoticesAdapter;
import com.welrozo.bean.Message;
import com.welrozo.bean.Notice;
import com.welrozo.bean.UserInfo;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示动态的界面
 */
public class ActivitysActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "ActivitysActivity";

	/**
	 * Backing lists owned by this activity and shared with the two adapters; only one of them is
	 * on screen at a time, depending on which adapter is bound.
	 */
	private List<Notice> noticelist = new ArrayList<Notice>();
	private List<Message> messagelist = new ArrayList<Message>();

	private ListView noticelistView;
	private NoticesAdapter noticeAdapter;
	private MessagesAdapter messagesAdapter;
	/**
	 * 1-based page of the current mode; both load tasks read it, and their onPostExecute uses it
	 * to choose between replacing and appending.
	 */
	private int page = 1;
	private TextView moreTextView, message_nav, atwo_nav, commentswo_nav, friends_nav;
	private ProgressBar loadingprogress;
	private ProgressBar headRefeshProgress;
	private View moreView;
	private View headRefeshView;
	/**
	 * User whose notices are loaded, taken from the intent; 0 when the extra is absent.
	 */
	private int userid = 0;
	private boolean DEBUG = true;
	/**
	 * From the intent: 0 loads by tab mode, 1 loads hot notices whatever the tab, and any other
	 * value makes GetActivityTask return null, so nothing is added.
	 */
	private int type = 0;
	private boolean isMyself;
	/**
	 * Decides which API call, which list and which adapter are used; the tabs change it and the
	 * click, scroll and task code read it.
	 */
	private ActivityType currentActivityType = ActivityType.FriendsActivity;
	
	/**
	 * Created once and reused on every call to onRetainNonConfigurationInstance.
	 */
	private ResultHolder mResultHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);
		Util.listofActivity.add(this);

		initSearchButton();
		initNavigateBar();
		((ImageView) findViewById(R.id.friends)).setImageResource(R.drawable.bottom_people_selected);
		((TextView) findViewById(R.id.friends_text)).setTextColor(Color.RED);
		((LinearLayout) findViewById(R.id.friends_state)).setBackgroundResource(R.drawable.bottom_selected_bg);
		setRefreshHandler(this);
		setComposeHandler(this);
		userid = getIntent().getIntExtra(Util.UserID, 0);
		type = getIntent().getIntExtra(Util.HOT, 0);
		isMyself = getIntent().getBooleanExtra(Util.IsMyself, false);
		// isMyself picks between the two feed modes, and an explicit mode extra wins only when it
		// names AtMe, Comments or Message; for example isMyself true with an AtMeActivity extra
		// opens the at-me tab, while a FriendsActivity extra still leaves MyActivity.
		if (isMyself) {
			currentActivityType = ActivityType.MyActivity;
		} else {
			currentActivityType = ActivityType.FriendsActivity;
		}
		ActivityType intentActivityType = (ActivityType) getIntent().getSerializableExtra(Util.SHOW_ACTIVITY_TYPE);
		if (intentActivityType != null && intentActivityType != ActivityType.MyActivity
		        && intentActivityType != ActivityType.FriendsActivity) {
			currentActivityType = intentActivityType;
		}
		// When opened from the main screen, both nav bars are shown and Back asks before leaving
		// (see onKeyDown).
		setFrommain(getIntent().getBooleanExtra(Util.FromMain, false));
		if (isFrommain()) {
			findViewById(R.id.activitynavbar).setVisibility(View.VISIBLE);
			findViewById(R.id.friendsnavbar).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.activitynavbar).setVisibility(View.GONE);
			findViewById(R.id.friendsnavbar).setVisibility(View.GONE);
		}

		LayoutInflater inflater = getLayoutInflater();
		// The footer's spinner is visible from the start because the first load begins during
		// onCreate.
		moreView = inflater.inflate(R.layout.moreview, null);
		loadingprogress = (ProgressBar) moreView.findViewById(R.id.listLoadingProcess);
		loadingprogress.setVisibility(View.VISIBLE);
		moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
		moreTextView.setVisibility(View.GONE);

		// The same layout is reused as a header with both its spinner and text hidden; because it
		// takes position 0, list positions are shifted by one everywhere below.
		headRefeshView = inflater.inflate(R.layout.moreview, null);
		headRefeshProgress = (ProgressBar) headRefeshView.findViewById(R.id.listLoadingProcess);
		headRefeshProgress.setVisibility(View.GONE);
		headRefeshView.findViewById(R.id.moreTextView).setVisibility(View.GONE);

		noticelistView = (ListView) findViewById(R.id.activitylist);

		noticeAdapter = new NoticesAdapter(this, noticelist, noticelistView, this.getClass().getName());
		messagesAdapter = new MessagesAdapter(this, messagelist, noticelistView);

		// Header and footer are added before the first setAdapter, and they stay in place when
		// putNoticesInAdapter or putMessagesInAdapter later swaps adapters.
		noticelistView.addFooterView(moreView);
		noticelistView.addHeaderView(headRefeshView);
		noticelistView.setAdapter(noticeAdapter);
		noticelistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
				// Only private messages have a long-click action; position 0 is the header view
				if (currentActivityType != ActivityType.MessageActivity || position < 1 || position > messagelist.size())
					return true;
				Message msg = messagelist.get(position - 1);
				int user_id;
				// The other party is the recipient when getIsmy() is 1 and the sender otherwise.
				if (msg.getIsmy() != 1)
					user_id = msg.getSender().getUserId();
				else
					user_id = msg.getRecipient().getUserId();
				switch (currentActivityType) {
				case MessageActivity:
					final int otherUserId = user_id;
					// Single-item dialog; choosing it hands that user id to DeleteSmsByUseridTask,
					// which reloads the list when done.
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivitysActivity.this)
					        .setItems(new String[] { "删除该好友私信" }, new DialogInterface.OnClickListener() {

						        public void onClick(DialogInterface dialog, int which) {
							        new DeleteSmsByUseridTask().execute(new Integer[] { otherUserId });
						        }
					        });
					builder.show();
					break;

				}
				return true;
			}
		});
		noticelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(android.widget.AdapterView<?> arg0, android.view.View view, int position, long arg3) {
				String title;
				int userid;
				UserInfo user;
				switch (currentActivityType) {
				case MessageActivity:
					// Valid rows run from 1 to size, so header and footer taps are ignored; with 3
					// messages, positions 1 to 3 map to indexes 0 to 2, 0 is the header and 4 the
					// footer.
					if (position >= 1 && position <= messagelist.size()) {
						Message message = messagelist.get(position - 1);
						Intent smsAactivity = new Intent(ActivitysActivity.this, SMSActivity.class);
						// The title and user id go to the other party, while the User extra gets
						// the opposite side of the same message.
						if (message.getIsmy() == 1) {
							title = message.getRecipient().getUserName();
							userid = message.getRecipient().getUserId();
							user = message.getSender();
						} else {
							title = message.getSender().getUserName();
							userid = message.getSender().getUserId();
							user = message.getRecipient();
						}
						smsAactivity.putExtra(Util.HEAD_TITLE, title);
						smsAactivity.putExtra(Util.UserID, userid);
						smsAactivity.putExtra(Util.User, user);
						startActivity(smsAactivity);
					}
					break;
				default:
					if (position >= 1 && position <= noticelist.size()) {
						Notice mNotice = noticelist.get(position - 1);
						Intent notice_i = new Intent(ActivitysActivity.this, ShowMessageActivity.class);
						notice_i.putExtra(Util.Notice, mNotice);
						// This request code reloads the list when the detail screen returns
						// RESULT_OK.
						startActivityForResult(notice_i, ShowMessageActivity.DELETE_POST_RESULT);
					}
					break;
				}

			}
		});
		// Drives paging: onPushMore calls more(), and getCount reports the size of whichever list
		// the current mode uses.
		noticelistView.setOnScrollListener(new AbsPullPushScrollListener() {

			@Override
			public int getCount() {
				switch (currentActivityType) {
				case MessageActivity:
					return messagelist.size();
				default:
					return noticelist.size();
				}

			}

			@Override
			public void onPullRefresh() {
			}

			@Override
			public void onPushMore() {
				more();
			}

			@Override
			public int getOffset() {
				return 2;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				// The scroll state goes to the notice adapter in every mode, including message
				// mode.
				noticeAdapter.onScrollChanged(scrollState);
			}

		});
		// Non-null only when the activity is recreated after onRetainNonConfigurationInstance; the
		// retained notices and page are then shown without a network load, and they always go into
		// the notice adapter.
		ResultHolder holder = (ResultHolder) getLastNonConfigurationInstance();
		if (holder != null && holder.mNoticeList != null) {
			if (DEBUG)
				Log.d(TAG, "Restoring state.");
			putNoticesInAdapter(holder.mNoticeList);
			page = holder.mNoticeListPage;
		} else {
			refresh();
		}
		// Runs last, so the initial tab highlight matches currentActivityType as settled above.
		initfriendsnav();
	}
	
	/**
	 * Empties both lists and notifies both adapters, so whichever adapter is bound shows no rows
	 * while the next mode loads.
	 */
	private void cleanListView() {
		noticelist.clear();
		noticeAdapter.notifyDataSetChanged();
		messagelist.clear();
		messagesAdapter.notifyDataSetChanged();
	}

	/**
	 * Wires the four tabs; each ignores a click on the mode already active, and otherwise clears
	 * the list, switches mode, highlights itself, resets the other three tabs and calls refresh().
	 * The handlers use the other tab fields, which are all assigned before this method returns.
	 */
	private void initfriendsnav() {
		friends_nav = (TextView) findViewById(R.id.friendsactivity_tab);
		friends_nav.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (currentActivityType != ActivityType.FriendsActivity) {
					cleanListView();
					currentActivityType = ActivityType.FriendsActivity;
					friends_nav.setBackgroundResource(R.drawable.head_tab_selected);
					atwo_nav.setBackgroundResource(R.drawable.headtabbackground);
					commentswo_nav.setBackgroundResource(R.drawable.headtabbackground);
					message_nav.setBackgroundResource(R.drawable.headtabbackground);
					refresh();
				}
			}
		});
		atwo_nav = (TextView) findViewById(R.id.atwo_tab);
		atwo_nav.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (currentActivityType != ActivityType.AtMeActivity) {
					cleanListView();
					currentActivityType = ActivityType.AtMeActivity;
					atwo_nav.setBackgroundResource(R.drawable.head_tab_selected);
					commentswo_nav.setBackgroundResource(R.drawable.headtabbackground);
					friends_nav.setBackgroundResource(R.drawable.headtabbackground);
					message_nav.setBackgroundResource(R.drawable.headtabbackground);
					refresh();
				}
			}
		});
		commentswo_nav = (TextView) findViewById(R.id.commentswo_tab);
		commentswo_nav.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (currentActivityType != ActivityType.CommentsActivity) {
					cleanListView();
					currentActivityType = ActivityType.CommentsActivity;
					commentswo_nav.setBackgroundResource(R.drawable.head_tab_selected);
					friends_nav.setBackgroundResource(R.drawable.headtabbackground);
					atwo_nav.setBackgroundResource(R.drawable.headtabbackground);
					message_nav.setBackgroundResource(R.drawable.headtabbackground);
					refresh();
				}
			}
		});
		message_nav = (TextView) findViewById(R.id.message_tab);
		message_nav.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (currentActivityType != ActivityType.MessageActivity) {
					cleanListView();
					currentActivityType = ActivityType.MessageActivity;
					message_nav.setBackgroundResource(R.drawable.head_tab_selected);
					friends_nav.setBackgroundResource(R.drawable.headtabbackground);
					atwo_nav.setBackgroundResource(R.drawable.headtabbackground);
					commentswo_nav.setBackgroundResource(R.drawable.headtabbackground);
					refresh();
				}
			}
		});
		// Initial highlight; MyActivity shares the friends tab.
		switch (currentActivityType) {
		case FriendsActivity:
			friends_nav.setBackgroundResource(R.drawable.head_tab_selected);
			break;
		case MyActivity:
			friends_nav.setBackgroundResource(R.drawable.head_tab_selected);
			break;
		case AtMeActivity:
			atwo_nav.setBackgroundResource(R.drawable.head_tab_selected);
			break;
		case CommentsActivity:
			commentswo_nav.setBackgroundResource(R.drawable.head_tab_selected);
			break;
		case MessageActivity:
			message_nav.setBackgroundResource(R.drawable.head_tab_selected);
			break;
		default:
			friends_nav.setBackgroundResource(R.drawable.head_tab_selected);
			break;
		}
	}

	/**
	 * Starts a first-page load for the current mode; page is reset before the task starts, so its
	 * onPostExecute sees 1 and replaces the list instead of appending.
	 */
	private void refresh() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		page = 1;
		switch (currentActivityType) {
		case MessageActivity:
			// Message mode also cancels notification id 6 before loading.
			nm.cancel(6);
			new GetMessagesTask().execute(page);
			break;
		default:
			new GetActivityTask(userid, false).execute(page);
			break;
		}
	}

	/**
	 * Loads the next page; page is raised first, for example from 1 to 2, so onPostExecute no
	 * longer sees 1 and appends.
	 */
	private void more() {
		page++;
		switch (currentActivityType) {
		case MessageActivity:
			new GetMessagesTask().execute(page);
			break;
		default:
			new GetActivityTask(userid, false).execute(page);
			break;
		}
	}

	/**
	 * Binds the notice adapter before adding, so a first page or restored state switches the
	 * ListView away from the message adapter if that was bound.
	 */
	private void putNoticesInAdapter(List<Notice> result) {
		noticelistView.setAdapter(noticeAdapter);
		noticelist.addAll(result);
		noticeAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends while leaving the bound adapter in place, so the list is not rebound between pages.
	 */
	private void putNoticesInAdapterNoAdapter(List<Notice> result) {
		noticelist.addAll(result);
		noticeAdapter.notifyDataSetChanged();
	}

	/**
	 * Message counterpart of putNoticesInAdapter: rebinds to the message adapter, then adds.
	 */
	private void putMessagesInAdapter(List<Message> result) {
		noticelistView.setAdapter(messagesAdapter);
		messagelist.addAll(result);
		messagesAdapter.notifyDataSetChanged();
	}

	private void putMessagesInAdapterNoAdapter(List<Message> result) {
		messagelist.addAll(result);
		messagesAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * When opened from the main screen, Back shows the exit dialog and consumes the key; otherwise
	 * the default handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && this.isFrommain()) {
			getExitDialog().show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads one page of notices. A BuloException is kept in error and reported as a toast on the
	 * main thread, and the list is then left unchanged.
	 */
	private class GetActivityTask extends AsyncTask<Integer, Void, List<Notice>> {

		Dialog dialog;
		BuloError error;
		int userid;
		/**
		 * Boxed flag set by both constructors; this activity always passes false, so no progress
		 * dialog is shown from here.
		 */
		Boolean showDialog;

		GetActivityTask(int userid) {
			this.userid = userid;
			this.showDialog = true;
		}

		GetActivityTask(int userid, Boolean showDialog) {
			this.userid = userid;
			this.showDialog = showDialog;
		}

		@Override
		public void onPreExecute() {
			if (showDialog) {
				dialog = DialogUtils.showProgressDialog(ActivitysActivity.this, R.string.waiting, null);
			}
			moreTextView.setVisibility(View.GONE);
			loadingprogress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Notice> doInBackground(Integer... params) {
			List<Notice> notices = null;
			try {
				// Tab modes use the page passed to execute, while the hot branch reads the page
				// field.
				switch (type) {
				case 0:
					switch (currentActivityType) {
					case FriendsActivity:
						notices = getBuloAPI().getNoticesByUserId(userid, false, params[0], Util.MAX_COUNT);
						break;
					case MyActivity:
						notices = getBuloAPI().getNoticesByUserId(userid, true, params[0], Util.MAX_COUNT);
						break;
					case AtMeActivity:
						notices = getBuloAPI().getAtme(params[0], Util.MAX_COUNT);
						break;
					case CommentsActivity:
						notices = getBuloAPI().getRepliesByUserId(userid, params[0], Util.MAX_COUNT);
						break;
					// Messages come from GetMessagesTask, so this mode yields null and
					// onPostExecute adds nothing.
					case MessageActivity:
						notices = null;
						break;
					default:
						notices = getBuloAPI().getNoticesByUserId(userid, isMyself, params[0], Util.MAX_COUNT);
						break;
					}
					break;
				case 1:
					notices = getBuloAPI().getHotNotice(page, Util.MAX_COUNT);
					break;
				}
			} catch (BuloException e) {
				error = e.getError();
			}
			return notices;
		}

		public void onPostExecute(List<Notice> notices) {
			if (showDialog) {
				DialogUtils.dismissProgressDialog(dialog);
			}
			if (error != null)
				DialogUtils.toastBuloError(ActivitysActivity.this, error);
			else {
				// First page: clear, release the adapter's views, then add and rebind; later pages
				// just append. The spinners below are hidden whether or not the load succeeded.
				if (notices != null)
					if (page == 1) {
						noticelist.clear();
						noticeAdapter.destroyViews();
						System.gc();
						putNoticesInAdapter(notices);
					} else {
						putNoticesInAdapterNoAdapter(notices);
					}
			}
			loadingprogress.setVisibility(View.GONE);
			headRefeshProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads one page of private messages with the same error and page handling as GetActivityTask
	 * but without a dialog; the page comes from the field, not from the execute argument.
	 */
	private class GetMessagesTask extends AsyncTask<Integer, Void, List<Message>> {
		BuloError error;

		@Override
		public void onPreExecute() {
			moreTextView.setVisibility(View.GONE);
			loadingprogress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Message> doInBackground(Integer... params) {
			List<Message> messages = null;
			try {
				messages = getBuloAPI().getMessage(page, Util.MAX_COUNT, 0, true);
			} catch (BuloException e) {
				error = e.getError();
			}
			return messages;
		}

		@Override
		protected void onPostExecute(List<Message> messages) {
			if (error != null)
				DialogUtils.toastBuloError(ActivitysActivity.this, error);
			else {
				if (messages != null)
					if (page == 1) {
						messagelist.clear();
						messagesAdapter.notifyDataSetChanged();
						putMessagesInAdapter(messages);
					} else
						putMessagesInAdapterNoAdapter(messages);
			}
			loadingprogress.setVisibility(View.GONE);
			headRefeshProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes one user id, calls deleteSMSbyUserid in the background behind a progress dialog, then
	 * reloads the current mode from page 1.
	 */
	private class DeleteSmsByUseridTask extends AsyncTask<Integer, Void, Void> {
		private Dialog dialog;

		@Override
		protected Void doInBackground(Integer... params) {
			getBuloAPI().deleteSMSbyUserid(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// refresh() only starts another task, so the dialog is dismissed right after it.
			refresh();
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogUtils.showProgressDialog(ActivitysActivity.this, "删除中...");
			dialog.show();
		}
	}

	/**
	 * Handles the refresh and compose buttons, for which this activity is registered through
	 * setRefreshHandler and setComposeHandler in onCreate. Compose opens PostMessageActivity under
	 * POSTMSG_RESULT, and onActivityResult reloads on success.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.refreshbutton) {
			MobclickAgent.onEvent(this, "Nav_Refresh");
			refresh();
		} else if (v.getId() == R.id.composebutton) {
			MobclickAgent.onEvent(this, "Nav_Post_Message");
			Intent postmessageactivityintent = new Intent(this, PostMessageActivity.class);
			postmessageactivityintent.putExtra(Util.POSTTYPE, PostMsgType.PostMySelf.getType());
			startActivityForResult(postmessageactivityintent, PostMessageActivity.POSTMSG_RESULT);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply from compose (POSTMSG_RESULT) or notice detail (DELETE_POST_RESULT)
		// triggers a reload.
		if (resultCode == RESULT_OK) {
			if (requestCode == PostMessageActivity.POSTMSG_RESULT
					|| requestCode == ShowMessageActivity.DELETE_POST_RESULT) {
				refresh();
			}
		}
	}

	/**
	 * Five list modes; MyActivity and FriendsActivity share the friends tab. Being an enum it is
	 * Serializable, which is how a caller passes it as the SHOW_ACTIVITY_TYPE extra.
	 */
	public enum ActivityType {
		FriendsActivity, MyActivity, AtMeActivity, CommentsActivity, MessageActivity
	}

	/**
	 * Only notices and the page are kept; messages are not part of the holder.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		if (mResultHolder == null) {
			mResultHolder = new ResultHolder();
		}
		// A copy, since onDestroy clears noticelist itself.
		mResultHolder.mNoticeList = new ArrayList<Notice>(noticelist);
		mResultHolder.mNoticeListPage = page;
		return mResultHolder;
	}

	/**
	 * Carries the notice list and page from one instance to the one recreated after a
	 * configuration change.
	 */
	private static class ResultHolder {
		List<Notice> mNoticeList;
		int mNoticeListPage;
	}

	/**
	 * Empties both lists, which the adapters also read, before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		clearList(noticelist);
		clearList(messagelist);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Releases the notice adapter's views whenever the screen stops; the null check covers an
	 * adapter that was never created.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (noticeAdapter!=null)
			noticeAdapter.destroyViews();
	}
	/**
	 * Accepts null and then does nothing.
	 */
	public void clearList(List<?> list) {
		if (list != null)
			list.clear();
	}
}
