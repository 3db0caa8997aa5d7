/*
 * Runs a search over programs, users or notices and shows the results in one of three list views,
 * picked by a radio group. A search starts either in onCreate from an ACTION_SEARCH intent
 * carrying the query and a SearchType name, or from the submit button; each start launches one
 * AsyncTask that calls the API off the UI thread and then, on the UI thread, replaces the backing
 * list its adapter was built over and refreshes that adapter. Each task shows a progress dialog
 * while it runs and toasts any error instead of touching the list. User rows can follow or
 * unfollow through FollowTask, and row clicks open detail screens with the chosen bean.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.adapter.NoticesAdapter;
import com.welrozo.adapter.ProgramsAdapter;
import com.welrozo.adapter.UsersAdapter;
import com.welrozo.adapter.UsersAdapter.OnUserItemButtonClickListener;
import com.welrozo.bean.Notice;
import com.welrozo.bean.Program;
import com.welrozo.bean.UserInfo;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.provider.SuggestionProvider;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnClickListener,
		OnUserItemButtonClickListener {
	private EditText searchEdit;

	private RadioButton programRadio;
	private RadioButton userRadio;
	private RadioButton blogRadio;

	private RadioGroup searchresultGroup;
	private Button searchSubmit;
	private InputMethodManager imm;
	private UsersAdapter userAdapter;
	private ProgramsAdapter programAdapater;
	private NoticesAdapter noticeAdapter;
	private ListView noticelistview;
	
	private SearchRecentSuggestions suggestions;

	private ListView programlistview;
	/**
	 * Page index sent with every program search; it starts at 1 and this class never changes it,
	 * so each search asks for the first page.
	 */
	private int program_page = 1;

	private ListView userlistview;
	private int user_page = 1;

	private int notice_page = 1;

	private String TAG = "SearchActivity";
	/**
	 * Backing lists are shared with their adapters, so the tasks below must clear and refill these
	 * same instances rather than replace them.
	 */
	private List<Program> programlist = new ArrayList<Program>();
	private List<UserInfo> userlist = new ArrayList<UserInfo>();
	private List<Notice> noticelist = new ArrayList<Notice>();

	/**
	 * Shows a type-specific "no result" message; a task makes it visible only when its search
	 * returns an empty list.
	 */
	private TextView searchEmptyResultText = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.searchresult);

		searchEdit = (EditText) findViewById(R.id.search_edit);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hides the soft keyboard so it does not cover the results when the screen opens.
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		searchSubmit = (Button) findViewById(R.id.search_submit);
		searchSubmit.setOnClickListener(this);
		programlistview = (ListView) findViewById(R.id.searchprogramlist);
		userlistview = (ListView) findViewById(R.id.searchuserlist);
		noticelistview = (ListView) findViewById(R.id.searchbloglist);

		userAdapter = new UsersAdapter(this, userlist, userlistview);
		userlistview.setAdapter(userAdapter);

		programAdapater = new ProgramsAdapter(this, programlist,
				programlistview);
		programlistview.setAdapter(programAdapater);

		noticeAdapter = new NoticesAdapter(this, noticelist, noticelistview);
		noticelistview.setAdapter(noticeAdapter);

		programRadio = (RadioButton) this.findViewById(R.id.searchProgramRadio);
		userRadio = (RadioButton) this.findViewById(R.id.searchUserRadio);
		blogRadio = (RadioButton) this.findViewById(R.id.searchBlogRadio);

		searchEmptyResultText = (TextView) findViewById(R.id.search_result_empty_text);

		searchresultGroup = (RadioGroup) findViewById(R.id.searchRadiogroup);
		// Hides all three lists and shows only the one for the checked radio id. Because this
		// listener is registered before the intent is handled, the setChecked calls further down
		// also run it.
		searchresultGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (DEBUG) {
					Log.d(TAG, "checkedId =" + checkedId);
				}
				programlistview.setVisibility(View.GONE);
				userlistview.setVisibility(View.GONE);
				noticelistview.setVisibility(View.GONE);

				if (checkedId == R.id.searchProgramRadio) {
					programlistview.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.searchUserRadio) {
					userlistview.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.searchBlogRadio) {
					noticelistview.setVisibility(View.VISIBLE);
				}
			}
		});
		
		suggestions = new SearchRecentSuggestions(this, SuggestionProvider.AUTHORITY, SuggestionProvider.MODE);
		
		Intent intent = getIntent();

		// Only a search intent starts a search here; any other launch just shows the empty screen.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);

			searchEdit.setText(query);

			SearchType what = SearchType.Program;

			// The extra must be a SearchType constant name (for example "User"), because valueOf
			// throws IllegalArgumentException for any other string; with no extra, Program is
			// searched.
			String strWhat = intent.getStringExtra(Util.SearchWhat);

			if (strWhat != null) {
				what = SearchType.valueOf(strWhat);
			}

			programlistview.setVisibility(View.GONE);
			userlistview.setVisibility(View.GONE);
			noticelistview.setVisibility(View.GONE);
			searchEmptyResultText.setVisibility(View.GONE);
			switch (what) {
			case User:
				userRadio.setChecked(true);
				userlistview.setVisibility(View.VISIBLE);
				new SearchUserTask().execute(query);
				break;
			case Program:
				programRadio.setChecked(true);
				programlistview.setVisibility(View.VISIBLE);
				new SearchProgramTask().execute(query);
				break;
			case Blog:
				blogRadio.setChecked(true);
				noticelistview.setVisibility(View.VISIBLE);
				new SearchNoticeTask().execute(query);
				break;
			}
			
			// Records the query for the recent-suggestions provider, with no second display line.
			suggestions.saveRecentQuery(query, null);
		}

		userlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions past the end of userlist are ignored, so only a loaded entry is
				// opened.
				if (arg2 < userlist.size()) {
					Intent intent = new Intent(SearchActivity.this,
							UserActivity.class);
					intent.putExtra(Util.User, userlist.get(arg2));
					startActivity(intent);
				}
			}
		});

		noticelistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 < noticelist.size()) {
					Notice notice = noticelist.get(arg2);
					Intent intent = new Intent(SearchActivity.this,
							ShowMessageActivity.class);
					intent.putExtra(Util.Notice, notice);
					startActivity(intent);
				}
			}
		});

	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_submit) {

			// An empty box starts no search and saves no suggestion.
			if (TextUtils.isEmpty(searchEdit.getText())) {
				return;
			}

			String query = searchEdit.getText().toString();

			// Hides the previous "no result" message before the new search; the task shows it
			// again if this search is also empty.
			searchEmptyResultText.setVisibility(View.GONE);

			// The checked radio picks the task; with no button checked the id matches no case and
			// a program search runs.
			switch (searchresultGroup.getCheckedRadioButtonId()) {
			case R.id.searchProgramRadio:
				new SearchProgramTask().execute(query);
				break;
			case R.id.searchUserRadio:
				new SearchUserTask().execute(query);
				break;
			case R.id.searchBlogRadio:
				new SearchNoticeTask().execute(query);
				break;
			default:
				new SearchProgramTask().execute(query);
				break;
			}
			suggestions.saveRecentQuery(searchEdit.getText().toString(), null);
		}
	}

	@Override
	public void onUserButtonClick(UserInfo user) {
		// The follow request runs off the UI thread; the adapter row is refreshed only after it
		// finishes.
		new FollowTask(user).execute();

	}

	@Override
	public void onUserImageClick(UserInfo user) {
		Intent intent = new Intent(this, UserActivity.class);
		intent.putExtra(Util.User, user);
		startActivity(intent);
	}

	/**
	 * Follows or unfollows one user depending on its isFollow flag, then updates that flag in
	 * place so the shared user list and adapter show the new state.
	 */
	private class FollowTask extends AsyncTask<Void, Void, Void> {
		UserInfo user;
		BuloError error;
		Dialog dialog;

		FollowTask(UserInfo u) {
			user = u;
		}

		@Override
		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(SearchActivity.this,
					R.string.waiting, null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Flag 0 means not followed, so a follow is sent; flag 1 sends an unfollow.
				if (user.getIsFollow() == 0) {
					getBuloAPI().followUser(user.getUserId());
				} else if (user.getIsFollow() == 1) {
					getBuloAPI().cancelFollowedUser(user.getUserId());
				}
			} catch (BuloException e) {
				// The error is kept for onPostExecute, which runs on the UI thread and can show
				// it.
				error = e.getError();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void v) {
			DialogUtils.dismissProgressDialog(dialog);

			if (error != null) {
				DialogUtils.toastBuloError(SearchActivity.this, error);
			} else {
				// XOR with 1 flips the flag after a successful call: 0 becomes 1 and 1 becomes 0.
				user.setIsFollow(user.getIsFollow() ^ 1);
				userAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Searches notices for params[0] and swaps the results into noticelist.
	 */
	private class SearchNoticeTask extends
			AsyncTask<String, Void, List<Notice>> {

		Dialog dialog;
		BuloError error;

		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(SearchActivity.this,
					R.string.waiting, null);
		}

		@Override
		protected List<Notice> doInBackground(String... params) {
			List<Notice> notices = null;
			try {
				notices = getBuloAPI().searchNotices(params[0], notice_page,
						Util.MAX_COUNT);
			} catch (BuloException e) {
				error = e.getError();
			}
			// Stays null when the API throws; onPostExecute then takes the error branch.
			return notices;
		}

		public void onPostExecute(List<Notice> notices) {
			DialogUtils.dismissProgressDialog(dialog);

			if (error != null) {
				// On error the current list is left as it was.
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				// Clears the old results first, so a new search replaces them rather than
				// appending.
				noticelist.clear();
				noticelist.addAll(notices);
				noticeAdapter.notifyDataSetChanged();

				if (notices.size() == 0) {
					searchEmptyResultText.setVisibility(View.VISIBLE);
					searchEmptyResultText
							.setText(R.string.search_no_result_notice);
				}
			}

		}
	}

	/**
	 * Searches programs for params[0] and swaps the results into programlist, in the same pattern
	 * as the notice search.
	 */
	private class SearchProgramTask extends
			AsyncTask<String, Void, List<Program>> {

		Dialog dialog;
		BuloError error;

		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(SearchActivity.this,
					R.string.waiting, null);
		}

		@Override
		protected List<Program> doInBackground(String... params) {
			List<Program> programs = null;
			try {
				programs = getBuloAPI().searchPrograms(params[0], program_page,
						Util.MAX_COUNT);
			} catch (BuloException e) {
				error = e.getError();
			}
			return programs;
		}

		public void onPostExecute(List<Program> programs) {
			DialogUtils.dismissProgressDialog(dialog);

			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				programlist.clear();
				programlist.addAll(programs);

				programAdapater.notifyDataSetChanged();

				if (programs.size() == 0) {
					searchEmptyResultText.setVisibility(View.VISIBLE);
					searchEmptyResultText
							.setText(R.string.search_no_result_program);
				}

			}

		}
	}

	/**
	 * Searches users for params[0] and swaps the results into userlist, which is also the list
	 * FollowTask updates.
	 */
	private class SearchUserTask extends AsyncTask<String, Void, List<UserInfo>> {

		Dialog dialog;
		BuloError error;

		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(SearchActivity.this,
					R.string.waiting, null);
		}

		@Override
		protected List<UserInfo> doInBackground(String... params) {
			List<UserInfo> users = null;
			try {
				users = getBuloAPI().searchUsers(params[0], user_page, Util.MAX_COUNT);
			} catch (BuloException e) {
				error = e.getError();
			}

			return users;
		}

		public void onPostExecute(List<UserInfo> users) {

			DialogUtils.dismissProgressDialog(dialog);

			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				// Clearing and refilling in place keeps userAdapter bound to the same list object.
				userlist.clear();
				userlist.addAll(users);
				userAdapter.notifyDataSetChanged();
				if (users.size() == 0) {
					searchEmptyResultText.setVisibility(View.VISIBLE);
					searchEmptyResultText
							.setText(R.string.search_no_result_people);
				}
			}
		}
	}

}
