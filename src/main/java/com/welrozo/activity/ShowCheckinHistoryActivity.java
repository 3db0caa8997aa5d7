/*
 * Shows a paged check-in history for the user passed in the intent, using user id 0 when no user
 * is given. Page 1 is loaded on creation and by the refresh button, with a progress dialog.
 * Further pages are appended without a dialog when the scroll listener reports a push or the more
 * text is clicked. Tapping a row opens its program or its Buluo. The check-in list, the page
 * counter and the pending next-page task are shared with GetCheckinTask, whose callbacks run on
 * the UI thread.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.CheckinAdapter;
import com.welrozo.bean.Checkin;
import com.welrozo.bean.UserInfo;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ShowCheckinHistoryActivity extends BaseActivity implements View.OnClickListener{

    private CheckinAdapter checkinAdapter;

	private List<Checkin> checkinlist = new ArrayList<Checkin>();
	private ListView checkinListview;
	
	private int userid = 0;
    private View moreView;
    private View headRefeshView;
    private ProgressBar loadingprogress;
    private ProgressBar headRefeshProgress;
    private int page = 1;
    /**
     * The latest next-page task, kept so that refresh can cancel it.
     */
    private AsyncTask<Integer, Void, List<Checkin>> moreTask;
    private TextView moreTextView;
    private static final String TAG = "ShowCheckinHistoryActivity";
    private UserInfo user;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.checkinhistory);
        setRefreshHandler(this);
        
        // A missing UserInfo extra gives user id 0.
        user = getIntent().getParcelableExtra(Util.User);
        if(user == null){
        	userid = 0;
        }else{
        	userid = user.getUserId();
        }
        
      
        LayoutInflater inflater = getLayoutInflater();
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
        
        
        checkinListview = (ListView)findViewById(R.id.checkinlist);
        // Header and footer are added before setAdapter, which older Android releases require.
        // This is why row positions are shifted by one in the click handler.
        checkinListview.addFooterView(moreView);
        checkinListview.addHeaderView(headRefeshView);
        checkinAdapter = new CheckinAdapter(ShowCheckinHistoryActivity.this,checkinlist,checkinListview);
        checkinListview.setAdapter(checkinAdapter);
        
        // Reports the check-in count and an offset of 2, matching the two rows added by the header
        // and footer.
        checkinListview.setOnScrollListener(new AbsPullPushScrollListener() {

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
                return checkinlist.size();
            }

            
        });
        
        checkinListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // position 0 is the header view, positions past the list are the footer
                if(position >= 1 && position <= checkinlist.size()){
                   // Example: position 1 is check-in 0. A check-in with a program opens that
                   // program even when it also has a Buluo. One with neither opens nothing.
                   Checkin checkin =  checkinlist.get(position - 1);
                   if(checkin.getProgram() != null){
                       Intent intent = new Intent(ShowCheckinHistoryActivity.this,ProgramActivity.class);
                       intent.putExtra(Util.PROGRAMID, checkin.getProgram().getProgramId());
                       startActivity(intent);
                   }else if(checkin.getBuluoinfo() != null){
                       Intent intent = new Intent(ShowCheckinHistoryActivity.this,BuluoActivity.class);
                       intent.putExtra(Util.BULUOID, checkin.getBuluoinfo().getGroupId());
                       startActivity(intent);
                   }

                }
            }
            
        });
        
        // First load of page 1, with the progress dialog.
        refresh();

    }
	
	
    private void refresh(){
        page = 1;
        // Cleared before the task starts, so results from the new page 1 are appended to an empty
        // list. A next page still loading is dropped, as it would append after them.
        checkinlist.clear();
        checkinAdapter.notifyDataSetChanged();
        if (moreTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute. So its check-ins
            // never reach the list, and its error branch never lowers page.
            moreTask.cancel(true);
        }
        // Page 1 is loaded with a dialog, while next pages load without one.
        new GetCheckinTask(true).execute(userid, page);
    }
    
    
	@Override
	public void onClick(View v) {
        // The more text is hidden and the footer progress bar shown before the next page is
        // requested.
        if(v.getId() == R.id.moreTextView ){
            moreTextView.setVisibility(View.GONE);
            loadingprogress.setVisibility(View.VISIBLE);
        	more();
        }else if(v.getId() == R.id.refreshbutton)
        {
            MobclickAgent.onEvent(this, "Nav_Refresh");
        	refresh();
        	
        }

	}
	
    /**
     * Example: after page 1, each call asks for page 2, 3 and so on, without a dialog.
     */
    private void more(){
        loadingprogress.setVisibility(View.VISIBLE);
    	page++;
    	moreTask = new GetCheckinTask(false).execute(userid,page);
    }
	
	
    private class GetCheckinTask extends AsyncTask<Integer, Void, List<Checkin>> { 
        Dialog dialog;
        BuloError error;
        /**
         * Defaults to false, so the no-argument constructor shows no dialog.
         */
        private Boolean showDialog = false;
        
        public GetCheckinTask(){
            
        }
        
        public GetCheckinTask(Boolean showDialog){
            this.showDialog = showDialog;
        }
        
        public void onPreExecute() {
            if(showDialog){
                dialog = DialogUtils.showProgressDialog(ShowCheckinHistoryActivity.this, R.string.waiting, null);       	
            }

        }

        @Override
        protected List<Checkin> doInBackground(Integer... params) {
            List<Checkin> checkins = null;
            try {

           	 // Arguments are the user id, the page and the page size Util.MAX_COUNT.
           	 checkins =  getBuloAPI().getCheckins(params[0], params[1], Util.MAX_COUNT);
                
            } catch (BuloException e) {                
                error = e.getError();
            }
            return checkins;
        }

        public void onPostExecute(List<Checkin> checkins) {
			if (showDialog) {
            	DialogUtils.dismissProgressDialog(dialog);
            }
			
            // The error is checked first, because a caught BuloException leaves checkins null. If
            // a refresh of page 1 fails, page drops to 0, so the next push asks for page 1 again.
            if (error != null) {
                // The failed page is asked again on the next push.
                page--;
                loadingprogress.setVisibility(View.GONE);
                DialogUtils.toastBuloError(ShowCheckinHistoryActivity.this, error);
            } else {
                // A null result without an error leaves the list unchanged and the footer progress
                // bar as it was.
                if (checkins != null) {
                	checkinlist.addAll(checkins);
                    checkinAdapter.notifyDataSetChanged();
                    loadingprogress.setVisibility(View.GONE);
                }

            }
            
        }
    }
	
	public void onPause() 
	{
		super.onPause();
	}   
	public void onResume()
	{     
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and the event is then still passed to the
		// superclass.
		if(keyCode ==  KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
