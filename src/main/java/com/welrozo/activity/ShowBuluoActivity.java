/*
 * Shows the details of one Buluo whose id arrives as an intent extra. On create and on refresh it
 * starts two AsyncTasks: one loads the Buluo through getBuloAPI(), the other loads recent programs
 * for the category extra. The Buluo result fills the description, the counters and a forecast
 * Gallery of up to three items; left and right arrow images both follow and move that Gallery's
 * selection. The program result fills a second Gallery, and a tap there opens a program screen or
 * another group's screen. Each task shows a waiting dialog, keeps any BuloError from the
 * background call in a field and, on the UI thread, toasts that error instead of updating views.
 * Other inner classes fetch watchers and videos, list the videos in a cached dialog that starts a
 * player, and schedule program reminders through AlarmControl.
 */
package com.welrozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.RelatedProgramsAdapter;
import com.welrozo.adapter.WatcherAdapter;
import com.welrozo.bean.Buluo;
import com.welrozo.bean.Channel;
import com.welrozo.bean.Forecast;
import com.welrozo.bean.Program;
import com.welrozo.bean.UserInfo;
import com.welrozo.bean.VideoInfo;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.AlarmControl;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener, and onClick dispatches on the clicked view's id for the
 * refresh button and both forecast arrows.
 */
public class ShowBuluoActivity extends BaseActivity implements View.OnClickListener {
	
    private static final String TAG = "ShowBuluoActivity";	
    /**
     * Falls back to 0 when the launching intent carries no Util.BULUOID extra; refresh() then asks
     * the API for group 0.
     */
    private int buluoId;
    private TextView buluoinfortext;
    private ImageView leftedge,rightedge;
    private Gallery forecastGallery;
    private ImageView buluorating;
    private TextView favoritenumText;
    private TextView quiznumText;
    private TextView votenumText;
    private TextView topicnumText;
    private WatcherAdapter watcherAdapter;
    private RelatedProgramsAdapter relatedProgramsAdapter;
    private List<UserInfo> watcherlist = new ArrayList<UserInfo>();
    private List<Program> mPlayingProgramList   = new ArrayList<Program>();
    private Gallery watchergallery;
    private Buluo buluo;

