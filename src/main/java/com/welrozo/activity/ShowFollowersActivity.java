/*
 * Shows a paged list of users whose source is set by the Util.HOT extra. Type 0 lists the
 * followers of the user id from the intent, 1 lists hot users, 2 lists the watchers of a group id,
 * and 3 lists users for a vote id. refresh() and more() share the page counter with
 * GetFollowersTask, and when a voteid extra is present they pass it as a second execute argument.
 * Results are appended to userlist behind a UsersAdapter. Row buttons toggle following with
 * FollowTask, and row images open UserActivity.
 */
package com.welrozo.activity;

import android.app.Dialog;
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

public class ShowFollowersActivity extends BaseActivity implements View.OnClickListener,
        UsersAdapter.OnUserItemButtonClickListener {
    private static final String TAG = "ShowFollowersActivity";

    private List<UserInfo> userlist = new ArrayList<UserInfo>();
    private ListView userlistView;
    private UsersAdapter userAdapter;
    private View headRefeshView;
    private View moreView;
    private ProgressBar loadingprogress;
    private ProgressBar headRefeshProgress;
    private TextView moreTextView;

    private int userid = 0;
    private int page = 1;
    /**
     * Defaults to -1 when the extra is absent; type 2 then makes no request and the task returns
     * null.
     */
    private int buluoId = 0;
    /**
     * Picks the API call in GetFollowersTask; no value outside 0 to 3 matches a case, and for
     * those no request is made.
     */
    private int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followers);
        setRefreshHandler(this);
        setBackLeftHandler(this);

        userid = getIntent().getIntExtra(Util.UserID, 0);
        buluoId = getIntent().getIntExtra(Util.BULUOID, -1);
        type = getIntent().getIntExtra(Util.HOT, 0);
        userlistView = (ListView) this.findViewById(R.id.followerlist);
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

        userAdapter = new UsersAdapter(this, userlist, userlistView);
        userlistView.addFooterView(moreView);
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
                return 2;
            }
        });

        if (userlist.size() == 0)
            refresh();
    }

    private void refresh() {
        page = 1;
        // A voteid extra other than -1 marks a vote listing. Example: with voteid 7 the call is
        // execute(1, 7), so params[1] is 7. Only type 3 reads that second argument.
        if (getIntent().getIntExtra("voteid", -1) != -1) {
            // The no-argument constructor leaves the task's userid at 0 and shows a dialog.
            new GetFollowersTask().execute(page, getIntent().getIntExtra("voteid", -1));
        }
        else
            new GetFollowersTask(userid).execute(page);
        // Clearing after execute is safe, because the task's results arrive in onPostExecute on
        // the UI thread only after this method returns.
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
        if (getIntent().getIntExtra("voteid", -1) != -1) {
            // On the vote path more() also uses the no-argument constructor, so a progress dialog
            // appears here as well, unlike the other branch.
            new GetFollowersTask().execute(page, getIntent().getIntExtra("voteid", -1));
        }
        else
            new GetFollowersTask(userid, false).execute(page);
    }

    /**
     * Runs the API call for the current type on a background thread. The page comes in as
     * params[0] and, for votes, the vote id as params[1]. Any BuloError is kept for onPostExecute.
     */
    private class GetFollowersTask extends AsyncTask<Integer, Void, List<UserInfo>> {
        Dialog dialog;
        BuloError error;
        /**
         * Set per task and used only by type 0; it is a separate field from the activity's own
         * userid.
         */
        int userid;
        Boolean showDialog;

        public GetFollowersTask(int uid) {
            userid = uid;
            showDialog = true;
        }

        public GetFollowersTask() {
            showDialog = true;
        }

        public GetFollowersTask(int uid, Boolean showDialog) {
            userid = uid;
            this.showDialog = showDialog;
        }

        @Override
        public void onPreExecute() {
            if (showDialog)
                dialog = DialogUtils.showProgressDialog(ShowFollowersActivity.this, R.string.waiting, null);
        }

        @Override
        protected List<UserInfo> doInBackground(Integer... params) {
            List<UserInfo> users = null;
            try {
                switch (type) {
                case 0:
                    users = getBuloAPI().getFollowers(userid, params[0], Util.MAX_COUNT);
                    break;
                case 1:
                    // This reads the activity's page field rather than params[0]. more() has already
                    // incremented that field before execute.
                    users = getBuloAPI().getHotUsers(ShowFollowersActivity.this.page, Util.MAX_COUNT);
                    break;
                case 2:
                    if (buluoId != -1) {
                        users = getBuloAPI().getWatchersByGroupId(buluoId, params[0], Util.MAX_COUNT);
                    }
                    break;
                case 3:
                    // params[1] carries the vote id
                    users = getBuloAPI().getUsersByVoteid(params[1], params[0]);
                    break;
                }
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
                DialogUtils.toastBuloError(getApplication(), error);
                // The page is lowered on every error. Example: a failed more() that moved page
                // from 2 to 3 brings it back to 2, and a failed refresh takes it from 1 to 0, so
                // the next more() asks for page 1.
                page--;
                loadingprogress.setVisibility(View.GONE);
            }
            else if (users != null) {
                userlist.addAll(users);
                userAdapter.notifyDataSetChanged();
                loadingprogress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends a follow request when isFollow is 0 and an unfollow request when it is 1; any other
     * value sends nothing.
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
            dialog = DialogUtils.showProgressDialog(ShowFollowersActivity.this, R.string.waiting, null);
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
                DialogUtils.toastBuloError(ShowFollowersActivity.this, error);
            }
            else {
                // Flips the flag between 0 and 1 only after the request succeeds. Example: 1 ^ 1
                // gives 0 after unfollowing, and the adapter then redraws the button.
                user.setIsFollow(user.getIsFollow() ^ 1);
                userAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onUserButtonClick(UserInfo user) {
        // Called by the adapter for a row's button; each tap starts its own task with a progress
        // dialog.
        new FollowTask(user).execute();
    }

    @Override
    public void onUserImageClick(UserInfo user) {
        // Opens the tapped user's page and passes the whole UserInfo under Util.User.
        Intent intent = new Intent(this, UserActivity.class);
        intent.putExtra(Util.User, user);
        startActivity(intent);
    }

}
