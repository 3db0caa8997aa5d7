/*
 * Shows a paged list of guesses, either one user's (by the user id extra) or the hot ones (when
 * the hot-type extra is non-zero). onCreate builds the title and wraps the ListView with a header
 * and footer progress view. It then loads page one. Scrolling near the end calls more(), and the
 * refresh button calls refresh(). Both start GetGuessListTask, which fetches one page in the
 * background and appends it to the shared guesslist that GuessAdapter displays. The page field is
 * shared state: it is advanced before a request and rolled back when the request fails.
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
import com.welrozo.adapter.GuessAdapter;
import com.welrozo.bean.Guess;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞猜
 * 
 */
public class ShowGuessListActivity extends BaseActivity implements View.OnClickListener {

	private GuessAdapter guessAdapter;
	private List<Guess> guesslist = new ArrayList<Guess>();
	private ListView guessListView;
	private TextView moreTextView; // 加载更多
	private View moreView; // 加载更多视图
	private ProgressBar loadingprogress;
	private ProgressBar headRefeshProgress;
	private View headRefeshView;
	/**
	 * Starts at 1. more() increments it before fetching and the task decrements it on error, so
	 * the next attempt asks for the same page again.
	 */
	private int page = 1;// 第几页
	private int userid = 0;
	/**
	 * Chooses the request in doInBackground: 0 loads guesses by userid, 1 loads hot guesses.
	 */
	private int type = 0;//0:默认，1:首页热门

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.voteandguesslist);

		setRefreshHandler(this);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the status-bar notification posted under id 4 when this list opens.
		mNotificationManager.cancel(4);

		userid = getIntent().getIntExtra(Util.UserID, 0);
		type= getIntent().getIntExtra(Util.HOT, 0);
		String headTitle;
		
		if (userid != 0) {
			headTitle = getResources().getString(R.string.ta_string)
					+ getResources().getString(R.string.guess);
		} else {
			headTitle = getResources().getString(R.string.wo_string)
					+ getResources().getString(R.string.guess);
		}

		// Title precedence ends up as: a non-zero type gives the hot title, then the IsMyself
		// flag, then whether a user id was passed.
		if (getIntent().getBooleanExtra(Util.IsMyself, false)) {
			headTitle = getResources().getString(R.string.wo_string)
					+ getResources().getString(R.string.guess);
			
		}
		if(type!=0)
		{
			headTitle=this.getResources().getString(R.string.search_hotquiz);
		}
		setHeadTitle(headTitle);
		

		guessListView = (ListView) this.findViewById(R.id.list);
		LayoutInflater inflater = getLayoutInflater();
		moreView = inflater.inflate(R.layout.moreview, null);
		loadingprogress = (ProgressBar) moreView.findViewById(R.id.listLoadingProcess);
		loadingprogress.setVisibility(View.GONE);

		moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
		moreTextView.setOnClickListener(this);
		moreTextView.setVisibility(View.GONE);

		// 加载顶部刷新图标
		headRefeshView = inflater.inflate(R.layout.moreview, null);
		headRefeshProgress = (ProgressBar) headRefeshView.findViewById(R.id.listLoadingProcess);
		headRefeshProgress.setVisibility(View.GONE);
		headRefeshView.findViewById(R.id.moreTextView).setVisibility(View.GONE);

		guessAdapter = new GuessAdapter(this, guesslist, guessListView);
		// Header and footer are added before setAdapter, which older Android ListView versions
		// require.
		guessListView.addFooterView(moreView);
		guessListView.addHeaderView(headRefeshView);

		guessListView.setAdapter(guessAdapter);

		guessListView.setOnScrollListener(new AbsPullPushScrollListener() {

			@Override
			public int getCount() {
				return guesslist.size();
			}
			
			public int getOffset()
			{
				return 2;
			}

			@Override
			public void onPushMore() {
				more();
			}

			@Override
			public void onPullRefresh() {

			}
		});
		
		// The list is freshly created here, so the first page is requested on every create.
		if (guesslist.size() == 0) {
			refresh();
		}
	}

	/**
	 * 点击事件监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreTextView:

			break;
		case R.id.refreshbutton:
			MobclickAgent.onEvent(this, "Nav_Refresh");
			refresh();
			break;
		}
	}

	/**
	 * 更多信息
	 */
	private void more() {
		moreTextView.setVisibility(View.GONE);
		loadingprogress.setVisibility(View.VISIBLE);
		// Advances the page before the request; the task reads this field when it runs.
		page += 1;
		new GetGuessListTask(userid, false).execute(page);
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		page = 1;
		// Clearing and notifying first empties the visible list before the refresh result arrives.
		// A refresh shows a blocking progress dialog, while more() only shows the footer spinner.
		guesslist.clear();
		guessAdapter.notifyDataSetChanged();
		new GetGuessListTask(userid, true).execute(page);
	}

	/**
	 * 获得竞猜列表
	 * 
	 */
	private class GetGuessListTask extends AsyncTask<Integer, Void, List<Guess>> {
		Dialog dialog;
		BuloError error;

		/**
		 * Own copy of the user id given at construction. The page and type, by contrast, are read
		 * from the activity fields when the background work runs.
		 */
		int userid;
		Boolean showDialog;

		public GetGuessListTask(int uid, Boolean showDialog) {
			userid = uid;
			this.showDialog = showDialog;
		}

		@Override
		public void onPreExecute() {
			if (showDialog) {
				dialog = DialogUtils.showProgressDialog(ShowGuessListActivity.this, R.string.waiting, null);
			}
		}

		@Override
		protected List<Guess> doInBackground(Integer... params) {
			List<Guess> guesses = null;
			try {
				switch(type)
				{
				case 0:
					// Uses the activity's page field rather than the execute() parameter.
					guesses = getBuloAPI().getGuessByUserId(userid, page, Util.MAX_COUNT);
					break;
				case 1://首页热门竞猜
					guesses= getBuloAPI().getHotGuess(page, Util.MAX_COUNT);
					break;
				}
				
			} catch (BuloException e) {
				// Keeps the error for onPostExecute so it is reported on the UI thread; guesses
				// stays null in this case.
				error = e.getError();
			}
			return guesses;
		}

		@Override
		public void onPostExecute(List<Guess> guesses) {
			if (showDialog) {
				DialogUtils.dismissProgressDialog(dialog);
			}

			// On failure: shows the error, undoes the page increment from more(), hides the footer
			// spinner and leaves the list unchanged.
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
				page--;
				loadingprogress.setVisibility(View.GONE);
				return;
			}
			// An empty page appends nothing, but the adapter is still notified and the spinner
			// hidden below.
			if (guesses.size() != 0)
				guesslist.addAll(guesses);

			guessAdapter.notifyDataSetChanged();
			loadingprogress.setVisibility(View.GONE);
		}
	}
}
