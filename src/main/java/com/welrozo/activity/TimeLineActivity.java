/*
 * Shows the programs for one selected hour as a list that is filled a page of 20 at a time by
 * background tasks. onCreate starts the first load, scrolling to the end requests the next page,
 * and the left and right header buttons step the hour back or forward, clear the list and reload
 * page 1. Each task adds itself to recentProgramTasks before it runs and removes itself when it
 * finishes, so onDestroy can cancel the ones still pending. One PopupWindow, created here and
 * handed to the adapter, is dismissed on scroll, touch, pause and key press.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.adapter.IndexObjectAdapter;
import com.welrozo.bean.Program;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间轴
 * 
 */
public class TimeLineActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private List<Program> programsList = new ArrayList<Program>();
	private int page = 1;
	/** 正在直播节目的适配器 */
	private IndexObjectAdapter playingProgramAdapter;
	private ProgressBar loadingprogress;
	private View moreView;
	private TextView moreTextView;
	/**
	 * Not kept in 0..23: the buttons just add or subtract, and uses wrap it with (curHour + 24) %
	 * 24.
	 */
	private int curHour;
	private Handler mHandler;
	private PopupWindow pw;
	/**
	 * Touched only from the UI thread, in onPreExecute and onPostExecute, so no locking is needed.
	 */
	private List<getRecentProgramTask> recentProgramTasks = new ArrayList<getRecentProgramTask>();

	@Override
	protected void onDestroy() {
		// Loads still running are cancelled, so none delivers into the list nulled below.
		for (getRecentProgramTask task : recentProgramTasks) {
			task.cancel(true);
		}
		if (programsList != null) {
			programsList.clear();
			programsList = null;
		}
		if (playingProgramAdapter != null) {
			playingProgramAdapter.clear();
			playingProgramAdapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle(getIntent().getExtras().getString("selecttime"));
		setCustomLeftHandler(R.string.prehour, this);
		setCustomRightHandler(R.string.nexthour, this);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// Wraps the hour for the title, e.g. curHour -1 gives (23) % 24 = 23, so
					// "23:00节目".
					setHeadTitle(selectTime[(curHour + 24) % 24]);
				}
			}
		};
		moreView = getLayoutInflater().inflate(R.layout.moreview, null);
		loadingprogress = (ProgressBar) moreView
				.findViewById(R.id.listLoadingProcess);
		loadingprogress.setVisibility(View.GONE);
		moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
		moreTextView.setOnClickListener(this);
		moreTextView.setVisibility(View.GONE);
		curHour = getIntent().getExtras().getInt("playingtime");

		ListView listView = new ListView(this);
		// The first load shows the waiting dialog and uses the hour from the intent unwrapped.
		new getRecentProgramTask(true).execute(page, curHour);

		View view = getLayoutInflater().inflate(R.layout.popupwindowstyle, null);

		// 初始化 PopupWindow
		if (pw == null)
			pw = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);

		// programsList is filled in place by onPostExecute and is never reassigned before
		// onDestroy.
		playingProgramAdapter = new IndexObjectAdapter(this, programsList,
				listView, 0, pw, true);
		listView.setAdapter(playingProgramAdapter);
		AbsPullPushScrollListener pullPushListener = new AbsPullPushScrollListener() {

			@Override
			public void onPushMore() {
				more();
			}

			@Override
			public void onPullRefresh() {
				refresh();
			}

			@Override
			public int getCount() {
				return programsList.size();
			}

			@Override
			public int getOffset() {
				return 0;
			}
		};
		pullPushListener.setOnScrollChangedListen(new AbsPullPushScrollListener.OnScrollChangedListen() {

			public void onScrollChanged(int scrollState) {
				if (pw != null && pw.isShowing())
					pw.dismiss();
			}

		});
		listView.setOnScrollListener(pullPushListener);

		setContentView(listView);
	}

	/**
	 * Only redraws the rows already loaded; it sends no request.
	 */
	protected void refresh() {
		playingProgramAdapter.notifyDataSetChanged();
	}

	protected void more() {
		// page is advanced before the request, so after the first load on page 1 the first push
		// asks for page 2.
		page++;
		new getRecentProgramTask(false).execute(page, (curHour + 24) % 24);
		loadingprogress.setVisibility(View.VISIBLE);
	}

	private String selectTime[] = { "00:00节目", "01:00节目", "02:00节目", "03:00节目",
			"04:00节目", "05:00节目", "06:00节目", "07:00节目", "08:00节目", "09:00节目",
			"10:00节目", "11:00节目", "12:00节目", "13:00节目", "14:00节目", "15:00节目",
			"16:00节目", "17:00节目", "18:00节目", "19:00节目", "20:00节目", "21:00节目",
			"22:00节目", "23:00节目" };

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.customleft:
			if (pw != null && pw.isShowing()) {
				pw.dismiss();
			}
			// Resetting page and clearing the list first keeps the new hour's results from being
			// appended to the old ones.
			page = 1;
			curHour--;
			programsList.clear();
			// The what value 0 is the only one the handler acts on, and it updates the title.
			mHandler.sendEmptyMessage(0);
			new getRecentProgramTask(true).execute(page, (curHour + 24) % 24);
			// Shows the emptied list at once while the new page loads.
			playingProgramAdapter.notifyDataSetChanged();
			break;
		case R.id.customright:
			if (pw != null && pw.isShowing()) {
				pw.dismiss();
			}
			page = 1;
			curHour++;
			programsList.clear();
			mHandler.sendEmptyMessage(0);
			new getRecentProgramTask(true).execute(page, (curHour + 24) % 24);
			playingProgramAdapter.notifyDataSetChanged();
			break;

		}
	}

	/**
	 * 获取最近直播的节目列表
	 * 
	 */
	private class getRecentProgramTask extends
			AsyncTask<Integer, Void, List<Program>> {
		Dialog dialog;
		boolean showDialog;

		public getRecentProgramTask(boolean showDialog) {
			this.showDialog = showDialog;
		}

		@Override
		protected List<Program> doInBackground(Integer... params) {
			List<Program> programs;
			try {
				// params[0] is the page and params[1] the hour, with 20 items per page; a
				// BuloException gives null.
				programs = getBuloAPI().getRecentHourPrograms(params[0], 20,
						params[1]);
			} catch (BuloException e) {
				e.printStackTrace();
				programs = null;
			}
			return programs;
		}

		@Override
		protected void onPostExecute(List<Program> result) {
			super.onPostExecute(result);
			// Once finished, the task drops out of the list so onDestroy no longer cancels it.
			recentProgramTasks.remove(this);
			// A null result leaves the list as it was, while the dialog and footer are still
			// hidden below.
			if (result != null) {
				programsList.addAll(result);
				playingProgramAdapter.notifyDataSetChanged();
			}
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// Hides the footer spinner that more() shows, whether or not the load succeeded.
			loadingprogress.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			recentProgramTasks.add(this);
			if (showDialog) {
				// Only resets and the first load ask for the dialog; page loads from more() rely
				// on the footer spinner.
				dialog = DialogUtils.showProgressDialog(TimeLineActivity.this,
						R.string.waiting, null);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (pw != null && pw.isShowing())
				pw.dismiss();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onPause() {
		// 如果 popupwindow 已经显示 ，就将其关闭
		if (pw != null && pw.isShowing())
			pw.dismiss();
		super.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// 如果 popupwindow 已经显示 ，就将其关闭
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
			// Returning true consumes the key, so Back only closes an open popup and does not
			// leave the screen.
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
}
