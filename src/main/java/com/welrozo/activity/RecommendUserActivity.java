/*
 * Lists users recommended by the server, all checked by default, and lets the user follow the
 * checked ones before moving on. userlist and the parallel userChecked list are shared with
 * RecommendUserAdapter and must stay index-aligned. The select-all box, the adapter's per-item
 * callback and FollowTask all read or write them by position. The first page loads on creation.
 * After following, or when loading fails, GotoNext opens IndexActivity if a user came in the
 * intent and FirstEditUserActivity otherwise.
 */
package com.welrozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.adapter.RecommendUserAdapter;
import com.welrozo.adapter.RecommendUserAdapter.OnUserItemCheckClickListener;
import com.welrozo.bean.UserInfo;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserActivity extends BaseActivity implements OnClickListener,
		OnUserItemCheckClickListener {

	private static final String TAG = "RecommendUserActivity";

	private ListView userlistView;
	private List<UserInfo> userlist = new ArrayList<UserInfo>();
	/**
	 * Entry i tells whether user i in userlist is checked.
	 */
	private List<Boolean> userChecked = new ArrayList<Boolean>();
	/**
	 * Non-null only when the intent carried a user or GetUserInfoTask succeeded; it decides
	 * GotoNext's target.
	 */
	private UserInfo userinfo;
	private CheckBox checkBoxAll;

	private ProgressBar headRefeshProgress;
	private View headRefeshView;

	private RecommendUserAdapter userAdapter;
	private View moreView;
	private ProgressBar loadingprogress;
	private TextView moreTextView;
	private int userid = 0;
	/**
	 * Page number sent to the server; refresh resets it to 1.
	 */
	private int page = 1;
	private Button fixUserButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommendusers);

		userinfo = getIntent().getParcelableExtra(Util.User);

		userlistView = (ListView) findViewById(R.id.recommendlist);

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
		View headRefeshTextView = headRefeshView.findViewById(R.id.moreTextView);
		headRefeshTextView.setVisibility(View.GONE);

		userAdapter = new RecommendUserAdapter(this, userlist, userlistView, userChecked);

		// The footer is added before setAdapter, the order ListView demands on older platform
		// versions.
		userlistView.addFooterView(moreView);
		userlistView.setAdapter(userAdapter);

		userlistView.setOnScrollListener(new AbsPullPushScrollListener() {

			@Override
			public void onPushMore() {
			}

			@Override
			public void onPullRefresh() {
			}

			@Override
			public int getCount() {
				return userlist.size();
			}

			@Override
			public int getOffset() {
				return 1;
			}

		});

		// The list is empty on creation, so the first page is always requested here.
		if (userlist.size() == 0) {
			refresh();
		}

		checkBoxAll = (CheckBox) findViewById(R.id.checkboxAll);

		checkBoxAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Rebuilds the flags from scratch, one per loaded user, so the box sets every row
				// to the same state.
				userChecked.clear();
				for (int i = 0; i < userlist.size(); i++) {
					userChecked.add(isChecked);
				}
				if (DEBUG) {
					Log.d(TAG, "onCheckedChanged: " + isChecked);
				}
				userAdapter.notifyDataSetChanged();
			}
		});
		fixUserButton = (Button) findViewById(R.id.fixusersButton);
		fixUserButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the live lists, so the task sends whatever is checked at the moment it
				// runs.
				new FollowTask(userlist, userChecked).execute();
			}
		});
	}

	private void GotoNext() {
		Intent intent;
		if (userinfo != null) {
			intent = new Intent(RecommendUserActivity.this, IndexActivity.class);
		} else {
			intent = new Intent(RecommendUserActivity.this, FirstEditUserActivity.class);
		}
		startActivity(intent);
		this.finish();
	}

	private void refresh() {
		page = 1;
		// The clear below still happens before any result is added, because onPostExecute runs on
		// this same main thread only after the current call returns.
		new GetRecommendsTask().execute(page);
		userlist.clear();
		userAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View arg0) {

	}

	private class GetRecommendsTask extends AsyncTask<Integer, Void, List<UserInfo>> {
		Dialog dialog;
		BuloError error;

		@Override
		protected void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(RecommendUserActivity.this, R.string.waiting,
					null);
		}

		@Override
		protected List<UserInfo> doInBackground(Integer... params) {
			List<UserInfo> users = null;
			try {
				// Asks for Util.MAX_COUNT users of the page given in params[0].
				users = getBuloAPI().getRecommendUsers(params[0], Util.MAX_COUNT);

			} catch (BuloException e) {
				error = e.getError();
			}

			return users;
		}

		@Override
		protected void onPostExecute(List<UserInfo> users) {
			DialogUtils.dismissProgressDialog(dialog);

			if (error == null) {
				// The results are appended and each row is flagged checked, then the intro dialog
				// is shown. On failure a toast appears and the screen is left via GotoNext.
				userlist.addAll(users);
				for (int i = 0; i < userlist.size(); i++) {
					userChecked.add(true);
				}
				userAdapter.notifyDataSetChanged();
				loadingprogress.setVisibility(View.GONE);
				showRecommendTextDialog();
			} else {
				DialogUtils.toastBuloError(RecommendUserActivity.this, error);
				GotoNext();
			}
		}

		private void showRecommendTextDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(RecommendUserActivity.this);

			String s = "关注这些有趣的人吧";
			s += "\n";
			s += "“每一架飞机上面，一定有一位空中小姐是你想关注的”——电影《重庆森林》";

			builder.setMessage(s);

			builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});

			builder.create().show();

		}

	}

	private class GetUserInfoTask extends AsyncTask<Void, Void, UserInfo> {
		Dialog dialog;
		BuloError error;

		@Override
		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(RecommendUserActivity.this, R.string.waiting,
					null);
		}

		@Override
		protected UserInfo doInBackground(Void... params) {
			UserInfo user = null;
			try {
				// Passes id 0 to getUserInfo. On success the result replaces userinfo.
				user = getBuloAPI().getUserInfo(0);
			} catch (BuloException e) {
				error = e.getError();
			}

			return user;
		}

		@Override
		public void onPostExecute(UserInfo user) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				userinfo = user;
				// For example, 2 followers opens IndexActivity and closes this screen; 0 or 1
				// followers stays here.
				if (user.getFollowers_count() > 1) {
					Intent intent = new Intent(RecommendUserActivity.this, IndexActivity.class);
					startActivity(intent);
					RecommendUserActivity.this.finish();
				}
			}
		}
	}

	@Override
	public void onUserCheckClick(int position, Boolean checked) {
		// position must be below userChecked.size(), which holds once a load or the select-all box
		// has filled the flags.
		userChecked.set(position, checked);
	}

	@Override
	public void onUserImageClick(UserInfo user) {
		Intent intent = new Intent(this, UserActivity.class);
		intent.putExtra(Util.User, user);
		startActivity(intent);
	}

	private class FollowTask extends AsyncTask<Void, Void, Void> {
		private List<UserInfo> users;
		private List<Boolean> userCheck;
		Dialog dialog;
		BuloError error;
		UserInfo user;

		FollowTask(List<UserInfo> users, List<Boolean> userCheck) {
			this.users = users;
			this.userCheck = userCheck;
		}

		@Override
		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(RecommendUserActivity.this, R.string.waiting,
					null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (users != null) {
					// Comma-separated ids of the checked users
					String usersString = "";
					for (int i = 0; i < users.size(); i++) {
						if (userCheck.get(i)) {
							usersString += users.get(i).getUserId();
							usersString += ",";
						}
					}
					if (DEBUG) {
						Log.d(TAG, usersString);
					}
					getBuloAPI().followUsers(usersString);

					return null;
				}

			} catch (BuloException e) {
				// The error is recorded, but onPostExecute moves on through GotoNext either way.
				error = e.getError();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {

			DialogUtils.dismissProgressDialog(dialog);
			GotoNext();
		}
	}
}
