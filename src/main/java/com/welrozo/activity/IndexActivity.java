/*
 * Builds the home screen as a swipeable pager of program lists, one page per category. A
 * background task first fetches the categories and puts a built-in "all programs" entry (id -1) at
 * position 0. Only then does it create the pager. Page 0 shows a fixed 24-hour time line that
 * opens TimeLineActivity. Every other page loads programs a page at a time through
 * GetCategoryRecentProgramTask. Several lists are indexed by pager position and must stay in step:
 * mCategorysList, pragramsListList, loadingViews, footViews and indexObjectAdapterList. The pages
 * map holds each position's next page, and a single PopupWindow shared by all adapters is
 * dismissed on scroll, touch, back and pause.
 */
package com.welrozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.IndexObjectAdapter;
import com.welrozo.bean.Category;
import com.welrozo.bean.HomepageObject;
import com.welrozo.bean.HomepagePicture;
import com.welrozo.bean.Program;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.TitlePageIndicator;
import com.welrozo.widget.TitleProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles the compose and refresh buttons; onCreate registers this activity for both through
 * setComposeHandler and setRefreshHandler.
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener{
	static final String TAG = "IndexActivity";
	private ProgressBar headRefeshProgress;
	private List<View> mListHeadViewes = new ArrayList<View>();
	private Boolean refeshFlag = false;
	private Dialog dialog;
	/**
	 * Progress bar at the bottom, shown while a next-page load runs. Its visibility also serves as
	 * the in-flight flag that the scroll handler checks before starting another load.
	 */
	private ProgressBar addprogress;
	private Animation animation04;
	private Animation animation05;
	private ListView animationlayout;
	private View dialogview;
	/**
	 * The page each category position asks for next; a position not in it is at page 1.
	 */
	private SparseIntArray pages = new SparseIntArray();
    private LinearLayout pageLayout;
    private LinearLayout ll;
    private List<View> mListViews;
    /**
     * Pager position last reported by onPageSelected; refresh and scroll paging both key their
     * page numbers on it.
     */
    private int currentPage = 0;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Position 0 is the built-in entry with id -1; the server categories follow in the order
     * returned.
     */
    private List<Category> mCategorysList = new ArrayList<Category>();
    /**
     * 记录前面的可回收。
     */
    private List<IndexObjectAdapter> indexObjectAdapterList = new ArrayList<IndexObjectAdapter>();
    /**
     * One program list per pager position. These same List instances are handed to the
     * IndexObjectAdapters and are cleared and filled in place, never replaced.
     */
    private List<List<Program>> pragramsListList = new ArrayList<List<Program>>();
    /**
     * Tasks between onPreExecute and onPostExecute, so onDestroy can cancel any still running.
     */
    private List<GetCategoryRecentProgramTask> programTasks = new ArrayList<GetCategoryRecentProgramTask>();
    
	private ThumbnailManager mThumbnailManager;
	
	/**
	 * Holds one inflated view per position; the same view is also added to footViews, and it
	 * serves as the list header while the first page loads.
	 */
	private List<View> loadingViews = new ArrayList<View>();
	private List<View> footViews = new ArrayList<View>();
	/**
	 * Category id of the selected page, set whenever the pager selection changes.
	 */
	private int category = 0;

	int nullindex = 0;
	/**
	 * ListView most recently created by instantiateItem; the scroll handler passes this view to
	 * the paging task.
	 */
	private ListView curview;
	private Button morehotButton;
	private List<String> nullindexs = new ArrayList<String>();
	private boolean flagLoad = false;
	/**
	 * Last position passed to instantiateItem.
	 */
	private int curposition;
	
	private List<String> timesList;
	
	private View adView;
	
    /**
     * Tasks are cancelled first, then the adapters are cleared, and only then are the shared lists
     * emptied and the pager views dropped.
     */
    @Override
	protected void onDestroy() {
    	// Program loads still running are cancelled, so none delivers into the emptied lists.
    	for(GetCategoryRecentProgramTask task: programTasks){
    		task.cancel(true);
    	}
    	for(IndexObjectAdapter object: indexObjectAdapterList){
    		if(object != null)
    			object.clear();
    	}
    	
    	clearList(mCategorysList);
    	clearList(indexObjectAdapterList);
    	clearList(pragramsListList);
    	clearList(loadingViews);
    	clearList(footViews);
    	if(viewPagerAdapter != null) {
    		viewPagerAdapter.destroyViews();
    		viewPagerAdapter = null;
    	}
    	// Asks for a collection once the lists and views above no longer hold their references.
    	System.gc();
		super.onDestroy();
	}
    
	
    private PopupWindow pw;
    
	/**
	 * Adapters release their views while the activity is hidden; onRestart below notifies them so
	 * the rows are rebuilt.
	 */
	@Override
	public void onStop() {
		for(IndexObjectAdapter object: indexObjectAdapterList){
			if(object != null)
				object.destoryViews();
    	}
		super.onStop();
	}
    
	@Override
	protected void onRestart() {
		for(IndexObjectAdapter object: indexObjectAdapterList){
			if(object != null)
				object.notifyDataSetChanged();
    	}
		super.onRestart();
	}

    private Boolean showFirst;
    private TextView tv;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index layout is wrapped by setAdBar, and the RelativeLayout it returns becomes the
        // content view.
        RelativeLayout rel = setAdBar(getLayoutInflater().inflate(R.layout.index, null));
        
        setContentView(rel);
        
        // When the saved preference flag is set, a status message is posted in the background;
        // with no argument the task takes that path.
        if(getSharedPreferences("tvbuluo", MODE_PRIVATE).contains("isshareweibo") && getSharedPreferences("tvbuluo", MODE_PRIVATE).getBoolean("isshareweibo", false)){
        	new newWeiboTask().execute();
        }
        // The follow prompt appears only when the launching intent asks for it. Accepting passes
        // the login type from the intent as the task's single argument, which selects the follow
        // path.
        if(getIntent().getBooleanExtra("showfollowus", false)){
        	new AlertDialog.Builder(IndexActivity.this).setTitle("是否关注示例电视官方微博").setPositiveButton("关注", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					new newWeiboTask().execute(getIntent().getIntExtra(Util.OPT_LOGON_THIRD, 0));
				}
			}).setNegativeButton("取消", null).show();
        	
        }
        initLocationService();
        Util.listofActivity.add(this);
     // 设置顶部导航栏
        initNavigateBar();
        initSearchButton();
        // The navigation bar stays disabled until categories arrive; initPageView enables it.
        disableNavigateBar();
        showFirst = getIntent().getBooleanExtra("showFirst", false);
        
        
        /* 设置用户反馈通知是否显示对话框 */
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		
		
		mThumbnailManager = getThumbnailManager();
        
		indexLoadingProcess = (ProgressBar) findViewById(R.id.indexLoadingProcess);
        addprogress = (ProgressBar) findViewById(R.id.addprogress);

        // No page load is running yet, so only the full-screen spinner is shown until GetCategorys
        // finishes.
        addprogress.setVisibility(View.GONE);
        indexLoadingProcess.setVisibility(View.VISIBLE);
        
        // Marks the home tab as selected in the bottom bar.
        ImageView startImageView = (ImageView) findViewById(R.id.startpage);
  		startImageView.setImageResource(R.drawable.bottom_home_selected);
  		TextView startTextView = (TextView) findViewById(R.id.startpage_text);
  		startTextView.setTextColor(Color.RED);
  		LinearLayout startpagestateLinearLayout =(LinearLayout) findViewById(R.id.startpage_state);
  		startpagestateLinearLayout.setBackgroundResource(R.drawable.bottom_selected_bg);
  		setRefreshHandler(this);
  		setComposeHandler(this);
  		
  		// Footer view inflated with its spinner visible and its "more" text hidden.
  		moreView = getLayoutInflater().inflate(R.layout.moreview, null);
      	loadingprogress = (ProgressBar) moreView.findViewById(R.id.listLoadingProcess);
      	loadingprogress.setVisibility(View.VISIBLE);
      	moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
    	moreTextView.setVisibility(View.GONE);
      	// Everything that depends on categories, including the pager, waits for this task's
      	// onPostExecute.
      	new GetCategorys().execute();
      	
		enableBulletin();
    }

	/**
	 * The first call builds the pager and sets flagLoad. Later calls only notify the pager adapter
	 * and the adapter of the current page.
	 */
	private void initPageView(){
		SharedPreferences setting = getSharedPreferences("tvbuluo",
	            MODE_PRIVATE);
		boolean issecshow = setting.getBoolean("issecshow", false);
		if(!flagLoad){
			enableNavigateBar();
			
			flagLoad=true;
			pageLayout = (LinearLayout) findViewById(R.id.myViewPagerLayout);

	  	  	ViewPager myViewPager = new ViewPager(this);
	  	  	pageLayout.addView(myViewPager);
	
	  	  	viewPagerAdapter = new ViewPagerAdapter(this);
	
	  	  	indicator = (TitlePageIndicator)findViewById(R.id.indicator);
	  	  	
	  	  	myViewPager.setAdapter(viewPagerAdapter);
	
	  	  	indicator.setViewPager(myViewPager);
	  	  	indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	              @Override
	              public void onPageSelected(int position) {
	            	  // Keeps category in step with the page, for example position 0 gives -1.
	            	  category  = mCategorysList.get(position).getCategoryId();
	              	currentPage = position;
	              }
	              @Override
	              public void onPageScrolled(int position, float positionOffset,
	                      int positionOffsetPixels) {
	              }
	              @Override
	              public void onPageScrollStateChanged(int state) {
	            	  // A swipe closes any open popup so it doesn't stay over a page that is
	            	  // moving away.
	            	  if(IndexActivity.this.pw!=null&&IndexActivity.this.pw.isShowing()){
	  		        	IndexActivity.this.pw.dismiss();
	  		        }
	              }
	  	  	});
	  	  	int current=0;
	  	  	current=mCategorysList.size()/2;
	  	  	// With at least two entries, the indicator starts on position 1, the first server
	  	  	// category, rather than the time line.
	  	  	if(mCategorysList.size()>1){
	  	  		indicator.setMyCurrentItem(1);
	  	  	}
  	  	}else{
	  	  	viewPagerAdapter.notifyDataSetChanged();
	  	  	indexObjectAdapterList.get(currentPage).notifyDataSetChanged();
  	  	}
	}
	@Override
	public void onResume(){
		super.onResume();
		
	}
	
    @Override
    public void onPause() {
        super.onPause();
        // The shared popup is closed when the activity loses the foreground.
        if(IndexActivity.this.pw!=null&&IndexActivity.this.pw.isShowing()){
        	IndexActivity.this.pw.dismiss();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open popup first; otherwise it shows the exit dialog. Both paths return
        // true, so the key never reaches the default handling that would finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
		if (IndexActivity.this.pw != null
					&& IndexActivity.this.pw.isShowing()) {
			IndexActivity.this.pw.dismiss();
			
		} else {
			
			getExitDialog().show();
			
		}
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }
    @Override
	public void onClick(View view) {
		if (view.getId() == R.id.composebutton) {
			// Opens the compose screen for a post of the PostMySelf type.
			Intent intent = new Intent(this, PostMessageActivity.class);
			intent.putExtra(Util.POSTTYPE, PostMsgType.PostMySelf.getType());	
			startActivityForResult(intent, PostMessageActivity.POSTMSG_RESULT);	
			
			MobclickAgent.onEvent(this, "Nav_Post_Message");
		} else if (view.getId() == R.id.refreshbutton) {
			refresh();
			MobclickAgent.onEvent(this, "Nav_Refresh");
		}
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(IndexActivity.this.pw!=null&&IndexActivity.this.pw.isShowing()){
				IndexActivity.this.pw.dismiss();
			}
		}
		return super.onTouchEvent(event);
	}
	
	private boolean isRefresh;
	private boolean isTimeLine;
	/**
	 * Restarts the current page from page 1 with a progress dialog. For example, a tab at page 4
	 * has pages set back to 1 and reloads page 1. isRefresh is one activity-wide flag: the next
	 * task to deliver a non-empty result clears its own position's list before appending, then
	 * resets the flag.
	 */
	private void refresh() {
		isRefresh = true;
		pages.put(currentPage, 1);
		// The task gets no ListView, so it neither adds nor removes the loading header.
		if(mCategorysList.size()>currentPage)
			new GetCategoryRecentProgramTask(currentPage ,true).execute(1);
	}
	
	
	 /**
	  * Adapter for page 0: 24 fixed hour labels stored in the shared timesList field, which
	  * instantiateItem and the click handler also read.
	  */
	 public class timeLineAdapter extends BaseAdapter{
			
		 
			public timeLineAdapter() {
				// Each label starts with a two-digit hour; getView and instantiateItem parse the
				// first two characters as that hour.
				timesList = new ArrayList<String>();
				timesList.add("00:00节目");
				timesList.add("01:00节目");
				timesList.add("02:00节目");
				timesList.add("03:00节目");
				timesList.add("04:00节目");
				timesList.add("05:00节目");
				timesList.add("06:00节目");
				timesList.add("07:00节目");
				timesList.add("08:00节目");
				timesList.add("09:00节目");
				timesList.add("10:00节目");
				timesList.add("11:00节目");
				timesList.add("12:00节目");
				timesList.add("13:00节目");
				timesList.add("14:00节目");
				timesList.add("15:00节目");
				timesList.add("16:00节目");
				timesList.add("17:00节目");
				timesList.add("18:00节目");
				timesList.add("19:00节目");
				timesList.add("20:00节目");
				timesList.add("21:00节目");
				timesList.add("22:00节目");
				timesList.add("23:00节目");
				
			}
			@Override
			public int getCount() {
				return timesList.size();
			}

			@Override
			public Object getItem(int index) {
				// The row position itself is the item.
				return index;
			}

			@Override
			public long getItemId(int index) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				
				ViewHolder viewHolder;
				// A recycled row without a holder tag is inflated again rather than cast.
				if(convertView==null||convertView.getTag()==null)
				{
					viewHolder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.timelinestyle, null);
					viewHolder.timestyle = (TextView)convertView.findViewById(R.id.timelinestyle);
					viewHolder.playState = (TextView)convertView.findViewById(R.id.isplayed);
					convertView.setTag(viewHolder);

				}else{
					viewHolder=(ViewHolder) convertView.getTag();
				}
				
				// Colours are reset on every bind because rows are recycled; without this, the red
				// of the current hour would stay on reused rows.
				viewHolder.playState.setTextColor(Color.argb(255, 190, 190, 190));
				viewHolder.timestyle.setTextColor(Color.argb(255, 190, 190, 190));
				viewHolder.timestyle.setText(timesList.get(position));
				// Compares the label's hour with the current hour. At 14:xx, for example, row
				// "14:00" is red and marked as on air, rows 00 to 13 are marked finished and rows
				// 15 to 23 are marked not yet aired.
				if(new Date().getHours()==Integer.parseInt(viewHolder.timestyle.getText().toString().substring(0,2))){
					viewHolder.playState.setText("播出中");
					viewHolder.playState.setTextColor(Color.argb(255, 205, 38, 38));
					viewHolder.timestyle.setTextColor(Color.argb(255, 205, 38, 38));
				}else if(new Date().getHours()>Integer.parseInt(viewHolder.timestyle.getText().toString().substring(0,2))){
					viewHolder.playState.setText("已播完");
				}else{
					viewHolder.playState.setText("未播出");
				}

				return convertView;
			}
			
	 }
	
	
	private class ResultHolder {
		List<HomepageObject> mObjectlist;
		List<HomepagePicture> mPicturelist;
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Caches the two text views of a time-line row so getView avoids findViewById on reuse.
	 */
	private class ViewHolder {
		
		private TextView playState;
		private TextView timestyle;
	}


    /**
     * With no argument, posts a status using the login type from the intent; with one argument,
     * follows the account using that value. BuloException is printed and otherwise ignored.
     */
    public class newWeiboTask extends AsyncTask<Integer, Void, Void>{

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				if(params.length==0){
					getBuloAPI().writeNewWeibo(getIntent().getIntExtra(Util.OPT_LOGON_THIRD, 0), "我刚刚绑定了示例电视，在那里可以发现更多精彩电视节目，边看节目边参与节目互动；摇一摇还能将电视画面捕捉到捕捉到手机上哦。你也来试试吧！http://www.tvapp.example/", "");
				}else{
					getBuloAPI().followWelrozo(params[0]);
				}
				
			} catch (BuloException e) {
				e.printStackTrace();
			}
			return null;
		}
    	
    }
    /**
     * Fetches the category list. Any BuloError is kept in error and reported on the UI thread by
     * onPostExecute.
     */
    private class GetCategorys extends AsyncTask<Void, Void, List<Category>> {
    	
    	Dialog dialog;
    	BuloError error;
    	boolean showDialog = false;
    	
    	public GetCategorys(){
    		
    	}
    	public GetCategorys(boolean showDialog){
    		this.showDialog = showDialog;
    	}
    	@Override
    	protected List<Category> doInBackground(Void... params) {
    		List<Category> categorys = null;
    		
    		try {
    			categorys = getBuloAPI().getCategorys();
    			
    			// The shared Util.tvshowCategory list is emptied and refilled, so it mirrors the
    			// latest fetch.
    			if(Util.tvshowCategory != null && Util.tvshowCategory.size() !=0)
    				Util.tvshowCategory.clear();
    			
    			Util.tvshowCategory.addAll(categorys);
    			
    		} catch (BuloException e) {
    			error = e.getError();
    		}

    		return categorys;
    	}

    	@Override
    	protected void onPostExecute(List<Category> result) {
    		if(error != null){
    			DialogUtils.toastBuloError(getApplication(), error);
    			IndexActivity.this.indexLoadingProcess.setVisibility(View.GONE);
    		}else{
    			if (result != null && result.size() != 0) {
    				mCategorysList.clear();
    				// Built-in first entry with id -1, named "all programs", placed before the
    				// server categories.
    				Category c = new Category();
    				c.setCategoryId(-1);
    				c.setCategoryName("所有节目");
    				mCategorysList.add(c);
    				mCategorysList.addAll(result);
    				
    				// One program list and one loading view per position, position 0 included, so
    				// every position-indexed list lines up with mCategorysList. The same view is
    				// added to both loadingViews and footViews.
    				for(int i=0;i<mCategorysList.size();i++){
        				pragramsListList.add(new ArrayList<Program>());
        				View loadingView = getLayoutInflater().inflate(R.layout.indexloadingitem, null);
        				loadingViews.add(loadingView);
        				footViews.add(loadingView);
        			}
    				
    				IndexActivity.this.indexLoadingProcess.setVisibility(View.GONE);
    				// Must run after the lists are sized, because the ViewPagerAdapter constructor
    				// sizes its own lists from getCount.
    				initPageView();
    			}
    			
    		}
    		
    	}
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}
    	
    }
    /**
     * Loads one page of programs for a pager position. A non-null listView means this task adds
     * and removes that position's loading header. showDialog shows a progress dialog for the
     * task's duration.
     */
    private class GetCategoryRecentProgramTask extends AsyncTask<Integer, List<Program>, List<Program>> {
		Dialog dialog;
		BuloError error;
		int position;
		ListView listView;
		Boolean showDialog = false;
    	public GetCategoryRecentProgramTask(int position){
    		this.position = position;
    		this.listView = null;
    		showDialog = false;
    	}
    	public GetCategoryRecentProgramTask(int position, ListView listView){
    		this.position = position;
    		this.listView = listView;
    		showDialog = false;
    	}
    	public GetCategoryRecentProgramTask(int position, boolean showDialog){
    		this.position = position;
    		this.showDialog = showDialog;
    		this.listView = null;
    	}
    	@Override
    	protected List<Program> doInBackground(Integer... params) {
    		List<Program> result = null;
    		
    		try {
    			// A position past the category list yields null rather than an exception. One
    			// parameter requests a page; two pass an extra value through to the API.
    			if (mCategorysList.size() > position) {
    				if(params.length==1)
    					result = getBuloAPI().getRecentPrograms(params[0], Util.MAX_INDEX_COUNT, mCategorysList.get(position).getCategoryId());
    				else if(params.length==2)
    					result = getBuloAPI().getRecentPrograms(params[0], Util.MAX_INDEX_COUNT, mCategorysList.get(position).getCategoryId(), params[1]);
    			} else {
    				result = null;
    			}
    		} catch (BuloException e) {
    			error = e.getError();
    			result = null;
    		}

    		return result;
    	}

    	@Override
    	protected void onPostExecute(List<Program> result) {
    		// The task leaves programTasks as soon as it finishes, before any result handling.
    		programTasks.remove(this);
    		if (showDialog) {
    			DialogUtils.dismissProgressDialog(dialog);
    		}
    		if(error != null){
    			DialogUtils.toastBuloError(getApplication(), error);
    			// A failed next page is asked again by the next scroll.
    			if(pages.get(position, 1)>1)
    				pages.put(position, pages.get(position, 1)-1);
    			addprogress.setVisibility(View.GONE);
    		}else{
    			// A non-empty result is appended, after clearing when isRefresh is set, or
    			// replaces the list in time-line mode. An empty result leaves the list unchanged
    			// and only shows a toast in time-line mode.
    			if (result != null && result.size() > 0) {
    				if(isRefresh){
    					pragramsListList.get(position).clear(); 
    					isRefresh = false;
    				}
    				if(isTimeLine){
    					pragramsListList.get(position).clear(); 
    					pragramsListList.get(position).addAll(result);
    					isTimeLine = false;
    				}else{
    					pragramsListList.get(position).addAll(result);
    				}
    			}else{
    				if(isTimeLine)
    					Toast.makeText(IndexActivity.this, "该时间段暂无节目", Toast.LENGTH_LONG).show();
    			}
    			// Once the position has rows, the loading header is removed. Otherwise the
    			// header's spinner is swapped for its empty label.
    			if(listView!=null&&pragramsListList!=null&&pragramsListList.size()>0)
    			{
    				if(pragramsListList.get(position).size()>0){
    					listView.removeHeaderView(loadingViews.get(position));
    					if(loadingViews.get(position).findViewById(R.id.listEmpty).isShown()){
    						loadingViews.get(position).findViewById(R.id.listEmpty).setVisibility(View.GONE);
    					}
    				} else{
    					View loadingView = loadingViews.get(position);
    					loadingView.findViewById(R.id.listLoadingProcess).setVisibility(View.GONE);
    					loadingView.findViewById(R.id.listEmpty).setVisibility(View.VISIBLE);
    				}
    				
    			}
    			addprogress.setVisibility(View.GONE);
    			// Relies on instantiateItem having already stored an adapter at this position.
    			indexObjectAdapterList.get(position).notifyDataSetChanged();
    		}
    	}	
    	@Override
    	protected void onPreExecute() {
    		programTasks.add(this);
    		// The header is added only for a page-1 load; a position missing from pages counts as
    		// page 1. Because execute() runs onPreExecute at once on the calling thread,
    		// instantiateItem gets the header in before it calls setAdapter.
    		if(listView!=null&&pages.get(position, 1)==1){
    			listView.addHeaderView(loadingViews.get(position));
			}
    		if (showDialog) {
    			
    			dialog = DialogUtils.showProgressDialog(IndexActivity.this, R.string.waiting, null);
    		}
    	}
    }
    
