/*
 * Shows a paged list of votes, either one user's votes or the hot votes, picked by the HOT extra.
 * onCreate sets the title, adds a header and a footer to the list, and starts the first load
 * through refresh(). Scrolling to the end calls more(), which advances the page. Each load runs a
 * GetVoteListTask off the main thread. That task appends its results to the votelist shared with
 * the adapter and, on failure, rolls the page number back.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.VoteAdapter;
import com.welrozo.bean.Vote;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ShowVoteListActivity extends BaseActivity implements View.OnClickListener {

	private List<Vote> votelist = new ArrayList<Vote>();
	private VoteAdapter voteAdapter;
	private TextView moreTextView;
	private ListView voteListView;
	private ProgressBar loadingprogress;
	private View moreView;
	/**
	 * Last page requested, counting from 1; refresh() resets it to 1, more() advances it before
	 * the fetch, and a failed fetch steps it back.
	 */
	private int page = 1;
	private int userid = 0;
	/**
	 * The task's switch handles 0 (one user's votes) and 1 (hot votes); any nonzero value also
	 * sets the hot-votes title.
	 */
	private int type = 0;
	private ProgressBar headRefeshProgress;
	private View headRefeshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voteandguesslist);
		setRefreshHandler(this);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(5);
		// A missing UserID extra reads as 0. The task then takes the id from getUserInfo(0), off
		// the main thread.
		userid = getIntent().getIntExtra(Util.UserID, 0);
		type = getIntent().getIntExtra(Util.HOT, 0);
		String headTitle = "";
		if (userid != 0) {
			headTitle = getResources().getString(R.string.ta_string)
					+ getResources().getString(R.string.vote);
		} else {
			headTitle = getResources().getString(R.string.wo_string)
					+ getResources().getString(R.string.vote);
		}
		// The IsMyself flag forces the "my votes" title even when a user id was passed, and a
		// nonzero HOT value below overrides both.
		if (getIntent().getBooleanExtra(Util.IsMyself, false)) {
			headTitle = getResources().getString(R.string.wo_string)
					+ getResources().getString(R.string.vote);
		}

		if (type != 0) {
			headTitle = getResources().getString(R.string.search_hotvote);
		}
		this.setHeadTitle(headTitle);

		voteListView = (ListView) findViewById(R.id.list);
		LayoutInflater inflater = getLayoutInflater();
		moreView = inflater.inflate(R.layout.moreview, null);
		loadingprogress = (ProgressBar) moreView
				.findViewById(R.id.listLoadingProcess);
		loadingprogress.setVisibility(View.GONE);
		moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
		moreTextView.setOnClickListener(this);
		moreTextView.setVisibility(View.GONE);

		headRefeshView = inflater.inflate(R.layout.moreview, null);
		headRefeshProgress = (ProgressBar) headRefeshView
				.findViewById(R.id.listLoadingProcess);
		headRefeshProgress.setVisibility(View.GONE);
		((TextView) headRefeshView.findViewById(R.id.moreTextView))
				.setVisibility(View.GONE);

		// The adapter is handed votelist itself, so addAll on that list followed by
		// notifyDataSetChanged is what updates the rows.
		voteAdapter = new VoteAdapter(this, votelist, voteListView);
		voteListView.addHeaderView(headRefeshView);
		voteListView.addFooterView(moreView);
		voteListView.setAdapter(voteAdapter);
		voteListView.setOnScrollListener(new AbsPullPushScrollListener() {
			@Override
			public void onPullRefresh() {
			}

			@Override
			public void onPushMore() {
				more();
			}

			@Override
			public int getCount() {
				return votelist.size();
			}

			@Override
			public int getOffset() {
				return 2;
			}
		});
		if (votelist.size() == 0)
			refresh();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.moreTextView) {

		} else if (v.getId() == R.id.refreshbutton) {
			MobclickAgent.onEvent(ShowVoteListActivity.this, "Nav_Refresh");
			refresh();
		}
	}

	/**
	 * Empties the shown rows before fetching, so page 1 replaces the list rather than adding to
	 * it; this path shows the blocking progress dialog.
	 */
	private void refresh() {
		page = 1;
		votelist.clear();
		voteAdapter.notifyDataSetChanged();
		new GetVoteListTask(userid).execute(page);
	}

	private void more() {
		moreTextView.setVisibility(View.GONE);
		loadingprogress.setVisibility(View.VISIBLE);
		page++;
		new GetVoteListTask(userid, false).execute(page);
	}

	/**
	 * Fetches one page in the background; error is written in doInBackground and read in
	 * onPostExecute, which runs afterwards on the main thread, so all list and view changes happen
	 * there.
	 */
	private class GetVoteListTask extends AsyncTask<Integer, Void, List<Vote>> {
		int userid;
		Dialog dialog;
		BuloError error;
		Boolean showDialog;

		public GetVoteListTask(int uid) {
			this.userid = uid;
			showDialog = true;
		}

		public GetVoteListTask(int uid, Boolean showDialog) {
			this.userid = uid;
			this.showDialog = showDialog;
		}

		@Override
		public void onPreExecute() {
			if (showDialog)
				dialog = DialogUtils.showProgressDialog(
						ShowVoteListActivity.this, R.string.waiting, null);
		}

		@Override
		protected List<Vote> doInBackground(Integer... params) {
			List<Vote> votes = null;
			try {
				switch (type) {
				case 0:
					if (userid == 0) {
						// The resolved id is kept only in this task, so the activity's userid
						// stays 0 and each later page resolves it again.
						userid = getBuloAPI().getUserInfo(0).getUserId();
					}
					votes = getBuloAPI().getVotesByUserId(userid, page, Util.MAX_COUNT);
					break;
				case 1:
					votes = getBuloAPI().getHotVotes(page, Util.MAX_COUNT);
					break;
				}
			} catch (BuloException e) {
				error = e.getError();
			}
			return votes;
		}

		@Override
		public void onPostExecute(List<Vote> votes) {
			if (showDialog)
				DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(ShowVoteListActivity.this
						.getApplication(), error);
				// Undoes the increment from more(): a failed page 3 leaves page at 2, and the next
				// push asks for page 3 again.
				page--;
				loadingprogress.setVisibility(View.GONE);
			} else {
				votelist.addAll(votes);
				voteAdapter.notifyDataSetChanged();
				loadingprogress.setVisibility(View.GONE);
			}
		}
	}
}
