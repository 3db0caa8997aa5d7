/*
 * Shows notices fetched from the server page by page in a list, reusing a shared layout with its
 * two navigation bars hidden. refresh resets to page 1 and clears the list, and more asks for the
 * next page when the footer is tapped or the list is pushed past its end. Each GetAtmeTask appends
 * its result to noticelist in onPostExecute, so page and noticelist stay in step with the loaded
 * rows. Across a configuration change the list and page are handed to the new instance instead of
 * being fetched again.
 */
package com.welrozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.NoticesAdapter;
import com.welrozo.bean.Notice;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ShowAtmeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ShowAtmeActivity";

	private ListView noticelistView;
	private NoticesAdapter noticeAdapter;
	private List<Notice> noticelist = new ArrayList<Notice>();
	private View moreView;
	private ProgressBar loadingprogress;
	/**
	 * Number of the last page requested, starting at 1.
	 */
	private int page = 1;
	private TextView moreTextView;

	// Head refresh
	private View headRefeshView;
	private ProgressBar headRefeshProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);
		findViewById(R.id.activitynavbar).setVisibility(View.GONE);
		findViewById(R.id.friendsnavbar).setVisibility(View.GONE);
		
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the status bar notification posted with id 3.
		nm.cancel(3);
		
		setRefreshHandler(this);
		

		LayoutInflater inflater = getLayoutInflater();
		moreView = inflater.inflate(R.layout.moreview, null);
		loadingprogress = (ProgressBar) moreView
				.findViewById(R.id.listLoadingProcess);
		loadingprogress.setVisibility(View.VISIBLE);
		moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
		moreTextView.setOnClickListener(this);
		moreTextView.setVisibility(View.GONE);

		// A second copy of the footer layout, with both its spinner and its text hidden.
		headRefeshView = inflater.inflate(R.layout.moreview, null);
		headRefeshProgress = (ProgressBar) headRefeshView.findViewById(R.id.listLoadingProcess);
		headRefeshProgress.setVisibility(View.GONE);
		headRefeshView.findViewById(R.id.moreTextView).setVisibility(View.GONE);

		noticelistView = (ListView) findViewById(R.id.activitylist);
		noticeAdapter = new NoticesAdapter(this, noticelist,noticelistView);
		// On older platform versions a footer must be added before setAdapter.
		noticelistView.addFooterView(moreView);
		noticelistView.setAdapter(noticeAdapter);
		noticelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (DEBUG) {
					Log.d(TAG, "position=" + position);
				}
				// Positions at or beyond the list size belong to the footer and are ignored.
				if (position < noticelist.size()) {
					Notice notice = noticelist.get(position);
					Intent intent = new Intent(ShowAtmeActivity.this,
							ShowMessageActivity.class);
					intent.putExtra(Util.Notice, notice);
					startActivityForResult(intent, ShowMessageActivity.DELETE_POST_RESULT);
				}
			}
		});
		noticelistView.setOnScrollListener(new AbsPullPushScrollListener() {
			@Override
			public void onPushMore() {
				more();
			}
			
			@Override
			public void onPullRefresh() {
				
			}
			
			@Override
			public int getOffset() {
				return 1;
			}
			
			@Override
			public int getCount() {
				return noticelist.size();
			}
		});
		
		// Holds the object returned by onRetainNonConfigurationInstance of the instance before a
		// rotation, or null on a fresh start.
		ResultHolder holder = (ResultHolder) getLastNonConfigurationInstance();
		if(holder != null && holder.mNoticeList != null) {
			if(DEBUG) Log.d(TAG, "Restoring state.");
			putNoticesInAdapter(holder.mNoticeList);
			page = holder.mNoticeListPage;
		} else {
			refresh();
		}
	}

	private void refresh() {
		page = 1;
		// The list is emptied before the request so the result that arrives becomes page 1 on its
		// own.
		noticelist.clear();
		noticeAdapter.notifyDataSetChanged();
		moreTextView.setVisibility(View.GONE);
		loadingprogress.setVisibility(View.VISIBLE);
		new GetAtmeTask().execute(page);
	}

	private void more() {
		moreTextView.setVisibility(View.GONE);
		loadingprogress.setVisibility(View.VISIBLE);
		// The page is raised before the request, so from page 1 this asks for page 2, and a
		// failure lowers it back.
		page++;
		// No dialog here, because the footer spinner shows the load instead.
		new GetAtmeTask(false).execute(page);
	}

	private void putNoticesInAdapter(List<Notice> notices) {
		noticelist.addAll(notices);
		noticeAdapter.notifyDataSetChanged();
	}

	private class GetAtmeTask extends AsyncTask<Integer, Void, List<Notice>> {
		BuloError error;
		Dialog dialog;
		/**
		 * True by default, so refresh shows a blocking progress dialog.
		 */
		Boolean showDialog;

		public GetAtmeTask() {
			showDialog = true;
		}

		GetAtmeTask(Boolean showDialog) {
			this.showDialog = showDialog;
		}

		@Override
		public void onPreExecute() {
			if (showDialog) {
				dialog = DialogUtils.showProgressDialog(ShowAtmeActivity.this,
						R.string.waiting, null);
			}
		}

		@Override
		protected List<Notice> doInBackground(Integer... params) {
			List<Notice> notices = null;
			try {
				// Asks for one page of at most Util.MAX_COUNT notices.
				notices = getBuloAPI().getAtme(params[0], Util.MAX_COUNT);
			} catch (BuloException e) {
				error = e.getError();
			}
			return notices;
		}

		@Override
		public void onPostExecute(List<Notice> notices) {
			if (showDialog) {
				DialogUtils.dismissProgressDialog(dialog);
			}
			// An error takes precedence over any result, and nothing is appended. A failed next page
			// is asked again by the next scroll.
			if (error != null) {
				DialogUtils.toastBuloError(ShowAtmeActivity.this, error);
				if (page > 1)
					page--;
				loadingprogress.setVisibility(View.GONE);
			} else if (notices != null) {
				noticelist.addAll(notices);
				noticeAdapter.notifyDataSetChanged();
				loadingprogress.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.moreTextView) {
			more();
		} else if (v.getId() == R.id.refreshbutton) {
			MobclickAgent.onEvent(this, "Nav_Refresh");
			refresh();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from page 1 when the message screen or request 20001 returns RESULT_OK.
		if (resultCode == Activity.RESULT_OK && (requestCode == 20001 || requestCode == ShowMessageActivity.DELETE_POST_RESULT)) {
			refresh();
		}
	}
	
	/**
	 * Carries the loaded notices and page number across a configuration change.
	 */
	private class ResultHolder {
		List<Notice> mNoticeList;
		int mNoticeListPage;
	}
	
	private ResultHolder mResultHolder;
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		if(mResultHolder == null) {
			mResultHolder = new ResultHolder();
		}
		// Hands over the live list, not a copy, together with the page it reached.
		mResultHolder.mNoticeList = noticelist;
		mResultHolder.mNoticeListPage = page;
		return mResultHolder;
	}
}