private TitlePageIndicator indicator = null;

private ProgressBar indexLoadingProcess;
private TextView moreTextView;
private ProgressBar loadingprogress;
private View moreView;

/**
 * Creates each page's ListView on first use and keeps it in viewsPage. destroyItem only detaches a
 * view, so revisiting a page reuses it.
 */
private class ViewPagerAdapter extends PagerAdapter implements TitleProvider{
    private final Context context;
    private List<View> viewsPage = new ArrayList<View>();
    public ViewPagerAdapter(Context context){
        this.context = context;
        // Fills viewsPage and indexObjectAdapterList with one null per category, so set(position,
        // ...) works later. This requires mCategorysList to be filled first.
        for(int i=0;i<getCount();i++){
        	viewsPage.add(null);
        	indexObjectAdapterList.add(null);
        }
    }
    
    private void destroyViews(){
		if (viewsPage != null) {
			for (View v : viewsPage) {
			}
			viewsPage.clear();
		}
    }

    @Override
    public String getTitle(int position) {
    	if (DEBUG) Log.d(TAG, "getTitle");
        return mCategorysList.get(position).getCategoryName();
    }
    
    @Override
    public int getCount() {
    	if (DEBUG) Log.d(TAG, "getCount");
        return mCategorysList.size();
    }

