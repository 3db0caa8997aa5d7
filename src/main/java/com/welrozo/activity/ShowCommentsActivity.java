/*
 * Shows a paged list of Notice items fetched for one user id and opens a selected item in
 * ShowMessageActivity. Pages are appended to noticelist, which backs a CommentAdapter. onCreate
 * adds a footer whose spinner marks loading, and scrolling to the end calls more(). After a
 * configuration change it restores the list and page number from the retained holder; otherwise it
 * calls refresh(). Both refresh() and more() set page and start a GetCommentsTask, and only type 0
 * starts a fetch. The task appends results on success; on error it shows a toast and winds page
 * back so the same page is asked for again.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.CommentAdapter;
import com.welrozo.bean.Notice;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ShowCommentsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CommentsActivity";
	/**
	 * Shared by the adapter, the scroll listener's count, the item click handler and the retained
	 * holder; it is only changed in place with clear and addAll, each followed by notifying the
	 * adapter.
	 */
	private List<Notice> noticelist = new ArrayList<Notice>();
	private ListView noticelistView;
	private CommentAdapter noticeAdapter;
	private View headRefeshView;
	private View moreView;
	private ProgressBar loadingprogress;
	private ProgressBar headRefeshProgress;
	private TextView moreTextView;
	/**
	 * Number of the last page requested, starting at 1; more() raises it before fetching and a
	 * failed fetch lowers it again, never below 1.
	 */
	private int page = 1;
	private int userid = 0;
	/**
	 * Read from the Util.HOT extra, default 0; refresh() and more() start a request only for 0, so
	 * any other value starts no fetch.
	 */
	private int type = 0;
	private ResultHolder mResultHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showcomments);
		setRefreshHandler(this);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1);
		userid = getIntent().getIntExtra(Util.UserID, 0);
		type = getIntent().getIntExtra(Util.HOT, 0);
		LayoutInflater inflater = getLayoutInflater();
		// The footer spinner starts visible because onCreate goes straight on to load or restore
		// data.
		moreView = inflater.inflate(R.layout.moreview, null);
		loadingprogress = (ProgressBar) moreView.findViewById(R.id.listLoadingProcess);
		loadingprogress.setVisibility(View.VISIBLE);
		moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
		moreTextView.setOnClickListener(this);
		moreTextView.setVisibility(View.GONE);
		headRefeshView = inflater.inflate(R.layout.moreview, null);
		headRefeshProgress = (ProgressBar) headRefeshView.findViewById(R.id.listLoadingProcess);
		headRefeshProgress.setVisibility(View.GONE);
		headRefeshView.findViewById(R.id.moreTextView).setVisibility(View.GONE);

		noticelistView = (ListView) this.findViewById(R.id.commentlist);
		noticeAdapter = new CommentAdapter(this, noticelist, noticelistView);
		// The footer is added before setAdapter, which older Android releases require for
		// addFooterView to take effect.
		noticelistView.addFooterView(moreView);
		noticelistView.setAdapter(noticeAdapter);
		noticelistView.setOnScrollListener(new AbsPullPushScrollListener() {

			@Override
			public void onPullRefresh() {}

			@Override
			public void onPushMore() {
				more();
			}

			@Override
			public int getCount() {
				return noticelist.size();
			}

			@Override
			public int getOffset() {
				// Returns 1 here, while the fan and follower screens, which also add a header row,
				// return 2.
				return 1;
			}
		});
		noticelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// With no header, list positions map straight to noticelist indexes; the footer
				// sits at position noticelist.size(), so taps on it are ignored.
				if (position < noticelist.size()) {
					Notice n = noticelist.get(position);
					Intent intent = new Intent(ShowCommentsActivity.this, ShowMessageActivity.class);
					intent.putExtra(Util.Notice, n);
					startActivityForResult(intent, ShowMessageActivity.DELETE_POST_RESULT);
				}

			}
		});
		// Holds what onRetainNonConfigurationInstance returned before a rotation. Example: after
		// pages 1 to 3 load and the device turns, the 3 pages come back without a request and page
		// is 3, so the next more() asks for page 4.
		ResultHolder holder = (ResultHolder) getLastNonConfigurationInstance();
		if (holder != null && holder.mNoticeList != null) {
			putNoticesInAdapter(holder.mNoticeList);
			page = holder.mNoticeListPage;
		}
		else {
			refresh();
		}
	}

	private void refresh() {
		page = 1;
		// The list is emptied first so that page 1 is not appended after rows left from an earlier
		// load.
		noticelist.clear();
		noticeAdapter.notifyDataSetChanged();
		moreTextView.setVisibility(View.GONE);
		loadingprogress.setVisibility(View.VISIBLE);

		switch (type) {
		case 0:
			new GetCommentsTask(userid).execute(page);
			break;
		}

	}

	private void more() {
		moreTextView.setVisibility(View.GONE);
		loadingprogress.setVisibility(View.VISIBLE);
		page++;
		switch (type) {
		case 0:
			new GetCommentsTask(userid).execute(page);
			break;
		}

	}

	private void putNoticesInAdapter(List<Notice> nlist) {
		noticelist.addAll(nlist);
		noticeAdapter.notifyDataSetChanged();
	}

	public void onClick(View arg0) {
		if (arg0.getId() == R.id.moreTextView) {}
		else if (arg0.getId() == R.id.refreshbutton) {
			MobclickAgent.onEvent(this, "Nav_Refresh");
			refresh();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from page 1 when either request code comes back with RESULT_OK, which includes a
		// return from an opened message.
		if (resultCode == RESULT_OK
				&& (requestCode == 20001 || requestCode == ShowMessageActivity.DELETE_POST_RESULT)) {
			refresh();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		if (mResultHolder == null) {
			mResultHolder = new ResultHolder();
		}
		// The holder keeps the live list reference, so later changes to noticelist also show
		// through it.
		mResultHolder.mNoticeList = noticelist;
		mResultHolder.mNoticeListPage = page;
		return mResultHolder;
	}

	private class ResultHolder
	{
		List<Notice> mNoticeList;
		int mNoticeListPage;
	}

	private class GetHotCommentsTask extends AsyncTask<Void, Void, List<Notice>>
	{
		Dialog dialog;
		BuloError error;

		Boolean showDialog;

		public GetHotCommentsTask(Boolean showDialog) {
			this.showDialog = showDialog;
		}

		@Override
		protected List<Notice> doInBackground(Void... arg0) {

			return null;
		}

	}

	/**
	 * Fetches the page passed to execute on a background thread. Any BuloError is kept in a field,
	 * because only onPostExecute runs on the UI thread and may report it.
	 */
	private class GetCommentsTask extends AsyncTask<Integer, Void, List<Notice>> {
		Dialog dialog;
		BuloError error;
		int userid;
		Boolean showDialog;

		GetCommentsTask(int uid) {
			userid = uid;
			// Both refresh() and more() use this constructor, so every comment load shows a
			// blocking progress dialog.
			showDialog = true;
		}

		GetCommentsTask(int uid, Boolean showDialog) {
			userid = uid;
			this.showDialog = showDialog;
		}

		@Override
		public void onPreExecute() {
			if (showDialog)
				dialog = DialogUtils.showProgressDialog(ShowCommentsActivity.this, R.string.waiting, null);
		}

		@Override
		protected List<Notice> doInBackground(Integer... page) {
			List<Notice> notices = null;
			try {
				notices = getBuloAPI().getRepliesByUserId(userid, page[0], Util.MAX_COUNT);
			}
			catch (BuloException e) {
				// On failure notices stays null and the error decides the branch taken in
				// onPostExecute.
				error = e.getError();
			}
			return notices;
		}

		@Override
		public void onPostExecute(List<Notice> notices) {
			if (showDialog)
				DialogUtils.dismissProgressDialog(dialog);

			if (error != null) {
				DialogUtils.toastBuloError(ShowCommentsActivity.this, error);
				// Example: more() moved page from 2 to 3 and the fetch failed, so page goes back
				// to 2 and the next scroll asks for page 3 again; a failed page 1 stays at 1.
				if (page > 1)
					page--;
				loadingprogress.setVisibility(View.GONE);
			}
			else if (notices != null) {
				noticelist.addAll(notices);
				noticeAdapter.notifyDataSetChanged();
				loadingprogress.setVisibility(View.GONE);
			}
		}
	}
}
