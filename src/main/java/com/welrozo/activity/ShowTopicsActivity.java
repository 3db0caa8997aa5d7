/*
 * Shows a list of topics, either one user's topics or hot topics as chosen by the launching
 * intent's extras, and loads them a page at a time in the background. onCreate builds the list
 * with a header and a footer view, makes scrolling to the end call more, then calls refresh for
 * the first page. refresh and more both start a GetTopicsTask using the shared page counter. The
 * task fetches on a background thread, then on the UI thread appends the results to topiclist and
 * notifies the adapter. Tapping a topic opens TopicActivity with that topic's id.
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
import com.welrozo.adapter.TopicAdapter;
import com.welrozo.bean.Topic;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ShowTopicsActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "ShowTopicsActivity";

    private TextView moreTextView;

    private ListView topiclistview;

    private ProgressBar loadingprogress;

    private List<Topic> topiclist = new ArrayList<Topic>();

    private TopicAdapter topicAdapter;

    /**
     * Zero means no user id was passed in the intent; a non-zero value selects the "ta" title
     * wording in onCreate.
     */
    private int userid = 0;

    private View moreView;

    private View headRefeshView;

    private ProgressBar headRefeshProgress;

    /**
     * One-based number of the page last requested: refresh resets it to 1, more increments it
     * before fetching, and a failed fetch decrements it.
     */
    private int page = 1;

    /**
     * Selects the source in doInBackground, with 0 fetching by user id and 1 fetching hot topics;
     * any non-zero value also overrides the title.
     */
    private int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.favoritetags);
        this.setRefreshHandler(this);

        userid = this.getIntent().getIntExtra(Util.UserID, 0);
        type = this.getIntent().getIntExtra(Util.HOT, 0);

        // Later checks override earlier ones: userid 5 with IsMyself true and type 0 gives the
        // "wo" title, and any non-zero type gives the hot-topics title whatever the other two are.
        String headTitle = "";
        if (userid != 0) {
            headTitle = this.getResources().getString(R.string.ta_string)
                    + this.getResources().getString(R.string.topic);
        } else {
            headTitle = this.getResources().getString(R.string.wo_string)
                    + this.getResources().getString(R.string.topic);
        }
        if (this.getIntent().getBooleanExtra(Util.IsMyself, false)) {
            headTitle = this.getResources().getString(R.string.wo_string)
                    + this.getResources().getString(R.string.topic);
        }
        if (type != 0) {
            headTitle = this.getResources().getString(R.string.search_hottopics);
        }

        this.setHeadTitle(headTitle);

        topiclistview = (ListView) this.findViewById(R.id.taglistview);

        LayoutInflater mInflater = this.getLayoutInflater();
        // 初始化view
        moreView = mInflater.inflate(R.layout.moreview, null);

        // 获取到当前的控件
        loadingprogress = (ProgressBar) moreView.findViewById(R.id.listLoadingProcess);
        loadingprogress.setVisibility(View.GONE);

        // 更多
        moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
        moreTextView.setOnClickListener(this);
        moreTextView.setVisibility(View.GONE);

        // 刷新
        headRefeshView = mInflater.inflate(R.layout.moreview, null);
        headRefeshProgress = (ProgressBar) headRefeshView.findViewById(R.id.listLoadingProcess);
        headRefeshProgress.setVisibility(View.GONE);
        headRefeshView.findViewById(R.id.moreTextView).setVisibility(View.GONE);
        topicAdapter = new TopicAdapter(this, topiclist, topiclistview);
        // Header and footer are added before setAdapter, which older Android releases require for
        // addHeaderView.
        topiclistview.addFooterView(moreView);
        topiclistview.addHeaderView(headRefeshView);
        topiclistview.setAdapter(topicAdapter);
        topiclistview.setOnScrollListener(new AbsPullPushScrollListener() {

            @Override
            public void onPullRefresh() {

            }

            // Called by the scroll listener when the user reaches the end of the list, and loads
            // the next page.
            @Override
            public void onPushMore() {
                more();
            }

            @Override
            public int getCount() {
                return topiclist.size();
            }

            @Override
            public int getOffset() {
                return 2;
            }
        });

        topiclistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // position 0 is the header view, topics start at position 1
                if (arg2 <= topiclist.size() && arg2 != 0) {
                    Intent intent = new Intent(ShowTopicsActivity.this, TopicActivity.class);
                    // With three topics, positions 1 to 3 map to indexes 0 to 2, and position 4 is
                    // the footer, which fails the size check.
                    intent.putExtra(Util.TOPICID, topiclist.get(arg2 - 1).getId());
                    ShowTopicsActivity.this.startActivity(intent);
                }
            }
        });

        this.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts the first-page fetch with a progress dialog, then empties the list. The clear runs on
     * the UI thread before the task's onPostExecute can run there, so new results are never
     * appended to the old items.
     */
    private void refresh() {
        page = 1;
        new GetTopicsTask(userid, true).execute(page);
        topiclist.clear();
        topicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refreshbutton) {
            MobclickAgent.onEvent(this, "Nav_Refresh");
            this.refresh();
        } else if (v.getId() == R.id.moreTextView) {
        }
    }

    /**
     * Fetches the next page without a dialog, using the footer progress bar instead; onPostExecute
     * hides that bar again.
     */
    private void more() {
        // 隐藏读取更多按钮
        moreTextView.setVisibility(View.GONE);
        // 显示进度条
        loadingprogress.setVisibility(View.VISIBLE);
        page += 1;
        new GetTopicsTask(userid, false).execute(page);
    }

    /**
     * Fetches one page, whose number is passed to execute. An AsyncTask runs only once, so each
     * fetch gets a new instance and error starts out null.
     */
    private class GetTopicsTask extends AsyncTask<Integer, Void, List<Topic>> {

        int userid;

        private Dialog dialog;

        private Boolean showDialog;

        /**
         * Set on the background thread when the API throws, and read in onPostExecute to choose
         * between showing the error and appending the results.
         */
        BuloError error;

        public GetTopicsTask(int uid, Boolean showDialog) {
            this.userid = uid;
            this.showDialog = showDialog;
        }

        @Override
        public void onPreExecute() {
            if (showDialog)
                dialog = DialogUtils.showProgressDialog(ShowTopicsActivity.this,
                        R.string.waiting, null);
        }

        @Override
        protected List<Topic> doInBackground(Integer... params) {
            List<Topic> result = null;
            try {
                // Type 0 uses the page passed to execute, while type 1 reads the activity's page
                // field. Any other type leaves result null, so nothing is appended.
                switch (type) {
                    case 0:
                        result = getBuloAPI().getTopicsByUserId(this.userid, params[0], Util.MAX_COUNT);
                        break;
                    case 1:
                        result = getBuloAPI().getHotTopic(page, Util.MAX_COUNT);
                        break;
                    default:
                        break;
                }
            } catch (BuloException e) {
                error = e.getError();
            }
            return result;
        }

        @Override
        public void onPostExecute(List<Topic> result) {
            // Only a task created with showDialog true opened a dialog, so only that task
            // dismisses one.
            if (showDialog)
                DialogUtils.dismissProgressDialog(dialog);
            // On error the list is left unchanged, and the failed page is asked again next time.
            if (error != null) {
                DialogUtils.toastBuloError(ShowTopicsActivity.this, error);
                page--;
                loadingprogress.setVisibility(View.GONE);
            } else {
                if (result != null) {
                    topiclist.addAll(result);
                    topicAdapter.notifyDataSetChanged();
                    loadingprogress.setVisibility(View.GONE);
                }
            }
        }
    }
}
