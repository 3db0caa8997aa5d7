/*
 * Lists the fans of the user id from the intent, fetching one page at a time into userlist behind
 * a UsersAdapter. refresh() resets to page 1 and loads it with a GetFansTask that shows a progress
 * dialog. Scrolling to the end calls more(), which raises page and loads without the dialog, using
 * the footer spinner instead. Through the adapter's button callback a row can toggle following
 * with FollowTask, and its image callback opens UserActivity for that user. A failed load lowers
 * page again so the same page is requested next time.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.UsersAdapter;
import com.welrozo.bean.UserInfo;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ShowFansActivity extends BaseActivity implements View.OnClickListener,
        UsersAdapter.OnUserItemButtonClickListener {
    private static final String TAG = "ShowFansActivity";

    private List<UserInfo> userlist = new ArrayList<UserInfo>();
    private ListView userlistView;
    private UsersAdapter userAdapter;
    private View headRefeshView;
    private View moreView;
    private ProgressBar loadingprogress;
    private ProgressBar headRefeshProgress;
    private TextView moreTextView;

    private int userid = 0;
    /**
     * Number of the last page requested; GetFansTask reads and lowers this shared field when a
     * load fails.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans);
        setRefreshHandler(this);
        setBackLeftHandler(this);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels notification id 2 when this screen opens.
        mNotificationManager.cancel(2);
        userid = getIntent().getIntExtra(Util.UserID, 0);
        userlistView = (ListView) this.findViewById(R.id.fanslist);
        LayoutInflater inflater = getLayoutInflater();
        moreView = inflater.inflate(R.layout.moreview, null);
        loadingprogress = (ProgressBar) moreView.findViewById(R.id.listLoadingProcess);
        // The spinner starts hidden because the first load shows a progress dialog instead.
        loadingprogress.setVisibility(View.GONE);
        moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
        moreTextView.setOnClickListener(this);
        moreTextView.setVisibility(View.GONE);

        headRefeshView = inflater.inflate(R.layout.moreview, null);
        headRefeshProgress = (ProgressBar) headRefeshView.findViewById(R.id.listLoadingProcess);
        headRefeshProgress.setVisibility(View.GONE);
        headRefeshView.findViewById(R.id.moreTextView).setVisibility(View.GONE);

        userAdapter = new UsersAdapter(this, userlist, userlistView);
        userlistView.addFooterView(moreView);
        // A header row is added as well as the footer, so list positions run one ahead of userlist
        // indexes.
        userlistView.addHeaderView(headRefeshView);
        userlistView.setAdapter(userAdapter);
        userlistView.setOnScrollListener(new AbsPullPushScrollListener() {

            @Override
            public void onPullRefresh() {}

            @Override
            public void onPushMore() {
                more();
            }

            @Override
            public int getCount() {
                return userlist.size();
            }

            @Override
            public int getOffset() {
                // Returns 2 here, with one header and one footer row, while the comments screen,
                // which has only a footer, returns 1.
                return 2;
            }
        });

        // userlist is created new with each instance, so it is always empty here and the first
        // load always starts; no retained state is restored.
        if (userlist.size() == 0)
            refresh();
    }

    private void refresh() {
        page = 1;
        // The task starts before the list is cleared, which still works because onPostExecute runs
        // on the UI thread only after this method returns, so the clear happens first.
        new GetFansTask(userid).execute(page);
        userlist.clear();
        userAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish() is called, and then the key is still passed on to the superclass.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClick(View arg0) {
        if (arg0.getId() == R.id.moreTextView) {

        }
        else   if (arg0.getId() == R.id.refreshbutton) {
            MobclickAgent.onEvent(this, "Nav_Refresh");
            refresh();
        }
        else if (arg0.getId() == R.id.backleftbutton) {
            finish();
        }

    }

    private void more() {
        moreTextView.setVisibility(View.GONE);
        loadingprogress.setVisibility(View.VISIBLE);
        page++;
        // More pages load without a dialog; the footer spinner shown above is the only sign of
        // loading.
        new GetFansTask(userid, false).execute(page);
    }

    /**
     * Loads one page of fans in the background and keeps any BuloError for onPostExecute. The
     * one-argument constructor shows a progress dialog; the two-argument form lets more() turn it
     * off.
     */
    private class GetFansTask extends AsyncTask<Integer, Void, List<UserInfo>> {
        Dialog dialog;
        BuloError error;
        int userid;
        Boolean showDialog;

        public GetFansTask(int uid) {
            userid = uid;
            showDialog = true;
        }

        public GetFansTask(int uid, Boolean showDialog) {
            userid = uid;
            this.showDialog = showDialog;
        }

        @Override
        public void onPreExecute() {
            if (showDialog)
                dialog = DialogUtils.showProgressDialog(ShowFansActivity.this, R.string.waiting, null);
        }

        @Override
        protected List<UserInfo> doInBackground(Integer... page) {
            List<UserInfo> users = null;
            try {
                users = getBuloAPI().getFans(userid, page[0], Util.MAX_COUNT);
            }
            catch (BuloException e) {
                error = e.getError();
            }
            return users;
        }

        @Override
        public void onPostExecute(List<UserInfo> users) {
            if (showDialog)
                DialogUtils.dismissProgressDialog(dialog);
            if (error != null) {
                // The error toast uses the application context rather than the activity.
                DialogUtils.toastBuloError(getApplication(), error);
                // Example: a failed more() that moved page from 4 to 5 puts it back at 4; a failed
                // page 1 stays at 1.
                if (page > 1)
                    page--;
                loadingprogress.setVisibility(View.GONE);
            }
            else {
                // Appends the result in place so rows already shown stay put and only new rows are
                // added.
                userlist.addAll(users);
                userAdapter.notifyDataSetChanged();
                loadingprogress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends a follow or unfollow request for one user, chosen by the user's isFollow value: 0
     * follows and 1 unfollows, while any other value sends nothing.
     */
    private class FollowTask extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        BuloError error;
        UserInfo user;

        FollowTask(UserInfo u) {
            user = u;
        }

        @Override
        public void onPreExecute() {
            dialog = DialogUtils.showProgressDialog(ShowFansActivity.this, R.string.waiting, null);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (user.getIsFollow() == 0) {
                    getBuloAPI().followUser(user.getUserId());
                }
                else if (user.getIsFollow() == 1) {
                    getBuloAPI().cancelFollowedUser(user.getUserId());
                }
            }
            catch (BuloException e) {
                error = e.getError();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            DialogUtils.dismissProgressDialog(dialog);
            if (error != null) {
                DialogUtils.toastBuloError(ShowFansActivity.this, error);
            }
            else {
                // The flag is flipped only after the request succeeds, so the row redraws without
                // a reload. Example: 0 ^ 1 gives 1 after following, and 1 ^ 1 gives 0 after
                // unfollowing.
                user.setIsFollow(user.getIsFollow() ^ 1);
                userAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onUserButtonClick(UserInfo user) {
        // Called by the adapter when a row's button is tapped.
        new FollowTask(user).execute();
    }

    @Override
    public void onUserImageClick(UserInfo user) {
        // Called by the adapter when a row's image is tapped; passes the whole UserInfo under
        // Util.User.
        Intent intent = new Intent(this, UserActivity.class);
        intent.putExtra(Util.User, user);
        startActivity(intent);
    }

}