    @Override
    public Object instantiateItem(View pager, int position) {
    	curposition = position;
    	// Hides the paging spinner so a load shown for another page doesn't block paging on this
    	// one.
    	if(addprogress.isShown()){
    		addprogress.setVisibility(View.GONE);
		}
    	
    	if(viewsPage.get(position) == null){
	    	final ListView v = new ListView(context);
	    	curview = v;
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			
			LayoutInflater layoutInflater = getLayoutInflater();
			// 获取popupwindow布局
			final View view = layoutInflater.inflate(
			R.layout.popupwindowstyle, null);
			// 建立popupwindow
			if(IndexActivity.this.pw == null)
				IndexActivity.this.pw = new PopupWindow(
				view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// An adapter is created for every position, 0 included, and stored so onStop,
			// destroyItem and the task's onPostExecute can reach it. Page 0 displays the time line
			// instead.
			IndexObjectAdapter playingProgramAdapter = new IndexObjectAdapter(
					IndexActivity.this, pragramsListList.get(position), v,mCategorysList.get(position).getCategoryId(), IndexActivity.this.pw);
			
			indexObjectAdapterList.set(position, playingProgramAdapter);
			if(position ==0){
				v.setAdapter(new timeLineAdapter());
				// Scrolls the time line to the row of the current hour.
				for(int i=0;i<timesList.size();i++)
				{
					if(new Date().getHours()==Integer.parseInt(""+timesList.get(i).subSequence(0, 2)))
						v.setSelection(i);
				}
				v.setItemsCanFocus(false);
				v.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(IndexActivity.this, TimeLineActivity.class);
						intent.putExtra("selecttime", timesList.get(position));
						// TimeLineActivity receives both the label and its parsed hour, for
						// example "08:00..." gives 8.
						intent.putExtra("playingtime", Integer.parseInt(""+timesList.get(position).subSequence(0, 2)));
						startActivity(intent);
					}
				});
			}else{
		        // Starts the page-1 load before setAdapter, so the loading header is added first.
		        new GetCategoryRecentProgramTask(position, v).execute(1);
				v.setAdapter(playingProgramAdapter);
			}

