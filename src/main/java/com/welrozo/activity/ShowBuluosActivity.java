/*
 * Shows a paged list of Buluo items for the user id passed in the intent. On creation it loads
 * page 1. Each time the scroll listener reports a push at the end of the list, it appends the next
 * page. The refresh button starts again from page 1. The list, the adapter and the page counter
 * are shared between the activity and GetBuluoTask, whose callbacks run on the UI thread.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.BuluoAdapter;
import com.welrozo.bean.Buluo;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ShowBuluosActivity extends BaseActivity implements View.OnClickListener  {
    private static final String TAG = "ShowBuluosActivity";
    
    /**
     * Backing list shared with buluoAdapter. Each successful page is appended to it, and refresh
     * empties it.
     */
    private List<Buluo> buluolist = new ArrayList<Buluo>();
    private BuluoAdapter buluoAdapter;
    
    private ListView buluolistview;
    
    /**
     * Stays 0 when the intent carries no Util.UserID extra.
     */
    private int userid = 0;

    
    private View moreView;
    private View headRefeshView;
    private ProgressBar loadingprogress;
    private ProgressBar headRefeshProgress;
    /**
     * One-based page number sent with each request. more() raises it before fetching, and a failed
     * fetch lowers it again.
     */
    private int page = 1;
    private TextView moreTextView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favoritebuluos);
 
        userid = getIntent().getIntExtra(Util.UserID, 0);
        
        // onClick below handles R.id.refreshbutton by calling refresh.
        setRefreshHandler(this);

        buluolistview = (ListView)findViewById(R.id.buluolistview);
      

        LayoutInflater inflater = getLayoutInflater();
        // The footer starts with both its progress bar and its text hidden. The bar is shown while
        // a next page loads.
        moreView = inflater.inflate(R.layout.moreview, null);
        loadingprogress = (ProgressBar)moreView.findViewById(R.id.listLoadingProcess);
        loadingprogress.setVisibility(View.GONE);
        
        moreTextView = (TextView)moreView.findViewById(R.id.moreTextView);
        moreTextView.setOnClickListener(this);
        moreTextView.setVisibility(View.GONE);
        
        
        //下列代码用于增加上刷新item
        headRefeshView = inflater.inflate(R.layout.moreview, null);
        headRefeshProgress = (ProgressBar)headRefeshView.findViewById(R.id.listLoadingProcess);
        headRefeshProgress.setVisibility(View.GONE);
        headRefeshView.findViewById(R.id.moreTextView).setVisibility(View.GONE);
        
        buluoAdapter = new BuluoAdapter(this, buluolist, buluolistview);

        // Header and footer are added before setAdapter, which older Android releases require. The
        // header takes list position 0, so the items start at position 1.
        buluolistview.addFooterView(moreView);
        buluolistview.addHeaderView(headRefeshView);
        buluolistview.setAdapter(buluoAdapter);

        // The listener is given the item count and an offset of 2, and the header and footer add
        // two rows to the ListView. Only onPushMore does anything.
        buluolistview.setOnScrollListener(new AbsPullPushScrollListener() {

            @Override
            public void onPushMore() {
                more();
            }

            @Override
            public void onPullRefresh() {
            }

            @Override
            public int getOffset() {
                return 2;
            }

            @Override
            public int getCount() {
                return buluolist.size();
            }           
        });
 
        // The list is new at this point, so this check passes and page 1 is always requested.
        if(buluolist.size() == 0){
        	refresh();
        }
    }

    public void refresh()
    {
        // The task's results arrive on the UI thread after this method returns. So the list is
        // still cleared before page 1 is appended, even though execute comes first.
        page = 1;
        new GetBuluoTask().execute(userid, page);
        buluolist.clear();
        buluoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }   
    @Override
    public void onResume() {     
        super.onResume();
    }

    public void onClick(View v) {
        // A click on the more text does nothing; the next page loads only through scrolling.
        if(v.getId() == R.id.moreTextView)
        {
        }else if(v.getId() == R.id.refreshbutton) {
            MobclickAgent.onEvent(this, "Nav_Refresh");
            refresh();

        }
    }
    
    /**
     * Example: after page 1 has loaded, the first push asks for page 2, then 3, and so on.
     */
    private void more(){
        moreTextView.setVisibility(View.GONE);
        loadingprogress.setVisibility(View.VISIBLE);
        page++;
        new GetBuluoTask().execute(userid, page);
    }

    
    /**
     * params[0] is the user id and params[1] the page. Each call asks getReserversByUserId for up
     * to Util.MAX_COUNT items. Only the no-argument constructor is used here, so the progress
     * dialog is always shown.
     */
    private class GetBuluoTask extends AsyncTask<Integer, Void, List<Buluo>> { 
        Dialog dialog;
        /**
         * Set on the background thread and read in onPostExecute. It stays null on success.
         */
        BuloError error;
        private Boolean showDialog = true;
        
        public GetBuluoTask(){
            
        }
        
        public GetBuluoTask(Boolean showDialog){
            this.showDialog = showDialog;
        }
        
        public void onPreExecute() {
            if(showDialog){
                dialog = DialogUtils.showProgressDialog(ShowBuluosActivity.this, R.string.waiting, null);           	
            }

        }

        @Override
        protected List<Buluo> doInBackground(Integer... params) {
            List<Buluo> groups = null;
            try {
           	 groups =  getBuloAPI().getReserversByUserId(params[0], params[1], Util.MAX_COUNT);
				
            } catch (BuloException e) {                
                // On failure, groups stays null and only the error is kept.
                error = e.getError();
            }
            return groups;
        }

        public void onPostExecute(List<Buluo> groups) {
            if(showDialog){
                DialogUtils.dismissProgressDialog(dialog);
            }
            // Example: if page 3 fails, page goes back to 2, so the next push asks for page 3
            // again.
            if (error != null) {
                DialogUtils.toastBuloError(ShowBuluosActivity.this, error);
                page--;
                loadingprogress.setVisibility(View.GONE);
            } else {
                // With no error and a null result, both the list and the progress bar stay as they
                // are.
                if (groups != null) {
                    buluolist.addAll(groups);
                    buluoAdapter.notifyDataSetChanged();
                    loadingprogress.setVisibility(View.GONE);
                }
    
            }
            
        }
    }

}
