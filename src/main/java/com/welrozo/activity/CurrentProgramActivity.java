/*
 * Shows a paged list of programs for category 0 and loads each page in a background task.
 * refresh() starts again at page 1 and empties the list. more() asks for the next page and is
 * started by the scroll listener or by tapping the footer. Each finished task appends its rows to
 * the list that the adapter reads. It shows the "more" footer only after a full page, and it steps
 * the page number back when the request fails. The compose button opens the message composer
 * instead of loading anything.
 */
package com.welrozo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.CurrentProgramAdapter;
import com.welrozo.bean.Program;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class CurrentProgramActivity extends BaseActivity implements View.OnClickListener {

	private ListView programlistview;
	/**
	 * Backing list shared with the adapter: refresh() clears it and each finished task appends to
	 * it, so every change is followed by notifyDataSetChanged().
	 */
	private List<Program> programlist = new ArrayList<Program>();
	private TextView moreTextView;
	/**
	 * Page last requested, counting from 1; the task's error path and more() both change it.
	 */
	private int page = 1;
	/**
	 * Holds the most recent task so that refresh() can cancel a load that is still running.
	 */
	private AsyncTask<Integer, Void, List<Program>> task;
	private ProgressBar loadingprogress, headRefeshProgress;
	private CurrentProgramAdapter programAdapter;
	private int category = 0;
	private View moreView, headRefeshView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.currentprogram);
		// Routes the refresh and compose buttons to onClick below.
		setRefreshHandler(this);
		setComposeHandler(this);

		LayoutInflater inflater = getLayoutInflater();
		moreView = inflater.inflate(R.layout.moreview, null);
		loadingprogress = (ProgressBar) moreView.findViewById(R.id.listLoadingProcess);
		loadingprogress.setVisibility(View.GONE);
		moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
		moreTextView.setOnClickListener(this);
		moreTextView.setVisibility(View.GONE);
		
		headRefeshView = inflater.inflate(R.layout.moreview, null);
		headRefeshProgress = (ProgressBar) headRefeshView.findViewById(R.id.listLoadingProcess);
		headRefeshProgress.setVisibility(View.GONE);
		headRefeshView.findViewById(R.id.moreTextView).setVisibility(View.GONE);
		
		programlistview = (ListView) findViewById(R.id.currentprogramlist);
		programAdapter = new CurrentProgramAdapter(this, programlist, programlistview);
		// The footer is added before setAdapter, because older ListView versions accept footers
		// only before an adapter is set.
		programlistview.addFooterView(moreView);
		programlistview.setAdapter(programAdapter);
		programlistview.setOnScrollListener(new AbsPullPushScrollListener() {

			@Override
			public void onPullRefresh() {
			}

			@Override
			public void onPushMore() {
				more();
			}

			@Override
			public int getOffset() {
				return 1;
			}

			@Override
			public int getCount() {
				return programlist.size();
			}
		});

		// First load of page 1 when the screen opens.
		refresh();
	}

	/**
	 * Starts again from page 1, dropping a load still running. Clearing after starting the task is
	 * still in time, because onPostExecute runs on the UI thread only after this method returns.
	 */
	private void refresh() {
		page = 1;
		if (task != null) {
			task.cancel(true);
		}
		task = new GetRecentProgramTask().execute(page, category);
		programlist.clear();
		programAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.refreshbutton) {
			MobclickAgent.onEvent(this,"Nav_Refresh");
			refresh();
		} else if (v.getId() == R.id.moreTextView) {
			more();
		}

		else if (v.getId() == R.id.composebutton) {
			MobclickAgent.onEvent(this, "Nav_Post_Message");
			Intent i = new Intent(this, PostMessageActivity.class);
			i.putExtra(Util.POSTTYPE, PostMsgType.PostMySelf.getType());
			// Opens the composer in post-myself mode, with POSTMSG_RESULT as its request code.
			startActivityForResult(i, PostMessageActivity.POSTMSG_RESULT);
		}
	}

	private void more() {
		moreTextView.setVisibility(View.GONE);
		loadingprogress.setVisibility(View.VISIBLE);
		// The page number moves forward before the request, so each push or tap asks for the page
		// after the last one requested. A failed request moves it back.
		page += 1;
		task = new GetRecentProgramTask().execute(page, category);
	}

	private class GetRecentProgramTask extends AsyncTask<Integer, Void, List<Program>> {
		@Override
		public void onPreExecute() {
			loadingprogress.setVisibility(View.VISIBLE);
		}

		BuloError error;

		@Override
		protected List<Program> doInBackground(Integer... args) {
			// On failure the result stays null and error is set; onPostExecute checks error first,
			// so addAll never sees null.
			List<Program> result = null;
			try {
				result = getBuloAPI().getRecentPrograms(args[0], Util.MAX_COUNT, args[1]);
			} catch (BuloException e) {
				error = e.getError();
			}
			return result;
		}

		@Override
		public void onPostExecute(List<Program> result) {
			loadingprogress.setVisibility(View.GONE);
			if (error != null) {
				// This undoes the increment made in more(). If the first load after refresh()
				// fails, page drops from 1 to 0, so the next more() asks for page 1 again.
				page--;
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				programlist.addAll(result);
				programAdapter.notifyDataSetChanged();
				// A page shorter than MAX_COUNT means there is nothing after it, so the footer
				// hides; a full page leaves the footer visible so the user can ask for more.
				if (result.size() < Util.MAX_COUNT) {
					moreTextView.setVisibility(View.GONE);
				} else {
					moreTextView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