    private ImageButton favoriteButton;
    private View videoButton;
    /**
     * Built the first time ShowVideoDialog runs, then reused; stays null until videos have been
     * inserted.
     */
    private Dialog listVideoDialog=null;
    private List<VideoInfo> listVideos=new ArrayList<VideoInfo>();
    /**
     * Passed to the recent-program request as its category; defaults to 0 when the intent has no
     * Util.CHANNEL_CATEGORY extra.
     */
    private int mCategory = 0;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buluoinfo);
        buluoId = this.getIntent().getIntExtra(Util.BULUOID, 0);
        mCategory = getIntent().getIntExtra(Util.CHANNEL_CATEGORY, 0);
        
        setRefreshHandler(this);
        buluoinfortext = (TextView)findViewById(R.id.buluoinfotext);
        buluoinfortext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
        
        leftedge= (ImageView)findViewById(R.id.leftedge);
        leftedge.setOnClickListener(this);
        rightedge= (ImageView) findViewById(R.id.rightedge);
        rightedge.setOnClickListener(this);
        watchergallery = (Gallery)findViewById(R.id.watchergallery);
        
        watcherAdapter = new WatcherAdapter(this, watcherlist);
        relatedProgramsAdapter = new RelatedProgramsAdapter(this, this.mPlayingProgramList); 
        // This gallery shows recent programs through relatedProgramsAdapter, which wraps
        // mPlayingProgramList directly, so GetRecentProgramTask only has to change that list and
        // notify.
        watchergallery.setAdapter(relatedProgramsAdapter);
        watchergallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Guards against a tap position the adapter reports beyond the backing list.
               if (position < mPlayingProgramList.size()){
            	Program program = mPlayingProgramList.get(position);
                 // A group id of 0 means the program has no group of its own, so its detail screen
                 // opens with the Program as an extra; any other id opens that group by id.
                 if (program.getGroupid() == 0){
                	 Intent intent = new Intent(ShowBuluoActivity.this, ProgramActivity.class);            
    				 intent.putExtra(Util.PROGRAM, program);            	     				
    				 startActivity(intent);
                 }else{
                	 Intent intent = new Intent(ShowBuluoActivity.this, BuluoActivity.class);
                	 intent.putExtra(Util.BULUOID, program.getGroupid());
                	 startActivity(intent);
                 }
               }
               
            }
        });
        
        favoriteButton =(ImageButton)findViewById(R.id.favoritebtn);
        favoriteButton.setOnClickListener(this);
        favoritenumText =(TextView)findViewById(R.id.favoritenum);
        votenumText =(TextView)findViewById(R.id.votenum);
        quiznumText =(TextView)findViewById(R.id.quiznum);
        topicnumText =(TextView)findViewById(R.id.topicnum);
        forecastGallery =  (Gallery) findViewById(R.id.forcastlistview);
        forecastGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                  // Hides the arrow at whichever end the selection reached. With exactly two
                  // items, reaching one end also re-shows the other arrow; with three, a middle
                  // position (1) shows both. With a single item, position 0 is also count-1, so
                  // only the right arrow is hidden.
                  if (position  == forecastGallery.getAdapter().getCount()-1){
                	  if (forecastGallery.getAdapter().getCount() == 2)
                		  leftedge.setVisibility(View.VISIBLE);
                	  rightedge.setVisibility(View.INVISIBLE);
                  }else if (position == 0){
                	  if (forecastGallery.getAdapter().getCount() == 2)
                		  rightedge.setVisibility(View.VISIBLE);
                	  leftedge.setVisibility(View.INVISIBLE);
                  }else 
                  {
                	  leftedge.setVisibility(View.VISIBLE);
                	  rightedge.setVisibility(View.VISIBLE);
                  }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
              });
        refresh();
    }
    public void onClick(View view) {
        // Logs a "Nav_Refresh" analytics event before reloading both the group info and the
        // program list.
        if(view.getId() == R.id.refreshbutton){
            MobclickAgent.onEvent(this, "Nav_Refresh");
            refresh();
        }
        else if(view.getId()==R.id.rightedge && forecastGallery.getAdapter() != null){
        	// Steps one item right; at the last item it reselects that item and hides the right
        	// arrow. Either way a step right leaves something to the left, so the left arrow is
        	// shown.
        	if(forecastGallery.getSelectedItemPosition()<forecastGallery.getAdapter().getCount()-1){
        		forecastGallery.setSelection(forecastGallery.getSelectedItemPosition()+1);
        	}
        	else{
        		forecastGallery.setSelection(forecastGallery.getAdapter().getCount()-1);
        		rightedge.setVisibility(View.INVISIBLE);
        	}
        	
        	leftedge.setVisibility(View.VISIBLE);
        	
        }
        else if(view.getId()==R.id.leftedge){
        	// Mirror of the right arrow: steps one item left, or at index 0 stays there and hides
        	// the left arrow, then always shows the right arrow.
        	if(forecastGallery.getSelectedItemPosition() > 0){
        		forecastGallery.setSelection(forecastGallery.getSelectedItemPosition()-1);
        	}
        	else{
        		forecastGallery.setSelection(0);
        		leftedge.setVisibility(View.INVISIBLE);
        	}
        		
        	rightedge.setVisibility(View.VISIBLE);
        	
        }
        else if (view.getId() == R.id.buluo_info_table_btn1){
        }
    }
    private void ShowVideoDialog(){
		
		// The dialog and its list are built only once; later calls just re-show the same dialog.
		if(listVideoDialog==null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        
			builder.setTitle("选择节目花絮");		
			
			View dialogView = LayoutInflater.from(ShowBuluoActivity.this).inflate(R.layout.listdialog, null);
				    
		    ListView list=(ListView)dialogView.findViewById(R.id.dialog_list_view);
		    // Each row is a one-key map so SimpleAdapter can bind the "video" entry to text1 of
		    // the platform's simple list item. The titles are copied here, when the dialog is
		    // first built.
		    ArrayList<HashMap<String,String>> listData=new ArrayList<HashMap<String,String>>();
		    for(int i=0;i<listVideos.size();i++){
		    	HashMap<String, String> hmItem=new HashMap<String, String>();
		    	Log.d(TAG, listVideos.get(i).getTitle());
		    	hmItem.put("video",listVideos.get(i).getTitle());
		    	listData.add(hmItem);
		    }
		    list.setAdapter(new SimpleAdapter(ShowBuluoActivity.this, listData, android.R.layout.simple_list_item_1,new String[]{"video"},new int[]{android.R.id.text1}));
		    list.setOnItemClickListener(new ListView.OnItemClickListener() {
		    	@Override
		    	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		    		// Looks up listVideos at click time, so the URL comes from whatever the list
		    		// holds when the row is tapped.
		    		if(position<listVideos.size()){
		    			Intent intent = new Intent(ShowBuluoActivity.this, VideoPlayerActivity.class);
		    			intent.putExtra(Util.VIDEO_URL, listVideos.get(position).getUrl());
		    			startActivity(intent);
		    			// Closes the chooser after starting the player, so the activity shows the
		    			// list again when the player returns.
		    			listVideoDialog.dismiss();
		        	}		          
		    	}
		    });	
		    
			builder.setView(dialogView);
			// builder.show() both creates and displays the dialog; its return value is kept for
			// later re-showing and dismissing.
			listVideoDialog=builder.show();
		}
		else
		{ 
			listVideoDialog.show();
		}
	}

    @Override
    public void onResume() {
        super.onResume();
    }
    public void onPause() {
        super.onPause();
    }
    private void refresh(){
        // Both tasks run independently, and each shows its own waiting dialog while it loads.
        new GetGroupInfoTask(buluoId).execute();
        // The task reads only params[1], the category. The page (1) and size (10) are fixed inside
        // it. refeshFlag true makes the results replace mPlayingProgramList rather than append to
        // it.
        new GetRecentProgramTask(true).execute(1, mCategory);
    }
    /**
     * The group id comes from the constructor; the Integer params passed to execute are not read.
     */
    private class GetGroupInfoTask extends AsyncTask<Integer, Void, Buluo> {
        Dialog  dialog;
        BuloError error;
        int groupid;
        GetGroupInfoTask(int gid){
        	groupid = gid;
        }
        @Override
        protected void onPreExecute() {
             dialog = DialogUtils.showProgressDialog(ShowBuluoActivity.this,
                    R.string.waiting, null);
        }
        @Override
        protected Buluo doInBackground(Integer... params) {
        	Buluo buluo = null;
            // The waiting dialog is dismissed here, at the start of background work and before the
            // API call, not in onPostExecute.
            DialogUtils.dismissProgressDialog(dialog);
            try {
                // On a BuloException, buluo stays null and the error is kept for onPostExecute to
                // report.
                buluo = getBuloAPI().getGroupInfo(groupid);
            } catch (BuloException e) {
                this.error = e.getError();
            }
            return buluo;
        }
        @Override
        public void onPostExecute(Buluo buluo) {
            // A null Buluo with no error reaches updateBuluoUI, which ignores null, so the screen
            // is left unchanged.
            if (error != null) {
                DialogUtils.toastBuloError(
                        getApplication(), error);
            } else {
            	updateBuluoUI(buluo);
            }
        }
    }
    
    /**
     * Loads the first page of recent programs for a category into mPlayingProgramList, either
     * replacing or appending depending on refeshFlag.
     */
    private class GetRecentProgramTask extends AsyncTask<Integer, Void, List<Program>> {
        private Dialog dialog;
        BuloError error;
        /**
         * The no-argument constructor leaves this false, so results are appended to the current
         * list.
         */
        private Boolean refeshFlag = false;

        public GetRecentProgramTask(){}
        public GetRecentProgramTask(Boolean refeshFlag){
            this.refeshFlag = refeshFlag;
        }
        @Override
        public void onPreExecute() {
            dialog = DialogUtils.showProgressDialog(ShowBuluoActivity.this,
                    R.string.waiting, null);
        }

        @Override
        protected List<Program> doInBackground(Integer... params) {
            List<Program> programs = null;
             try {
               // params[1] must be present, so execute needs at least two Integers; refresh passes
               // (1, mCategory), and params[0] is ignored.
               programs= getBuloAPI().getRecentPrograms(1, 10, params[1].intValue());
             } catch (BuloException e) {
               this.error = e.getError();
            }
            return programs;
        }

        @Override
        public void onPostExecute(List<Program> programs) {
             DialogUtils.dismissProgressDialog(dialog);
            if (error != null) {
                DialogUtils.toastBuloError(
                        getApplication(), error);
            } else {
                // With the flag set, the old programs are dropped first, so a refresh shows
                // exactly the newly fetched page.
                if(this.refeshFlag)
                    mPlayingProgramList.clear();
                mPlayingProgramList.addAll(programs);
                relatedProgramsAdapter.notifyDataSetChanged();
                // After the data changes, the gallery moves its selection to index 2, the third
                // program.
                watchergallery .setSelection(2);
            }
        }
	
  }
    private void updateBuluoUI(Buluo buluo){
        if (buluo != null){
        	// Must be stored before the forecastAdapter is created, because that adapter reads
        	// this.buluo's forecasts in its field initializer.
        	this.buluo = buluo;
        	setHeadTitle(buluo.getGroupName());
        	
        	buluoinfortext.setText(buluo.getDescription());
        	
        	
        	  // A fresh adapter is made on each update so it picks up the forecasts of the Buluo
        	  // just stored.
        	  forecastAdapter  fa = new forecastAdapter();                
            forecastGallery.setAdapter(fa);      
            // With no forecasts, the gallery is removed from layout entirely (GONE), so it takes
            // no space.
            if(fa.getCount()==0)
            {
            	forecastGallery.setVisibility(View.GONE);
            }
        	favoritenumText.setText(String.valueOf(buluo.getFavoriteNum()));
        favoritenumText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
        
        votenumText.setText(String.valueOf(buluo.getVoteNum()));
        votenumText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

        quiznumText.setText(String.valueOf(buluo.getGuessNum()));
        quiznumText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
        
        topicnumText.setText(String.valueOf(buluo.getTopicNum()));
        topicnumText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
        }
       
	}

    /**
     * Shows up to three of the current Buluo's forecasts as views built from forecastitem2; the
     * list is taken from the Buluo when the adapter is constructed.
     */
    private class forecastAdapter extends BaseAdapter {
        private View forcastview;
        /**
         * Read once when the adapter is built, so later changes to this.buluo do not reach an
         * existing adapter.
         */
        List<Forecast>  forecasts =buluo.getForecasts();
        public forecastAdapter() {

        }

        public int getCount() {
        	// Caps the visible count at three: with five forecasts it reports 3, with two it
        	// reports 2.
        	return forecasts.size()<3?forecasts.size():3;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
        	Forecast forcast =forecasts.get(position);
           // A new view is inflated for every position, and convertView is not reused.
           forcastview = getLayoutInflater().inflate(R.layout.forecastitem2, null);
            ImageView channellogo = (ImageView)forcastview.findViewById(R.id.channellogo);
        	   // Asks the ThumbnailManager for the logo only when a URL is present; if it hands
        	   // back a bitmap immediately, that bitmap is set on the view here.
        	   if (!TextUtils.isEmpty(forcast.getChannellogo())) {
                   Bitmap bitmap = getThumbnailManager().loadImage(new ThumbnailManager.Request(Uri.parse(
                           forcast.getChannellogo()), channellogo));
                 if (bitmap!=null){
                   channellogo.setImageBitmap(bitmap);
                 }
               }
        	   
        	   TextView channelname = (TextView) forcastview.findViewById(R.id.channelname); 
        	   channelname.setText(forcast.getChannelname());
            TextView timeView = (TextView) forcastview.findViewById(R.id.forecasttime);    
          String startTime =forcast.getStartTime();
           Date d = new Date();
        	// Both dates are parsed as "MM-dd" with no year, so the difference is whole days
        	// between today's month-day and the forecast's first five characters. With today as
        	// 3-14 and start "03-15 20:00", this gives 1 day, which picks label 1. Dates more than
        	// two days ahead, or earlier ones (negative values), fall to the default and show the
        	// full start time.
        	switch ((int)((fromDateStringToLong(startTime.substring(0, 5))-fromDateStringToLong(d.getMonth()+1+"-"+d.getDate()))/1000/3600/24)) {
				case 0:
					// subSequence(5,11) keeps the part after the month-day; for "03-15 20:00" that
					// is " 20:00", shown after the day label and a tab.
					timeView.setText(getResources().getStringArray(R.array.dayofepg)[0]+"\t"+forcast.getStartTime().subSequence(5,11));
					break;
				case 1:
					timeView.setText(getResources().getStringArray(R.array.dayofepg)[1]+"\t"+forcast.getStartTime().subSequence(5,11));					
					break;
				case 2:
					timeView.setText(getResources().getStringArray(R.array.dayofepg)[2]+"\t"+forcast.getStartTime().subSequence(5,11));
					break;
				default:
					timeView.setText(forcast.getStartTime());
					break;
			}
        		Program program = new Program();
    			program.setProgramId(forcast.getProgramid());
    			Channel chan = new Channel();
    			chan.setChannelId(forecasts.get(position).getChannelid());
    			program.setChannel(chan);
  			if(DEBUG){
    			Log.d(TAG, "programid="+program.getProgramId());
    		}
  			program.setGroupid(buluo.getGroupId());
			       	    
            return forcastview;
        }
    
    }
    
    /**
     * Schedules an alarm for one forecast when clicked, unless its start is too close, and reports
     * the outcome in a toast.
     */
    class ReservationOnClickListener implements View.OnClickListener {
        Forecast fcast = null;
        ReservationOnClickListener(Forecast forecast){
        	fcast = forecast;
        }

        public void onClick(View v) {
        	Bundle data = new Bundle();
        	data.putString("program", fcast.getProgramname());
        	int year = Calendar.getInstance().get(Calendar.YEAR);
        	// The forecast's start time has no year, so the current year is prepended and ":00"
        	// appended before parsing.
        	Date startTime = Util.StringToDate(year+"-"+fcast.getStartTime()+":00");
        	// remind 10 minutes before the program starts
        	long interval = startTime.getTime() - System.currentTimeMillis() - 10*60*1000L;
        	String message;
        	// A positive interval means the reminder time is still in the future. For a program at
        	// 20:00 clicked at 19:30, the interval is 20 minutes and the alarm fires at 19:50;
        	// clicked at 19:55, the interval is negative and no alarm is set.
        	if (interval > 0){
        		AlarmControl.addAlarmFromNow(ShowBuluoActivity.this, AlarmControl.CATEGORY_ACTIVITY, fcast.getChannelname(), data, interval, false);
        		message = String.format("预约成功，您预约的“ %s ”节目将在开播前10分钟提醒你", fcast.getProgramname());
        	}else{
        		message = "节目即将播出, 不需要预约";
        	}
        	Toast.makeText(ShowBuluoActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Builds a context menu of alert-lead-time choices for a forecast, one item per entry of
     * alertStrings up to the limit given.
     */
    private class ReservationOnCreateContextMenuListener implements View.OnCreateContextMenuListener {
        Forecast fcast = null;
        int num = 4;
        private String[] alertStrings = {"05", "10", "15", "30"};

        public ReservationOnCreateContextMenuListener(Forecast forecast, int num){
        	fcast = forecast;
        	Date startTime = Util.StringToDate(fcast.getStartTime());
        	long remaining = startTime.getTime() - System.currentTimeMillis();
        	// Capped at 4, the length of alertStrings, so the menu loop never indexes past the
        	// array; 6 becomes 4, while 0 or less yields an empty menu.
        	this.num = num > 4 ? 4 : num;
        }

        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        	menu.setHeaderTitle(R.string.set_alert);
        	String formatString = getResources().getString(R.string.alert);
        	// Each item's id and order are its index, so a selection handler can map the chosen
        	// item back to alertStrings by id.
        	for (int i = 0; i < num; i++){
        		String titleItem = String.format(formatString, alertStrings[i]);
        		menu.add(Menu.NONE, i, i, titleItem);
        	}
        }
    }
    
  /**
   * Only differences between two results are meaningful, because the pattern has no year and both
   * dates land in the same default year.
   */
  public long fromDateStringToLong(String inVal) { //此方法计算时间毫秒
    	  Date date = null; //定义时间类型
    	         // A new SimpleDateFormat is made on each call, so calls share no formatter state.
    	         SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd"); 
    	         try {
    	         date = inputFormat.parse(inVal); //将字符型转换成日期型
    	         } catch (Exception e) {
    	         e.printStackTrace();
    	         }
    	         // If parsing fails, the trace is printed and date stays null, so this line throws
    	         // NullPointerException to the caller.
    	         return  date.getTime(); //返回毫秒数
  }

    /**
     * Its onPostExecute builds a forecastAdapter, which reads this.buluo, so it depends on
     * updateBuluoUI having stored a Buluo first.
     */
    private class GetForecastTask extends AsyncTask<Integer, Void, List<Forecast>> {
        Dialog  dialog;
        BuloError error;
        public GetForecastTask(){
        }

        @Override
        public void onPreExecute() {
            dialog = DialogUtils.showProgressDialog(ShowBuluoActivity.this,
                    R.string.waiting, null);
        }
        @Override
        protected List<Forecast> doInBackground(Integer... params) {
			return null;
        }
        @Override
        public void onPostExecute(List<Forecast> forecasts) {
          DialogUtils.dismissProgressDialog(dialog);
          if (error != null) {
                DialogUtils.toastBuloError(
                		ShowBuluoActivity.this.getApplication(), error);
            } else {
            	 ListView lv = (ListView)findViewById(R.id.forcastlistview);
                lv.setAdapter(new forecastAdapter());  
            }
        	
        }
    }
    /**
     * Fetches watchers of the group given to the constructor and replaces watcherlist with them.
     */
    private class GetWatcherTask extends AsyncTask<Integer, Void, List<UserInfo>> {
        Dialog  dialog;
        BuloError error;
        int gid;
        public GetWatcherTask(int id){
        	gid = id;
        }

        @Override
        public void onPreExecute() {
            dialog = DialogUtils.showProgressDialog(ShowBuluoActivity.this,
                    R.string.waiting, null);
        }

        @Override
        protected List<UserInfo> doInBackground(Integer... params) {
        	List<UserInfo> users = null;
            try {
               // params[0] is passed as the page argument, followed by the group id and
               // Util.MAX_COUNT as the size, so execute needs at least one Integer.
               users = getBuloAPI().getWatchersByGroupId(gid,params[0], Util.MAX_COUNT);
             } catch (BuloException e) {
                this.error = e.getError();
             }
            return users;
        }

        @Override
        public void onPostExecute(List<UserInfo> users) {
             DialogUtils.dismissProgressDialog(dialog);
            if (error != null) {
                DialogUtils.toastBuloError(
                        getApplication(), error);
            } else {
            	// Clears before adding, so each load replaces the watchers, then notifies
            	// watcherAdapter, which wraps the same list.
            	watcherlist.clear();
            	watcherlist.addAll(users);
            	watcherAdapter.notifyDataSetChanged();
            	watchergallery.setSelection(2);
            }
        }
    }
    
    /**
     * Fetches videos for a group and, on success, hands them to insertVideos, which opens the
     * chooser dialog.
     */
    private class GetVideosTask extends AsyncTask<Integer, Void, List<VideoInfo>> {
		private int groupid;
		private Dialog dialog;
		private BuloError error;
		
		public GetVideosTask(int groupid){
			this.groupid = groupid;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(ShowBuluoActivity.this, R.string.waiting, null);
		}
		
		@Override
		protected List<VideoInfo> doInBackground(Integer... params) {	
			List<VideoInfo> videos = null;			
			try {
				// Unlike the watcher call, the group id goes last here, after params[0] and
				// Util.MAX_COUNT.
				videos = getBuloAPI().getVideosByGroup(params[0], Util.MAX_COUNT,this.groupid);
			} catch (BuloException e) {
				this.error = e.getError();
			}
			return videos;
		}

		@Override
		protected void onPostExecute(List<VideoInfo> videos) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(ShowBuluoActivity.this.getApplication(), error);
			}
			else {
				insertVideos(videos);					
			}
		}
	}
	
	/**
	 * Replaces listVideos with the fetched videos and then shows the video chooser.
	 */
	public void insertVideos(List<VideoInfo> videos) {
		// A null or empty result leaves the current videos and the dialog untouched, so no empty
		// chooser appears.
		if (videos == null || videos.size() == 0)
			return;
					
		
		// The dialog's click handler reads this same list, so it is replaced in place and not
		// reassigned.
		listVideos.clear();
		listVideos.addAll(videos);
		ShowVideoDialog();
		
	}

}
