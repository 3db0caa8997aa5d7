/*
 * Shows program listings for content categories as swipeable tabs. onCreate starts GetCategorys;
 * when the categories arrive, an extra category with id -1 is put first, one program list and one
 * loading view are made per category, and only then is the ViewPager with its title indicator
 * built. Tab 0 shows a fixed list of hourly time slots that opens TimeLineActivity; each other tab
 * gets a ListView whose adapter reads that tab's program list, filled page by page by
 * GetCategoryRecentProgramTask. The per-tab lists are indexed by pager position, and refresh and
 * scroll-to-end paging both act on currentPage and record the next page number in pages.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.HomepageObjectAdapter;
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
 * Also acts as the click handler for the navigation bar buttons, registered through
 * setRefreshHandler and setComposeHandler.
 */
public class JustLookIndexActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Tag for the debug logs written by the pager adapter.
	 */
	static final String TAG = "IndexActivity";
	private Button morehotButton;
	private HomepageObjectAdapter objectAdapter;
	/**
	 * putObjectsInListAdapter appends to this list and then notifies objectAdapter.
	 */
	private List<HomepageObject> objectlist = new ArrayList<HomepageObject>();
	/**
	 * Replaced by putPicturesInGroup and handed out by onRetainNonConfigurationInstance.
	 */
	private List<HomepagePicture> pictureslist = new ArrayList<HomepagePicture>();
	private List<View> mListHeadViewes = new ArrayList<View>();
	private Boolean refeshFlag = false;
	/**
	 * Read from the starting intent's "showFirst" extra, which defaults to false.
	 */
	private Boolean showFirst;
	/**
	 * The page each tab asks for next, by pager position; a tab not in it is at page 1.
	 */
	private SparseIntArray pages = new SparseIntArray();
	private ProgressBar indexLoadingProcess;// 刚进入界面显示的滚动条
	/**
	 * Also guards paging: while it is shown, reaching the end of a list does not start another
	 * fetch.
	 */
	private ProgressBar addprogress;// 添加数据滚动条
	/**
	 * Inflated in onCreate with its spinner visible and its text hidden.
	 */
	private View moreView;
	private TextView moreTextView;
	private ThumbnailManager mThumbnailManager;
	/**
	 * Pager position of the selected tab, set in onPageSelected; it is the key into pages and into
	 * the per-tab lists.
	 */
	private int currentPage = 0;
	private ProgressBar loadingprogress;
	/**
	 * After loading, index 0 is the added category with id -1, followed by the server's
	 * categories; the pager's page count is this list's size.
	 */
	private List<Category> mCategorysList = new ArrayList<Category>();
	/**
	 * Padded with nulls by the ViewPagerAdapter constructor and filled slot by slot in
	 * instantiateItem, so a slot stays null until its tab is first built.
	 */
	private List<IndexObjectAdapter> indexObjectAdapterList = new ArrayList<IndexObjectAdapter>();
	/**
	 * One program list per category, each handed to that tab's IndexObjectAdapter, so adding to it
	 * and notifying the adapter updates the tab.
	 */
	private List<List<Program>> pragramsListList = new ArrayList<List<Program>>();
	/**
	 * One header view per tab, shown while the first page loads and removed once the tab has
	 * programs.
	 */
	private List<View> loadingViews = new ArrayList<View>();
	/**
	 * Holds the same view objects as loadingViews, added in the same loop.
	 */
	private List<View> footViews = new ArrayList<View>();

	private LinearLayout ll;
	private TextView tv;
	/**
	 * 播出时间线指将一天的24小时按照一小时的时间线进行细分
	 */
	private List<String> timesList;
	/**
	 * 记录当前的栏目ID
	 */
	private int categoryId = 0;
	/**
	 * When true, the next non-empty fetch replaces the tab's programs instead of appending, then
	 * the flag is reset; an empty result only shows a toast and leaves it set.
	 */
	private boolean isTimeLine;
	int nullindex = 0;
	private boolean isRefresh;// 记录是否点击了refresh,如果点击了就把原来的清空，再添加
	private View dialogview;
	private Dialog dialog;
	private List<String> nullindexs = new ArrayList<String>();
	private View adView;

	/**
	 * False until the first initPageView call builds the pager; later calls only notify the
	 * adapters.
	 */
	private boolean flagLoad = false;

	/**
	 * curposition and curview record the position and ListView most recently created by
	 * instantiateItem; the scroll listener passes curview to the paging task.
	 */
	private int curposition;
	private ListView curview;
	private Animation animation04;
	private Animation animation05;
	private ListView animationlayout;
	/**
	 * Wraps the index layout in the ad bar, marks the home entry of the bottom bar as selected,
	 * and starts GetCategorys; the pager and its tabs are built only after that task succeeds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout rel = setAdBar(getLayoutInflater().inflate(R.layout.index, null));
		setContentView(rel);
		initLocationService();
		// Registers this activity in the shared Util.listofActivity list.
		Util.listofActivity.add(this);
		initNavigateBar();
		initSearchButton();
		// The navigation bar stays hidden and disabled until initPageView enables it.
		findViewById(R.id.navigatebar).setVisibility(View.GONE);
		disableNavigateBar();

		showFirst = getIntent().getBooleanExtra("showFirst", false);

		// 友盟反馈的新回复提醒
		UMFeedbackService.enableNewReplyNotification(JustLookIndexActivity.this,
				NotificationType.AlertDialog);
		mThumbnailManager = getThumbnailManager();
		indexLoadingProcess = (ProgressBar) findViewById(R.id.indexLoadingProcess);
		addprogress = (ProgressBar) findViewById(R.id.addprogress);
		addprogress.setVisibility(View.GONE);
		indexLoadingProcess.setVisibility(View.VISIBLE);
		ImageView imagechange = (ImageView) findViewById(R.id.startpage);
		imagechange.setImageResource(R.drawable.bottom_home_selected);
		TextView textviewchange = (TextView) findViewById(R.id.startpage_text);
		textviewchange.setTextColor(Color.RED);
		LinearLayout linearlayoutchange = (LinearLayout) findViewById(R.id.startpage_state);
		linearlayoutchange.setBackgroundResource(R.drawable.bottom_selected_bg);
		setRefreshHandler(this);
		setComposeHandler(this);
		moreView = getLayoutInflater().inflate(R.layout.moreview, null);
		loadingprogress = (ProgressBar) moreView.findViewById(R.id.listLoadingProcess);
		loadingprogress.setVisibility(View.VISIBLE);
		moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
		moreTextView.setVisibility(View.GONE);
		// The only load started here; its success path calls initPageView.
		new GetCategorys().execute();

		enableBulletin();
	}

	/**
	 * Called from GetCategorys.onPostExecute after the per-tab lists have been sized.
	 */
	private void initPageView() {
		SharedPreferences shares = getSharedPreferences("tvbuluo", Context.MODE_PRIVATE);
		boolean IsSecshow = shares.getBoolean("issecshow", false);
			if (flagLoad==false) {
				enableNavigateBar();
				flagLoad=true;
				LinearLayout pageLayout = (LinearLayout) findViewById(R.id.myViewPagerLayout);
				// The ViewPager is made in code; the ViewPagerAdapter constructor and getCount
				// read mCategorysList, so the categories must already be loaded.
				ViewPager myViewPager = new ViewPager(this);
				pageLayout.addView(myViewPager);
				viewPagerAdapter = new ViewPagerAdapter(this);
				TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
				myViewPager.setAdapter(viewPagerAdapter);
				indicator.setViewPager(myViewPager);
				indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Keeps categoryId and currentPage in step with the selected tab; refresh
						// and paging both read currentPage.
						categoryId = mCategorysList.get(position).getCategoryId();
						currentPage = position;
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
				// Position 1 is the first category from the server, since position 0 holds the
				// added category.
				indicator.setMyCurrentItem(1);
			} else {
				// On later calls the pager and the current tab's adapter are told the data changed
				// instead of being rebuilt.
				viewPagerAdapter.notifyDataSetChanged();
				indexObjectAdapterList.get(currentPage).notifyDataSetChanged();

			}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	private ResultHolder mResultHolder;
	private ViewPagerAdapter viewPagerAdapter;

	/**
	 * Reuses one ResultHolder across calls and puts the current picture list in it.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		if (mResultHolder == null) {
			mResultHolder = new ResultHolder();
		}
		mResultHolder.mPicturelist = pictureslist;

		return mResultHolder;
	}

	private class ResultHolder {
		List<HomepageObject> mObjectlist;
		List<HomepagePicture> mPicturelist;
	}

	/**
	 * Back opens the exit dialog from getExitDialog and reports the key as handled; any other key
	 * goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && keyCode == KeyEvent.KEYCODE_BACK) {
			getExitDialog().create().show();
		}

		else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Dispatches by view id: compose opens PostMessageActivity for a result with the PostMySelf
	 * post type, refresh reloads the current tab, and the back button finishes; each navigation
	 * action is followed by an analytics event.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.composebutton) {
			Intent intent = new Intent(this, PostMessageActivity.class);
			intent.putExtra(Util.POSTTYPE, PostMsgType.PostMySelf.getType());
			startActivityForResult(intent, PostMessageActivity.POSTMSG_RESULT);
			MobclickAgent.onEvent(this, "Nav_Post_Message");
		} else {
			if (v.getId() == R.id.refreshbutton) {
				refresh();
				MobclickAgent.onEvent(this, "Nav_Refresh");
			} else {
				if (v.getId() == R.id.customleft) {
				} else {
					if (v.getId() == R.id.backleftbutton) {
						finish();
					}
				}
			}
		}
	}

	/**
	 * Sets isRefresh so the next non-empty result clears the tab's list before adding, resets the
	 * tab to page 1, and fetches page 1 with a progress dialog. The task gets no ListView, so no
	 * loading header is added. isRefresh is shared by all tabs and is cleared by the first task
	 * that returns programs.
	 */
	private void refresh() {
		isRefresh=true;
		pages.put(currentPage, 1);
		new GetCategoryRecentProgramTask(currentPage, true).execute(1);
	}

	/**
	 * Notifies each adapter that has been created; null slots are tabs not yet built.
	 */
	@Override
	protected void onRestart() {
		for (int i = 0; i < indexObjectAdapterList.size(); i++) {
			if (indexObjectAdapterList.get(i) != null) {
				indexObjectAdapterList.get(i).notifyDataSetChanged();
			}
		}
		super.onRestart();
	}

	/**
	 * Handles at most 6 pictures, inflating a home_top view for each, hiding the title when empty
	 * and setting the image when loadImage returns a bitmap; the whole list is then stored, even
	 * when longer than 6.
	 */
	private void putPicturesInGroup(List<HomepagePicture> pictures) {
		LayoutInflater mInflater = getLayoutInflater();
		int iPictureSize = 6;
		for (int i = 0; i < Math.min(pictures.size(), iPictureSize); i++) {
			View topView = mInflater.inflate(R.layout.home_top, null);
			ImageView imageView = (ImageView) topView.findViewById(R.id.home_top_image);
			TextView textView = (TextView) topView.findViewById(R.id.home_top_title);
			final HomepagePicture hp = pictures.get(i);
			if (TextUtils.isEmpty(hp.getTitle())) {
				textView.setVisibility(View.INVISIBLE);
			}
			textView.setText(hp.getTitle());
			if (!TextUtils.isEmpty(hp.getUrl())) {
				ThumbnailManager.Request request = new ThumbnailManager.Request(Uri.parse(hp.getUrl()), imageView);
				Bitmap bitmap = mThumbnailManager.loadImage(request);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
		pictureslist = pictures;
	}

	private void putObjectsInListAdapter(List<HomepageObject> objects) {
		objectlist.addAll(objects);
		objectAdapter.notifyDataSetChanged();
	}

	/**
	 * Fetches page params[0] of the homepage pictures, 6 at a time, behind a progress dialog; an
	 * error is toasted, and a null or empty result changes nothing.
	 */
	private class GetHomepagePictures extends AsyncTask<Integer, Void, List<HomepagePicture>> {
		private BuloError error;
		private Dialog dialog;

		@Override
		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(JustLookIndexActivity.this, R.string.waiting, null);
		}

		@Override
		protected List<HomepagePicture> doInBackground(Integer... params) {
			List<HomepagePicture> pictures = null;
			try {
				pictures = getBuloAPI().getHomepagePictures(params[0], 6);
			} catch (BuloException e) {
				error = e.getError();
			}
			return pictures;
		}

		@Override
		public void onPostExecute(List<HomepagePicture> pictures) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				if (pictures == null) {
				} else if (pictures.size() == 0) {
				} else {
					putPicturesInGroup(pictures);
				}
			}
		}
	}

	/**
	 * 获取栏目的最近节目
	 */
	private class GetCategoryRecentProgramTask extends
			AsyncTask<Integer, List<Program>, List<Program>> {
		/**
		 * Set in doInBackground when the API throws; onPostExecute checks it before the result.
		 */
		BuloError error;
		int position;
		ListView listView;
		Dialog dialog;
		Boolean showDialog;

		/**
		 * With a ListView, the task adds the tab's loading header for page 1 and settles it
		 * afterwards.
		 */
		public GetCategoryRecentProgramTask(int position, ListView listView) {
			this.position = position;
			this.listView = listView;
			this.showDialog = false;
		}

		/**
		 * Shows a progress dialog for the duration of the fetch when showDialog is true.
		 */
		public GetCategoryRecentProgramTask(int position, boolean showDialog) {
			this.position = position;
			this.showDialog = showDialog;
			listView = null;
		}

		public GetCategoryRecentProgramTask(int position) {
			this.position = position;
			this.listView = null;
			this.showDialog = false;
		}

		/**
		 * params[0] is the page number and the page size is Util.MAX_INDEX_COUNT; an optional
		 * params[1] is passed on as a fourth argument. If position is past the loaded categories,
		 * or the parameter count is neither 1 nor 2, it returns null without setting error.
		 */
		@Override
		protected List<Program> doInBackground(Integer... params) {
			List<Program> programs = null;
			try {
				if (mCategorysList.size() > position) {

					if (params.length == 1) {
						programs = getBuloAPI()
								.getRecentPrograms(
										params[0],
										Util.MAX_INDEX_COUNT,
										mCategorysList.get(position).getCategoryId());
					} else if (params.length == 2) {
						programs = getBuloAPI().getRecentPrograms(params[0],
								Util.MAX_INDEX_COUNT,
								mCategorysList.get(position).getCategoryId(), params[1]);
					}
				}
			} catch (BuloException e) {
				error = e.getError();
			}
			return programs;
		}

		/**
		 * Dismisses any dialog first, then either rolls back the page counter on error or merges
		 * the programs into the tab's list.
		 */
		@Override
		protected void onPostExecute(List<Program> programs) {
			if (showDialog) {
				DialogUtils.dismissProgressDialog(dialog);
			}
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
				// A failed next page is asked again by the next scroll.
				if (pages.get(position, 1) > 1) {
					// For example, if page 3 fails, pages goes back to 2 and the next scroll asks
					// for page 3 again; page 1 is never rolled below 1.
					pages.put(position, pages.get(position, 1) - 1);
				}
				addprogress.setVisibility(View.GONE);
			} else {
				if (programs != null && programs.size() > 0) {
					// Order matters: a pending refresh clears the list first, then a time-line
					// fetch replaces its contents, otherwise the page is appended.
					if (isRefresh) {
						pragramsListList.get(position).clear();
						isRefresh = false;
					}
					if (JustLookIndexActivity.this.isTimeLine) {
						pragramsListList.get(position).clear();
						pragramsListList.get(position).addAll(programs);
						JustLookIndexActivity.this.isTimeLine = false;
					} else {
						pragramsListList.get(position).addAll(programs);
					}
				} else {
					if (JustLookIndexActivity.this.isTimeLine) {
						Toast.makeText(JustLookIndexActivity.this, "该时间段暂无节目", Toast.LENGTH_LONG)
								.show();
					}
				}
				// If the tab now has programs its header is removed; otherwise the header's
				// spinner is hidden and its empty message shown.
				if (listView != null) {
					if (pragramsListList.get(position).size() > 0) {
						listView.removeHeaderView(loadingViews.get(position));
					} else {
						View view = loadingViews.get(position);
						view.findViewById(R.id.listLoadingProcess).setVisibility(View.GONE);
						view.findViewById(R.id.listEmpty).setVisibility(View.VISIBLE);
					}
				}
				addprogress.setVisibility(View.GONE);
				// The adapter list is empty until the pager adapter exists.
				if (indexObjectAdapterList.size() == 0) {
				} else {
					indexObjectAdapterList.get(position).notifyDataSetChanged();
				}
			}
		}

		/**
		 * The header is added only for page 1 of a task that has a ListView; later pages rely on
		 * addprogress instead.
		 */
		@Override
		protected void onPreExecute() {
			if (listView != null) {
				if (pages.get(position, 1) == 1) {
					listView.addHeaderView(loadingViews.get(position));
				}
			}
			if (showDialog) {
				dialog = DialogUtils
						.showProgressDialog(JustLookIndexActivity.this, R.string.waiting, null);
			}
		}
	}

	/**
	 * 获取内容分类
	 */
	private class GetCategorys extends AsyncTask<Void, Void, List<Category>> {
		BuloError error;
		Dialog dialog;
		boolean showDialog = false;

		public GetCategorys() {
		}

		public GetCategorys(boolean showDialog) {
			this.showDialog = showDialog;
		}

		/**
		 * Returns null and keeps the error when the API call throws.
		 */
		@Override
		protected List<Category> doInBackground(Void... params) {
			List<Category> categorys = null;
			try {
				categorys = getBuloAPI().getCategorys();
			} catch (BuloException e) {
				error = e.getError();
			}
			return categorys;
		}

		/**
		 * On error the loading spinner is hidden and the pager is never built; on a null or empty
		 * list nothing happens and the spinner stays visible.
		 */
		@Override
		protected void onPostExecute(List<Category> categorys) {
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
				indexLoadingProcess.setVisibility(View.GONE);
			} else {
				if (categorys != null && categorys.size() != 0) {
					// The added category with id -1 goes first, so server categories start at
					// position 1.
					mCategorysList.clear();
					Category c = new Category();
					c.setCategoryId(-1);
					c.setCategoryName("所有节目");

					mCategorysList.add(c);
					mCategorysList.addAll(categorys);

					// Grows pragramsListList and loadingViews by one entry per category, so their
					// indexes match the pager positions.
					for (int i = 0; i < mCategorysList.size(); i++) {
						pragramsListList.add(new ArrayList<Program>());
						View loadingView = getLayoutInflater().inflate(
								R.layout.indexloadingitem, null);
						loadingViews.add(loadingView);
						footViews.add(loadingView);
					}
					indexLoadingProcess.setVisibility(View.GONE);
					// Must run after the lists above are filled, because the pager adapter reads
					// them on construction.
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
	 * Lists 24 hourly slots for tab 0; the constructor rebuilds the activity's timesList, which
	 * instantiateItem and the click handler read.
	 */
	public class timeLineAdapter extends BaseAdapter {

		public timeLineAdapter() {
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
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Inflates a new row each call and compares the slot's hour, the label's first two
		 * characters, with the current device hour. At 14:30, "14:00" is shown as playing in red,
		 * "09:00" as already aired and "20:00" as not yet aired.
		 */
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.timelinestyle, null);
			TextView timestyle = (TextView) view.findViewById(R.id.timelinestyle);
			TextView playState = (TextView) view.findViewById(R.id.isplayed);
			timestyle.setText(timesList.get(position));
			if (new Date().getHours() == Integer.parseInt(timestyle.getText().toString().substring(0, 2))) {
				playState.setText("播出中");
				playState.setTextColor(Color.argb(255, 205, 38, 38));
				timestyle.setTextColor(Color.argb(255, 205, 38, 38));
			} else if (new Date().getHours() > Integer.parseInt(timestyle.getText().toString().substring(0, 2))) {
				playState.setText("已播完");
			} else if (new Date().getHours() < Integer.parseInt(timestyle.getText().toString().substring(0, 2))) {
				playState.setText("未播出");
			}
			return view;
		}

	}

	/**
	 * One page per category; each page's ListView is cached in viewsPage and reused, since
	 * destroyItem only detaches it from the pager.
	 */
	private class ViewPagerAdapter extends PagerAdapter implements TitleProvider {
		private final String[] titles = { "Page 1", "Page 2", "Page 3", "Page 4" };
		private List<View> viewsPage = new ArrayList<View>();
		private int[] scrollPosition = new int[titles.length];

		private final Context context;

		/**
		 * Pads viewsPage and indexObjectAdapterList with nulls to getCount so instantiateItem can
		 * set each slot by position.
		 */
		public ViewPagerAdapter(Context context) {
			this.context = context;
			for (int i = 0; i < getCount(); i++) {
				viewsPage.add(null);
				indexObjectAdapterList.add(null);
			}
		}

		@Override
		public String getTitle(int position) {
			if (DEBUG) {
				Log.d(TAG, "getTitle");
			}
			return mCategorysList.get(position).getCategoryName();
		}

		@Override
		public int getCount() {
			if (DEBUG) {
				Log.d(TAG, "getCount");
			}
			return mCategorysList.size();
		}

		/**
		 * Builds a tab's ListView and adapter the first time its position is requested; afterwards
		 * it only notifies the adapter. The cached view is added to the pager and returned as the
		 * page key.
		 */
		@Override
		public Object instantiateItem(View collection, final int position) {
			curposition = position;
			// Hides the paging spinner whenever a tab is built, which also lets the next scroll to
			// the end fetch again.
			if (addprogress.isShown()) {
				addprogress.setVisibility(View.GONE);
			}
			if (viewsPage.get(position) == null) {
				ListView v = new ListView(context);
				curview = v;
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				IndexObjectAdapter playingProgramAdapter = new IndexObjectAdapter(
						JustLookIndexActivity.this, pragramsListList.get(position), v,
						mCategorysList.get(position).getCategoryId());
				// Stored even for tab 0, whose ListView uses the time-line adapter instead.
				indexObjectAdapterList.set(position, playingProgramAdapter);
				if (position == 0) {// 如果是时间线
					v.setAdapter(new timeLineAdapter());
					// Selects the row of the current hour, so at 14:30 row 14 is selected.
					for (int i = 0; i < timesList.size(); i++) {
						if (new Date().getHours() == Integer.parseInt(timesList.get(i)
								.subSequence(0, 2) + "")) {
							v.setSelection(i);
						}
					}
					v.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(JustLookIndexActivity.this,
									TimeLineActivity.class);
							intent.putExtra("selecttime", timesList.get(position));
							// The slot's hour, parsed from the label's first two characters, goes
							// along with the label.
							intent.putExtra("playingtime", Integer.parseInt(timesList
									.get(position).subSequence(0, 2) + ""));
							startActivity(intent);
						}
					});
				} else {// 如果不是时间线
					// Starts the page-1 fetch, which adds the tab's loading header before the
					// adapter is set.
					new GetCategoryRecentProgramTask(position, v).execute(1);
					v.setAdapter(playingProgramAdapter);
				}
				footViews.get(position).setVisibility(View.VISIBLE);
				// 滚动到底部停下时加载下一页
				v.setOnScrollListener(new AbsListView.OnScrollListener() {
					int lastItem = 0;
					int finalItem = 0;

					@Override
					public void onScrollStateChanged(AbsListView listv, int scrollState) {

						if (lastItem == finalItem) {
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
								if (!addprogress.isShown()) {
									// The counter is raised before the request: a tab with no
									// entry counts as page 1, so its first scroll asks for page 2.
									pages.put(currentPage, pages.get(currentPage, 1) + 1);
									new GetCategoryRecentProgramTask(currentPage, curview)
											.execute(pages.get(currentPage));
									addprogress.setVisibility(View.VISIBLE);
								}
							}

						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						lastItem = firstVisibleItem + visibleItemCount;
						finalItem = totalItemCount;
					}
				});
				viewsPage.set(position, v);
			} else {
				indexObjectAdapterList.get(position).notifyDataSetChanged();
			}
			if (DEBUG) {
				Log.d(TAG, "instantiateItem position =" + position);
			}
			((ViewPager) collection).addView(viewsPage.get(position), 0);

			return viewsPage.get(position);
		}

		/**
		 * Only detaches the view; it stays cached in viewsPage for the next instantiateItem.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			if (DEBUG) {
				Log.d(TAG, "destroyItem =" + position);
			}
			((ViewPager) collection).removeView((ListView) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			if (DEBUG) {
				Log.d(TAG, "isViewFromObject =" + view + "; object = " + object);
			}
			// Pages are keyed by the ListView itself, so the view and the key are the same object.
			return view.equals(object);
		}

		@Override
		public void finishUpdate(View arg0) {
			if (DEBUG) {
				Log.d(TAG, "finishUpdate: " + arg0);
			}
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			if (DEBUG) {
				Log.d(TAG, "restoreState");
			}
		}

		@Override
		public Parcelable saveState() {
			if (DEBUG) {
				Log.d(TAG, "saveState");
			}
			// Returns null, so the pager saves no state for this adapter.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			if (DEBUG) {
				Log.d(TAG, "startUpdate: " + arg0);
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

}
