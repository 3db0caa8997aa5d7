/*
 * Shows one user's profile. The user passed in the intent is fetched from the server by id, and
 * the returned UserInfo fills the header, gender icon, counters and level labels. Taps on the
 * counters open list screens for this user. The follow button runs a background request and, on
 * success, flips both its label and the cached follow flag. userid and userInfo are the state
 * every path shares, and userInfo is retained across configuration changes so a rotation redraws
 * without a request. onClick relies on updateUserInfo having run first, since that is where the
 * listeners are attached.
 */
package com.welrozo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.bean.UserInfo;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

public class UserActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UserActivity";
	/**
	 * Request code for the edit screen; only a RESULT_OK reply with this code triggers a reload.
	 */
	private static final int REQUEST_USER_CHANGE = 20001;

	/**
	 * Argument passed to FollowTask to choose between the follow and unfollow API calls.
	 */
	enum Operation {
		Follow, CancelFollow
	}

	private UserInfo userInfo;
	Button edituserButton;

	Button focusButton;
	private View atButton;
	private View postMessageButton;
	private View refreshButton;
	/**
	 * Id sent to requests and list screens; it is 0 when the intent carries no user.
	 */
	private int userid = 0;
	private LinearLayout userNavLayout;
	private AlertDialog ad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		setBackLeftHandler(this);
		setFrommain(getIntent().getBooleanExtra(Util.FromMain, false));
		// Set by onRetainNonConfigurationInstance before a configuration change; when present, the
		// cached profile is drawn directly and no request is made.
		UserInfo holder = (UserInfo) getLastNonConfigurationInstance();
		if (holder != null) {
			userid = holder.getUserId();
			updateUserInfo(holder);
		} else {
			// The first launch goes through the same path as a later intent, so both end in a
			// server refresh.
			onNewIntent(getIntent());
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Only the id from this extra is used, to build the request; the screen is drawn from the
		// server's reply, which replaces this object in updateUserInfo.
		userInfo = intent.getParcelableExtra(Util.User);
		if (userInfo != null)
			userid = userInfo.getUserId();
		else
			userid = 0;
		refresh();
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_USER_CHANGE) {
			refresh();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.focususrbtn) {
			// Follow state is an int flag: 1 sends an unfollow, 0 sends a follow, and any other
			// value sends nothing.
			if (userInfo.getIsFollow() == 1)
				new FollowTask(userid).execute(new Operation[]{Operation.CancelFollow});
			else if (userInfo.getIsFollow() == 0)
				new FollowTask(userid).execute(new Operation[]{Operation.Follow});

		} else if (v.getId() == R.id.refreshbutton) {
			// This id only records an analytics event; reloading is handled by user_nav_refresh
			// below.
			MobclickAgent.onEvent(this, "Nav_Refresh");
		}
		else if (v.getId()==R.id.focusnumBtn){
			Intent intent = new Intent(this,ShowFollowersActivity.class);
			intent.putExtra(Util.UserID, userid);
			startActivity(intent);
		}
		else if (v.getId()==R.id.fansnumBtn){
			Intent intent = new Intent(this,ShowFansActivity.class);
			intent.putExtra(Util.UserID, userid);
			startActivity(intent);
		}
		else if (v.getId()==R.id.topicnumBtn){
			Intent intent = new Intent(this,ShowTopicsActivity.class);
			intent.putExtra(Util.UserID, userid);
			// The IsMyself extra is added only when the flag is 1; otherwise the list screen gets
			// no such extra at all.
			if(userInfo.getIsMyself()==1)
				intent.putExtra(Util.IsMyself, true);
			startActivity(intent);
		}
		else if (v.getId()==R.id.checkinNumBtn){
			Intent intent = new Intent(this,ShowCheckinHistoryActivity.class);
			// Unlike most other targets, this screen receives the whole UserInfo object rather
			// than the id.
			intent.putExtra(Util.User, userInfo);
			startActivity(intent);

		}
		else if (v.getId()==R.id.favoriteGroupBtn){
			Intent intent = new Intent(this,ShowBuluosActivity.class);
			intent.putExtra(Util.UserID, userInfo.getUserId());
			startActivity(intent);

		}
		else if (v.getId() == R.id.noticenumBtn){
			Intent intent = new Intent(this, ActivitysActivity.class);
			intent.putExtra(Util.UserID, userid);
			// Asks for this user's own notices, not their friends' feed.
			intent.putExtra(Util.IsMyself, true);
			startActivity(intent);
			
		}
		else if (v.getId() == R.id.votenumBtn){//投票
			Intent intent = new Intent(this, ShowVoteListActivity.class);
			intent.putExtra(Util.UserID, userInfo.getUserId());
			if(userInfo.getIsMyself()==1)
				intent.putExtra(Util.IsMyself, true);
			startActivity(intent);
		}
		else if (v.getId() == R.id.guessnumBtn){//竞猜
			Intent intent = new Intent(this, ShowGuessListActivity.class);
			intent.putExtra(Util.UserID, userInfo.getUserId());
			if(userInfo.getIsMyself()==1)
				intent.putExtra(Util.IsMyself, true);
			startActivity(intent);
		}
		else if (v.getId() == R.id.edituserbtn){//编辑
			Intent intent = new Intent(this, EditUserActivity.class);
			intent.putExtra(Util.User, userInfo);
			// Started for a result, so a successful edit reloads the profile from the server
			// through onActivityResult.
			startActivityForResult(intent, REQUEST_USER_CHANGE);
		}
		else if (v.getId() == R.id.usrheadimage){
			String imageUrl = userInfo.getUserImage();
			Intent intent = new Intent(this, ShowUserHeaderImgAct.class);
			intent.putExtra("imageUrl", imageUrl);
			startActivity(intent);
		}
		else if (v.getId() == R.id.backleftbutton){
			finish();
		}
		else if (v.getId() == R.id.user_nav_message){
			Intent intent=new Intent(this,SMSActivity.class);
			intent.putExtra(Util.HEAD_TITLE, userInfo.getUserName());
			intent.putExtra(Util.UserID, userInfo.getUserId());
			startActivity(intent);
		}
		else if (v.getId() == R.id.user_nav_refresh){
			refresh();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the current profile to the next instance, where onCreate reads it back; null here
		// means the new instance fetches again.
		return userInfo;
	}

	/**
	 * Runs one follow or unfollow call behind a progress dialog; its own userid copy keeps the
	 * target fixed even if the activity's id changes meanwhile.
	 */
	private class FollowTask extends AsyncTask<Operation, Void, Void> {
		Dialog dialog;
		BuloError error;
		int userid;
		Operation op;

		FollowTask(int userid) {
			this.userid = userid;
		}

		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(UserActivity.this,
					R.string.waiting, null);
		}

		@Override
		protected Void doInBackground(Operation... params) {
			try {
				// Stored in a field so onPostExecute, on the UI thread, knows which label and flag
				// to apply.
				op = params[0];
				if (op == Operation.Follow)
					getBuloAPI().followUser(userid);
				else if (op == Operation.CancelFollow)
					getBuloAPI().cancelFollowedUser(userid);

			} catch (BuloException e) {
				// Only the error is kept; a non-null error means neither the label nor the cached
				// flag changes in onPostExecute.
				error = e.getError();
			}

			return null;
		}

		public void onPostExecute(Void p) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(UserActivity.this, error);
			} else {
				// After Follow succeeds, the label becomes the cancel text and isFollow becomes 1,
				// so the next tap in onClick sends CancelFollow.
				if (op == Operation.Follow) {
					focusButton.setText(R.string.cancelfocus);
					userInfo.setIsFollow(1);
				} else if (op == Operation.CancelFollow) {
					focusButton.setText(R.string.focus);
					userInfo.setIsFollow(0);
				}
				focusButton.setClickable(true);
			}
		}
	}

	/**
	 * Each call starts a new task with the current userid; calls are not merged, so two quick taps
	 * make two requests.
	 */
	private void refresh() {
		new GetUserInfoTask(userid).execute();
	}

	private class GetUserInfoTask extends AsyncTask<Integer, Void, UserInfo> {
		Dialog dialog;
		BuloError error;
		int userid;

		GetUserInfoTask(int userid) {
			this.userid = userid;
		}

		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(UserActivity.this,
					R.string.waiting, null);
		}

		@Override
		protected UserInfo doInBackground(Integer... params) {
			UserInfo user = null;
			try {
				// A BuloException leaves user null and records the error, so onPostExecute shows a
				// toast instead of drawing.
				user = getBuloAPI().getUserInfo(userid);
			} catch (BuloException e) {
				error = e.getError();
			}
			return user;
		}

		public void onPostExecute(UserInfo user) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				// The application context is used for this toast, whereas FollowTask passes the
				// activity.
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				updateUserInfo(user);
			}
		}
	}

	/**
	 * Replaces the cached profile and redraws every view from it, looking the views up and
	 * attaching this activity as click listener again on each call.
	 */
	private void updateUserInfo(UserInfo user) {
		userInfo = user;

		ImageView userImage = (ImageView) findViewById(R.id.usrheadimage);
		ImageView genderImage = (ImageView) findViewById(R.id.genderimage);
		TextView userName = (TextView) findViewById(R.id.usrname);
		TextView userCity = (TextView) findViewById(R.id.useremail);
		TextView userBio = (TextView) findViewById(R.id.userbio);

		TextView credit = (TextView) findViewById(R.id.credit);
		TextView rolename = (TextView) findViewById(R.id.rolename);
		TextView next_rolename = (TextView) findViewById(R.id.next_rolename);
		
		
		TextView fansnum = (TextView) findViewById(R.id.fansnum);
		findViewById(R.id.fansnumBtn).setOnClickListener(this);
		TextView followernum = (TextView) findViewById(R.id.focusnum);
		findViewById(R.id.focusnumBtn).setOnClickListener(this);
		TextView topicnum = (TextView) findViewById(R.id.topicnum);
		findViewById(R.id.topicnumBtn).setOnClickListener(this);
		TextView checkinnum = (TextView) findViewById(R.id.checkinNum);
		findViewById(R.id.checkinNumBtn).setOnClickListener(this);
		TextView noticenum = (TextView) findViewById(R.id.noticenum);
		findViewById(R.id.noticenumBtn).setOnClickListener(this);
		TextView groupnum = (TextView) findViewById(R.id.favoriteGroup);
		findViewById(R.id.favoriteGroupBtn).setOnClickListener(this);
		TextView votenum = (TextView) findViewById(R.id.votenum);
		findViewById(R.id.votenumBtn).setOnClickListener(this);
		TextView guessnum = (TextView) findViewById(R.id.guessnum);
		findViewById(R.id.guessnumBtn).setOnClickListener(this);

		focusButton = (Button) findViewById(R.id.focususrbtn);
		focusButton.setOnClickListener(this);

		userNavLayout = (LinearLayout) findViewById(R.id.user_nav_layout);
		atButton = (View) findViewById(R.id.user_nav_at);
		atButton.setOnClickListener(this);
		postMessageButton = (View) findViewById(R.id.user_nav_message);
		postMessageButton.setOnClickListener(this);
		refreshButton = (View) findViewById(R.id.user_nav_refresh);
		refreshButton.setOnClickListener(this);

		String imageUrl = userInfo.getUserImage();
		getThumbnailManager().loadImage(
				new ThumbnailManager.Request(Uri.parse(imageUrl), userImage));

		userImage.setOnClickListener(this);
		// Sex codes "m", "f" and "u" pick an icon case-insensitively; any other code leaves the
		// icon as the layout set it.
		if (userInfo.getSex().equalsIgnoreCase("m"))
			genderImage.setImageResource(R.drawable.male);
		else if (userInfo.getSex().equalsIgnoreCase("f"))
			genderImage.setImageResource(R.drawable.female);
		else if (userInfo.getSex().equalsIgnoreCase("u"))
			genderImage.setImageResource(R.drawable.unknowsex);
		userName.setText(userInfo.getUserName());
		userCity.setText(getString(R.string.city) + ": " + userInfo.getCity());
		userBio.setText(getString(R.string.intro) + ": "
				+ userInfo.getDescription());
		fansnum.setText(String.valueOf(userInfo.getFans_count()));
		followernum.setText(String.valueOf(userInfo.getFollowers_count()));
		topicnum.setText(String.valueOf(userInfo.getFollowtagnum()));
		checkinnum.setText(String.valueOf(userInfo.getCheckinnum()));
		noticenum.setText(String.valueOf(userInfo.getNoticenum()));
		groupnum.setText(String.valueOf(userInfo.getReserveNum()));
		votenum.setText(String.valueOf(userInfo.getVoteNum()));
		guessnum.setText(String.valueOf(userInfo.getGuessNum()));
		credit.setText("用户积分："+userInfo.getCredit());
		rolename.setText("用户等级："+userInfo.getRolename());
		next_rolename.setText("下一等级："+userInfo.getNext_rolename());

		// On one's own profile the follow button and the nav bar are hidden; for others the label
		// follows the flag, e.g. isFollow 1 shows the cancel text.
		if (userInfo.getIsMyself() == 1) {
			focusButton.setVisibility(View.GONE);
			userNavLayout.setVisibility(View.GONE);
		} else {
			focusButton.setVisibility(View.VISIBLE);
			userNavLayout.setVisibility(View.VISIBLE);
			if (userInfo.getIsFollow() == 1)
				focusButton.setText(R.string.cancelfocus);
			else
				focusButton.setText(R.string.focus);
		}

	}

}
