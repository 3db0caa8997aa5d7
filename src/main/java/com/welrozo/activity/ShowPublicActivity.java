/*
 * Shows public notices page by page in a ListView, with a spinner row above the list and a "more"
 * row below it. refresh() loads page 1 with a dialog. more() loads the next page when the list is
 * pushed past its end or the footer text is tapped. getNewest() runs on a pull-down, sends
 * newestNoticeId and puts the result in front of the list. All three start a GetActivityTask,
 * which reads the shared isPull and page fields both in the background and when it finishes, so
 * isPull must be set before the task starts. The list and page are passed to the next instance
 * through ResultHolder across configuration changes.
 */
package com.welrozo.activity;

import android.app.Dialog;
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
import com.welrozo.adapter.NoticesAdapter;
import com.welrozo.bean.Notice;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ShowPublicActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ShowPublicActivity";
	/**
	 * The adapter's backing list, changed only by addAll and clear so the adapter keeps the same
	 * reference; the same object is handed on through ResultHolder.
	 */
	private List<Notice> noticelist = new ArrayList<Notice>();
	private NoticesAdapter noticeAdapter;
	private ListView noticelistView;
	/**
	 * Set by getNewest and read by whichever task runs next, to choose both the API call and
	 * whether to prepend; that task clears it when it finishes.
	 */
	private boolean isPull = false;
	
	/**
	 * Id of the first notice in the list, updated by putNoticesInAdapter and by each successful
	 * task; stays 0 until a non-empty list arrives.
	 */
	private int newestNoticeId;

	/**
	 * Last page requested: refresh sets it to 1, more raises it before asking, and a failed later
	 * page steps it back.
	 */
	private int page = 1;
	private View moreView;
	private View headRefeshView;
	private ProgressBar loadingprogress;
	private ProgressBar headRefeshProgress;
	private TextView moreTextView;
	/**
	 * Created once and reused on every onRetainNonConfigurationInstance call.
	 */
	private ResultHolder mResultHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);
		initSearchButton();
		setRefreshHandler(this);
		setComposeHandler(this);
		findViewById(R.id.activitynavbar).setVisibility(View.GONE);
		findViewById(R.id.friendsnavbar).setVisibility(View.GONE);

		LayoutInflater inflater = getLayoutInflater();
		// The footer starts with its spinner showing and its text hidden, because a first load
		// begins at the end of onCreate.
		moreView = inflater.inflate(R.layout.moreview, null);
		loadingprogress = (ProgressBar) moreView
				.findViewById(R.id.listLoadingProcess);
		loadingprogress.setVisibility(View.VISIBLE);
		moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
		moreTextView.setOnClickListener(this);
		moreTextView.setVisibility(View.GONE);
		
		// The header uses the same layout, but only its spinner is used, and it stays hidden until
		// a pull.
		headRefeshView = inflater.inflate(R.layout.moreview, null);
		headRefeshProgress = (ProgressBar) headRefeshView.findViewById(R.id.listLoadingProcess);
		headRefeshProgress.setVisibility(View.GONE);
		headRefeshView.findViewById(R.id.moreTextView).setVisibility(View.GONE);
		
		noticelistView = (ListView) findViewById(R.id.activitylist);
		noticeAdapter = new NoticesAdapter(this, noticelist, noticelistView,
				this.getClass().getName());
		// Header and footer are added before setAdapter, which older platform versions require for
		// addHeaderView.
		noticelistView.addFooterView(moreView);
		noticelistView.addHeaderView(headRefeshView);
		noticelistView.setAdapter(noticeAdapter);
		
		noticelistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the refresh header, so notices start at 1
				if (position < 1 || position>noticelist.size()) return;
				// The header shifts rows by one: tapping position 1 opens noticelist.get(0).
				Notice n = noticelist.get(position-1);
				
				Intent intent = new Intent(ShowPublicActivity.this, ShowMessageActivity.class);
				intent.putExtra(Util.Notice, n);
				startActivityForResult(intent, ShowMessageActivity.DELETE_POST_RESULT);
			}
			
		});
		
		// 为Notice列表设置下拉刷新和上拉读取更多
		noticelistView.setOnScrollListener(new AbsPullPushScrollListener() {
			@Override
			public void onPushMore() {
				more();
			}

			@Override
			public void onPullRefresh() {
				System.out.println("pull");
				getNewest();
			}

			@Override
			public int getCount() {
				return noticelist.size();
			}

			@Override
			public int getOffset() {
				// Two extra rows, the header and the footer, sit around the getCount() notices.
				return 2;
			}
		});
		
		// After a configuration change the previous instance's list and page come back through the
		// holder, and no request is made. Otherwise, or while the first page was still loading,
		// page 1 is fetched with a progress dialog.
		ResultHolder holder = (ResultHolder)getLastNonConfigurationInstance();
		// A holder with a null or empty list falls through to a fresh load, as if no state were
		// kept.
		if(holder != null && holder.mNoticeList!= null && !holder.mNoticeList.isEmpty()) {
			putNoticesInAdapter(holder.mNoticeList);
			page = holder.mNoticeListPage;
		} else {
			refresh();			
		}
	}

    /**
     * Sets isPull so the task makes the call that also takes newestNoticeId and puts the result in
     * front of the list. No dialog is shown; the header spinner shows instead.
     */
    protected void getNewest() {
        isPull = true;
        moreTextView.setVisibility(View.GONE);
        headRefeshProgress.setVisibility(View.VISIBLE);
        
        // The second parameter is used only because isPull is now true; page stays unchanged.
        new GetActivityTask(false).execute(1,newestNoticeId);
    }
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		if(mResultHolder == null) {
			mResultHolder =	new ResultHolder();
		}
		mResultHolder.mNoticeList = noticelist;
		mResultHolder.mNoticeListPage = page;
		return mResultHolder;
	}
	
	/**
	 * Carries the list reference and the page number from one instance to the next.
	 */
	private class ResultHolder {
		List<Notice> mNoticeList;
		int mNoticeListPage;
	}
	
	public void onClick(View v) {
		
		// Tapping the footer text loads the next page, the same as pushing the list past its end.
		if (v.getId() == R.id.moreTextView) {
			more();

		} else if (v.getId() == R.id.refreshbutton) {
			MobclickAgent.onEvent(ShowPublicActivity.this, "Nav_Refresh");
			refresh();
		} else if (v.getId() == R.id.composebutton) {
			MobclickAgent.onEvent(ShowPublicActivity.this, "Nav_Post_Message");
			Intent intent = new Intent(this, PostMessageActivity.class);
			intent.putExtra(Util.POSTTYPE, PostMsgType.PostMySelf.getType());
			startActivityForResult(intent, PostMessageActivity.POSTMSG_RESULT);
		}

	}

	/**
	 * Records the id of the first notice, which getNewest later sends. An empty list leaves
	 * newestNoticeId unchanged but still refreshes the adapter.
	 */
	private void putNoticesInAdapter(List<Notice> noticelisttmp) {
		if (!noticelisttmp.isEmpty()) {
			newestNoticeId = noticelisttmp.get(0).getNoticeid();
		}
		// Appends without clearing, so it must be called on an empty list to avoid duplicates.
		noticelist.addAll(noticelisttmp);
		noticeAdapter.notifyDataSetChanged();
	}

	private class GetActivityTask extends AsyncTask<Integer, Void, List<Notice>> {

		/**
		 * Set on the background thread when the call fails and read in onPostExecute; a non-null
		 * value means the result is null.
		 */
		BuloError error;
		Dialog dialog;
		/**
		 * The no-argument constructor, used by refresh, shows a dialog; more and getNewest pass
		 * false.
		 */
		Boolean showDialog = true;

		public GetActivityTask() {
		}
		GetActivityTask(Boolean showDialog) {
			this.showDialog = showDialog;
		}
		public void onPreExecute() {
			if(showDialog){
				dialog = DialogUtils.showProgressDialog(
						ShowPublicActivity.this, R.string.waiting, null);
			}
		}

		@Override
		protected List<Notice> doInBackground(Integer... params) {
			// This local list shadows the activity's list, so the background thread only builds a
			// new list and never touches the one the adapter reads.
			List<Notice> noticelist = null;
			try {
				if(!isPull){
					noticelist = getBuloAPI().getNoticesPublic(params[0],
							Util.MAX_COUNT,
							getSettings().getString(Util.OPT_Username, ""));
				}
				else{
					noticelist = getBuloAPI().getNoticesPublic(params[0],
							Util.MAX_COUNT,
							getSettings().getString(Util.OPT_Username, ""),params[1]);
				}
				return noticelist;
			} catch (BuloException e) {
				error = e.getError();
				return null;
			}

		}

		@Override
		public void onPostExecute(List<Notice> noticelisttmp) {
			if(showDialog){
				DialogUtils.dismissProgressDialog(dialog);
			}
			// On error nothing is added; a failed pull ends, and a failed next page is asked again.
			if (error != null) {
				DialogUtils.toastBuloError(ShowPublicActivity.this, error);
				if (isPull)
					isPull = false;
				else if (page > 1)
					page--;
				headRefeshProgress.setVisibility(View.GONE);
				loadingprogress.setVisibility(View.GONE);
			} else if (noticelisttmp != null) {
				if(!isPull){
				noticelist.addAll(noticelisttmp);
				}
				else{
					// Prepends: a list of ids [5, 4] and a result of [7, 6] become [7, 6, 5, 4].
					noticelist.addAll(0,noticelisttmp);
					isPull = false;
				}
				noticeAdapter.notifyDataSetChanged();
				// The newest notice shown is the one the next pull asks past.
				if (!noticelist.isEmpty())
					newestNoticeId = noticelist.get(0).getNoticeid();
				headRefeshProgress.setVisibility(View.GONE);
				loadingprogress.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Clears the list and resets page before the request, so the new page 1 is appended to an
	 * empty list.
	 */
	private void refresh() {
		page = 1;
		noticelist.clear();
		noticeAdapter.notifyDataSetChanged();

		moreTextView.setVisibility(View.GONE);
		loadingprogress.setVisibility(View.VISIBLE);
		new GetActivityTask().execute(page);
	}
	
	

	private void more() {
		moreTextView.setVisibility(View.GONE);
		loadingprogress.setVisibility(View.VISIBLE);
		// From page 1 this asks for page 2; on error onPostExecute steps back to 1.
		page += 1;
		new GetActivityTask(false).execute(page);
	}

}