			footViews.get(position).setVisibility(View.VISIBLE);
			
			
			// Paging increments the entry for currentPage, not for this list's position, and
			// passes curview as the list.
			v.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
				int lastItem = 0;
				int finalItem = 0;
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(IndexActivity.this.pw!=null&&IndexActivity.this.pw.isShowing()){
			        	IndexActivity.this.pw.dismiss();
			        }
					// Loads the next page when the scroll settles with the last
					// row on screen. For example, first visible 12 plus 8 visible gives 20, equal
					// to a total of 20. A visible addprogress means a load is already running,
					// which blocks duplicate requests.
					if (lastItem == finalItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& !addprogress.isShown()) {
						// Moves the page number on before requesting it, for example from 1 to 2.
						pages.put(currentPage, pages.get(currentPage, 1)+1);
						new GetCategoryRecentProgramTask(currentPage ,curview).execute(pages.get(currentPage));
						addprogress.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Records the row count and the end of the visible range for
					// onScrollStateChanged to compare.
					lastItem = firstVisibleItem + visibleItemCount;
					finalItem = totalItemCount;
				}
			});

			viewsPage.set(position, v);
    	}else{
    		indexObjectAdapterList.get(position).notifyDataSetChanged();
    		
    	}
        if (DEBUG) Log.d(TAG, "instantiateItem position ="+position);
        ((ViewPager) pager).addView(viewsPage.get(position), 0);
        return viewsPage.get(position);
    }

    @Override
    public void destroyItem(View pager, int position, Object view) {
    	if (DEBUG) Log.d(TAG, "destroyItem ="+position);
    	((ViewPager) pager).removeView((ListView) view);
    	// Position 0 is skipped because its list shows the time line, not its IndexObjectAdapter.
    	if(position!=0){
    		if (DEBUG) Log.d(TAG, "destroy Adapter: position: "+position);
    		indexObjectAdapterList.get(position).destoryViews();
    	}
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
    	if (DEBUG) Log.d(TAG, "isViewFromObject ="+view+"; object = "+object);
        // Each page object is its own view, so a plain equality check is enough.
        return view.equals(object);
    }
    @Override
    public void finishUpdate(View view) {
    	if (DEBUG) Log.d(TAG, "finishUpdate: "+view);
    }
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    	if (DEBUG) Log.d(TAG, "restoreState");
    }
    @Override
    public Parcelable saveState() {
    	if (DEBUG) Log.d(TAG, "saveState");
        // Nothing is saved, so no pager state survives recreation.
        return null;
    }
    @Override
    public void startUpdate(View view) {
    	if (DEBUG) Log.d(TAG, "startUpdate: "+view);
    }
}

/**
 * Empties a list in place; a null list is ignored.
 */
public void clearList(List<?> list){
	if(list!=null)
		list.clear();
}
    

}
