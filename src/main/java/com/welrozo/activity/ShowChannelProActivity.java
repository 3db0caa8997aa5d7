/*
 * Fills a single ListView according to the channel id in the intent. The value -2 shows programs
 * playing now. The value -1 shows the Buluo groups for user id 0. Any other value shows that
 * channel's schedule for the system date and scrolls to the current program. Each case has its own
 * AsyncTask, which shows a progress dialog, fetches on a background thread, keeps any BuloError
 * and then swaps the list's adapter on the UI thread.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.welrozo.R;
import com.welrozo.adapter.BuluoAdapter;
import com.welrozo.adapter.CurrentProgramAdapter;
import com.welrozo.adapter.ProgramsAdapter;
import com.welrozo.bean.Buluo;
import com.welrozo.bean.Program;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShowChannelProActivity extends BaseActivity {

	/**
	 * Backing lists for the three adapters. Only mProgramList is emptied before new data is added.
	 */
	private List<Buluo> mBookmarkedBuluoList = new ArrayList<Buluo>();
	private List<Program> mProgramList = new ArrayList<Program>();
	private List<Program> mPlayingProgramList = new ArrayList<Program>();
	
	private ListView proListView;
	private int channelId;
    /**
     * Never changed here, so the selection in GetBuluoTask works out to (1 - 1) * 15 = 0.
     */
    private int page = 1;
    private BuluoAdapter buluoAdapter;
    private CurrentProgramAdapter playingProgramAdapter;
	private ProgramsAdapter programAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.favoritebuluos);
		
		proListView = (ListView)findViewById(R.id.buluolistview);		
		// The intent must carry extras. Without CHANNELID, getInt gives 0, which takes the default
		// branch and loads channel 0.
		channelId = getIntent().getExtras().getInt(Util.CHANNELID);
        buluoAdapter = new BuluoAdapter(this, mBookmarkedBuluoList, proListView);
        playingProgramAdapter = new CurrentProgramAdapter(this, mPlayingProgramList, proListView);
      
        UpdateUIForChannelId(channelId);
	
	}
	
	private void UpdateUIForChannelId(int chId) {
		switch (chId) {
			case -2: {
				// At creation the list has no adapter, so the instanceof test fails and the
				// playing-programs adapter is set. Data is fetched only while that adapter is
				// empty.
				if (!(proListView.getAdapter() instanceof BuluoAdapter)) {
					proListView.setAdapter(playingProgramAdapter);
				}
				
				if (playingProgramAdapter.getCount() <= 0) {
					// The 1 is passed as the first argument of getRecentPrograms and the 0 as its
					// third, with Util.MAX_COUNT between them.
					new GetRecentProgramTask().execute(1, 0);
				}
				
				break;
			}			
			case -1: {   
				if (!(proListView.getAdapter() instanceof CurrentProgramAdapter)) {
					proListView.setAdapter(buluoAdapter);                   
        		}
				
				if (buluoAdapter.getCount() <= 0) {
					// Asks for page 1 of the groups for user id 0.
					new GetBuluoTask().execute(0, 1);
				}
				
				break;
			}
			
			default: {
				// Unlike the two cases above, a channel schedule is fetched on every call, with no
				// check for data already loaded.
				new GetProgramByChannelTask().execute(chId);
				
				break;
			}
		}
    }
	
    private class GetBuluoTask extends AsyncTask<Integer, Void, List<Buluo>> { 
        Dialog dialog;
		BuloError error;
        
        public void onPreExecute() {
        	dialog = DialogUtils.showProgressDialog(ShowChannelProActivity.this, R.string.waiting, null);
        }

        @Override
        protected List<Buluo> doInBackground(Integer... params) {
            List<Buluo> groups = null;
            
            try {
            	// Arguments are the user id, the page and the page size Util.MAX_COUNT.
            	groups =  getBuloAPI().getGroupsByUserId(params[0], params[1], Util.MAX_COUNT);
				
            } catch (BuloException e) {                
                error = e.getError();
            }
            
            return groups;
        }

        public void onPostExecute(List<Buluo> groups) {
           	DialogUtils.dismissProgressDialog(dialog);
           	
            if (error != null) {
                DialogUtils.toastBuloError(ShowChannelProActivity.this, error);
            } else {
                // A null result without an error leaves the list and the adapter unchanged.
                if (groups != null) {
                    mBookmarkedBuluoList.addAll(groups);
                    proListView.setAdapter(buluoAdapter);
                    proListView.setSelection((page - 1) * 15);
                    groups.size();
                }
            }
        }
    }
    
    private class GetRecentProgramTask extends AsyncTask<Integer, Void, List<Program>> { 
        Dialog dialog;
        BuloError error;
        private Boolean showDialog = true;
        
        public GetRecentProgramTask(){	            
        }
        
        public GetRecentProgramTask(Boolean showDialog){
            this.showDialog = showDialog;
        }
        
        public void onPreExecute() {
            if (showDialog) {
                dialog = DialogUtils.showProgressDialog(ShowChannelProActivity.this, R.string.waiting, null);   
            }
        }

        @Override
        protected List<Program> doInBackground(Integer... params) {
            List<Program> programs = null;
            
            try {
                programs = getBuloAPI().getRecentPrograms(params[0], Util.MAX_COUNT, params[1]);				
            } catch (BuloException e) {                
                error = e.getError();
            }
            
            return programs;
        }

        public void onPostExecute(List<Program> programs) {
            if (showDialog) {
                DialogUtils.dismissProgressDialog(dialog);
            }
            
            if (error != null) {
                // This toast uses the application context, while the other tasks use the activity.
                DialogUtils.toastBuloError(getApplication(), error);
            } else {
                mPlayingProgramList.addAll(programs);              
                proListView.setAdapter(playingProgramAdapter);
                programs.size();
            }            
        }
    }
    
   
	/**
	 * Returns the index of the first program for which now is before its start, or after its start
	 * and before its end. Because && binds tighter than ||, the test reads A || (B && C). Example:
	 * for 08:00-09:00 and 09:00-10:00 at 09:30, index 0 fails both tests and index 1 passes, so
	 * the result is 1. An empty list, or one where every program has ended, gives 0.
	 */
	private int findCurrentProgramIndex(List<Program> programs) {
		Date now = new Date();
		
		for (int i = 0; i < programs.size(); i++) {
			Program p = programs.get(i);
			if(now.before(Util.StringToDate(p.getStartTime())) ||     
	            now.after(Util.StringToDate(p.getStartTime())) && 
	            now.before(Util.StringToDate(p.getEndTime())))
				return i;		
		}

        return 0;
	}
	

	private class GetProgramByChannelTask extends AsyncTask<Integer, Void, List<Program>> { 
		Dialog dialog;
		BuloError error;
		
		public void onPreExecute() {	        
            dialog = DialogUtils.showProgressDialog(ShowChannelProActivity.this, R.string.waiting, null);
        }

        @Override
        protected List<Program> doInBackground(Integer... params) {
        	List<Program> programs = null;
        	
            try {
            	// Fetches the schedule of channel params[0] for the date returned by
            	// Util.getSystemDate().
            	programs = getBuloAPI().getProgramsByChannelId(params[0], Util.getSystemDate());				
            } catch (BuloException e) {                
                error = e.getError();
            }
            
            return programs;
        }

        public void onPostExecute(List<Program> programs) {
        	DialogUtils.dismissProgressDialog(dialog);
        	
            if (error != null) {
                DialogUtils.toastBuloError(ShowChannelProActivity.this, error);
            } else {            	
            	// The list is cleared first, so a repeated load replaces the schedule instead of
            	// adding to it. A new ProgramsAdapter is built each time.
            	mProgramList.clear();
            	mProgramList.addAll(programs);
            	programAdapter = new ProgramsAdapter(ShowChannelProActivity.this, mProgramList, proListView);
            	proListView.setAdapter(programAdapter);
            	// Scrolls so that the program picked by findCurrentProgramIndex is at the top.
            	proListView.setSelection(findCurrentProgramIndex(programs));
            }
        }
    }
}
