/*
 * Shows a paged list of hot programs from the server, appending each page to one backing list that
 * the adapter reads. onCreate adds a footer spinner and a scroll listener whose push callback
 * calls more(), which increments page and fetches in the background without a dialog. refresh()
 * resets to page 1, cancels any pending next-page task, clears the list and fetches behind a
 * progress dialog. GetHotProgramTask appends the rows on the UI thread, or on error rolls page
 * back. On a configuration change the list and page travel in a ResultHolder, so nothing is
 * reloaded.
 */
package com.welrozo.activity;

import android.app.Dialog;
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
import com.welrozo.adapter.HotProgramAdapter;
import com.welrozo.bean.Program;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class HotprogramActivity extends BaseActivity implements View.OnClickListener
{
    private TextView moreTextView;
    private ProgressBar loadingprogress;
    private ProgressBar headRefeshProgress;
    private View moreView;
    private View headRefeshView;
    private ListView hotprogramlist;
    private HotProgramAdapter programAdapter;
    /**
     * The adapter holds this same list object, so every change here must be followed by
     * notifyDataSetChanged; it is only changed on the UI thread (onCreate, refresh,
     * onPostExecute).
     */
    private List<Program> programlist = new ArrayList<Program>();
    /**
     * Last page requested, starting at 1; more() increments before fetching, so after the first
     * load page is 1 and the next push asks for 2.
     */
    private int page = 1;
    /**
     * Only the newest next-page task is kept, so refresh() can cancel it; the first-page task
     * started by refresh() is not stored here.
     */
    private AsyncTask<Integer, Void, List<Program>> moreTask;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotprogram);
        setRefreshHandler(this);
        setComposeHandler(this);
        LayoutInflater inflater = getLayoutInflater();

        // The footer row shows a spinner while a page loads; every load hides its text view.
        moreView = inflater.inflate(R.layout.moreview, null);
        loadingprogress = (ProgressBar) moreView.findViewById(R.id.listLoadingProcess);
        loadingprogress.setVisibility(View.VISIBLE);
        moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
        moreTextView.setOnClickListener(this);
        moreTextView.setVisibility(View.GONE);

        headRefeshView = inflater.inflate(R.layout.moreview, null);
        headRefeshProgress = (ProgressBar) headRefeshView.findViewById(R.id.listLoadingProcess);
        headRefeshProgress.setVisibility(View.GONE);
        headRefeshView.findViewById(R.id.moreTextView).setVisibility(View.GONE);

        hotprogramlist = (ListView) findViewById(R.id.hotprogramlist);
        hotprogramlist.addFooterView(moreView);
        programAdapter = new HotProgramAdapter(this, programlist, hotprogramlist);
        hotprogramlist.setAdapter(programAdapter);
        // Reaching the bottom fires onPushMore, which loads the next page; pulling does nothing
        // here, because a full reload comes from the refresh button.
        hotprogramlist.setOnScrollListener(new AbsPullPushScrollListener()
        {
            @Override
            public void onPushMore()
            {
                more();
            }

            @Override
            public void onPullRefresh()
            {

            }

            @Override
            public int getCount()
            {
                return programlist.size();
            }

            // One, the number of footer views added to the list besides the getCount() data rows.
            @Override
            public int getOffset()
            {
                return 1;
            }
        });

        // Non-null only when the activity is recreated after a configuration change and the old
        // instance returned its holder; the rows and page are then reused and no request is sent.
        ResultHolder resultholder = (ResultHolder) getLastNonConfigurationInstance();
        if (resultholder != null && resultholder.mProgramList != null)
        {
            putProgramsInAdapter(resultholder.mProgramList);
            page = resultholder.mProgramListPage;
        }
        else
        {
            refresh();
        }
    }

    /**
     * Passes the current list object and page to the next instance; the holder is created once and
     * reused on later calls.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        if (mResultHolder == null)
        {
            mResultHolder = new ResultHolder();
        }
        mResultHolder.mProgramList = programlist;
        mResultHolder.mProgramListPage = page;
        return mResultHolder;
    }

    /**
     * Carries the loaded rows and the page number from one activity instance to its recreated
     * successor.
     */
    private class ResultHolder
    {
        List<Program> mProgramList;
        int mProgramListPage;
    }

    private ResultHolder mResultHolder;

    /**
     * Appends rather than replaces; it is only called on a freshly created activity whose list is
     * still empty, so the result matches the retained rows.
     */
    private void putProgramsInAdapter(List<Program> programs)
    {
        programlist.addAll(programs);
        programAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onClick(final View v)
    {
        if (v.getId() == R.id.composebutton)
        {
            MobclickAgent.onEvent(this, "Nav_Post_Message");
            Intent intent = new Intent(this, PostMessageActivity.class);
            intent.putExtra(Util.POSTTYPE, PostMsgType.PostMySelf.getType());
            startActivityForResult(intent, PostMessageActivity.POSTMSG_RESULT);

        }
        else if (v.getId() == R.id.refreshbutton)
        {
            MobclickAgent.onEvent(this, "Nav_Refresh");
            refresh();

        }
        else if (v.getId() == R.id.menubutton)
        {

        }
    }

    private void refresh()
    {
        // Set first so the task below asks for page 1 and the next push continues from page 2.
        page = 1;
        // A next page still loading would add its rows after the cleared list.
        if (moreTask != null)
        {
            // cancel(true) stops onPostExecute from running for that task, so its rows are never
            // appended.
            moreTask.cancel(true);
        }
        programlist.clear();
        programAdapter.notifyDataSetChanged();
        moreTextView.setVisibility(View.GONE);
        loadingprogress.setVisibility(View.VISIBLE);
        // The no-argument constructor keeps showDialog true, so a full reload blocks the screen
        // with a progress dialog, unlike more().
        new GetHotProgramTask().execute(page);
    }

    private void more()
    {
        moreTextView.setVisibility(View.GONE);
        loadingprogress.setVisibility(View.VISIBLE);
        // For example, page 3 becomes 4 and 4 is requested; if that fails, onPostExecute sets page
        // back to 3.
        page++;
        moreTask = new GetHotProgramTask(false).execute(page);
    }

    /**
     * Fetches one page of Util.MAX_COUNT programs on a background thread. Any failure is kept in
     * error, and onPostExecute reads it on the UI thread after doInBackground finishes.
     */
    private class GetHotProgramTask extends AsyncTask<Integer, Void, List<Program>>
    {
        Dialog dialog;

        /**
         * A boxed Boolean: passing null to the constructor would throw when onPreExecute unboxes
         * it.
         */
        Boolean showDialog = true;

        private BuloError error;

        GetHotProgramTask()
        {

        }

        GetHotProgramTask(Boolean showDialog)
        {
            this.showDialog = showDialog;
        }

        @Override
        public void onPreExecute()
        {
            if (showDialog)
            {
                dialog = DialogUtils.showProgressDialog(HotprogramActivity.this, R.string.waiting, null);
            }
        }

        @Override
        protected List<Program> doInBackground(final Integer... params)
        {
            List<Program> programs = null;
            try
            {
                // params[0] is the page number, so execute must be given at least one value.
                programs = getBuloAPI().getHotPrograms(params[0], Util.MAX_COUNT);
            }
            catch (BuloException e)
            {
                // After a failure programs stays null and error is set; onPostExecute checks error
                // before the result.
                error = e.getError();
            }
            return programs;
        }

        @Override
        public void onPostExecute(final List<Program> result)
        {
            if (showDialog)
            {
                DialogUtils.dismissProgressDialog(dialog);
            }

            if (error != null)
            {
                // The failed page is asked again on the next push.
                page--;
                loadingprogress.setVisibility(View.GONE);
                DialogUtils.toastBuloError(getApplication(), error);
            }
            else if (result != null)
            {
                // Rows are appended, so page N lands after the pages already shown.
                programlist.addAll(result);
                programAdapter.notifyDataSetChanged();
                loadingprogress.setVisibility(View.GONE);
            }
        }
    }
}
