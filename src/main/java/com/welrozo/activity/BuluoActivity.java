/*
 * Drives a group page: a header with an endless poster gallery of the group's activities, a paged
 * notice list with pull-to-refresh, and a nav bar for posting, the airing schedule, videos, an
 * info page and reservations. onCreate reads the group or its id from the intent and starts
 * background tasks for group info, check-in, posters and the first notice page. Each task's
 * onPostExecute feeds the shared fields mBuluo, mResultHolder, noticelist, page, newestNoticeId
 * and pullFinished. mHandler carries work from those tasks and from the shake task back to the UI
 * thread, one message code per job. Nav bar listeners are attached only once group info has
 * arrived, because only updateBuluoUI calls initBuluoNavigateBar.
 */
package com.welrozo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.NoticesAdapter;
import com.welrozo.app.BuloApplication;
import com.welrozo.bean.ActivityObject;
import com.welrozo.bean.Buluo;
import com.welrozo.bean.Card;
import com.welrozo.bean.Channel;
import com.welrozo.bean.Forecast;
import com.welrozo.bean.Guess;
import com.welrozo.bean.Notice;
import com.welrozo.bean.Program;
import com.welrozo.bean.Topic;
import com.welrozo.bean.VideoInfo;
import com.welrozo.bean.Vote;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.sensor.AccelerometerListener;
import com.welrozo.sensor.AccelerometerManager;
import com.welrozo.sensor.GestureEvent;
import com.welrozo.util.AlarmControl;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;
import com.welrozo.widget.CustomAlertDialogBuilder;
import com.welrozo.widget.GalleryFlow;
import com.welrozo.widget.PageControlView;
import com.welrozo.widget.ScreenGetDemo;
import com.welrozo.widget.ScreenSliderLayout;
import com.welrozo.widget.ScreenSliderLayout.OnScreenSelectListener;
import com.welrozo.widget.ScreenSliderLayout.ScreenChangeCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Receives onShake from accelerometerManager while it is registered, between onResume and onPause;
 * onAccelerationChanged does nothing here.
 */
public class BuluoActivity extends BaseActivity implements OnClickListener,
		AccelerometerListener {
	private final static String TAG = "BuluoActivity";

	/**
	 * Created by showGuideDialog; dismissed by handler message 1 or, when still showing, by
	 * gotoDuotuTask before it opens the capture screen.
	 */
	private Dialog guideDialog;

	private View moreView;
	private GalleryFlow buluoActivitysGallery;

	private ScreenSliderLayout activityPosters;
	private PageControlView activityPostersIndicator;

	private ViewPager buluoActivitysViewPager;
	/**
	 * Set by the back key after finish(); showGuideDialog checks it so the delayed message 0 that
	 * lands after a back press opens no guide.
	 */
	private boolean isBack;

	private RelativeLayout buluoHeadLayout;
	private ProgressBar headRefeshProgress;

	TextView noPost;
	private ProgressBar loadingprogress;
	private TextView moreTextView;

	private View headRefeshView;
	/**
	 * The latest pull-refresh task, kept so the back key and onDestroy can cancel it; page loads
	 * started by more() and refresh() are not stored.
	 */
	private GetNoticesByGroupTask pullTask;

	private int[] channelIDs;
	private String[] channelNames;

	private int[] channelIDsIR;
	private String[] channelNamesIR;
	/**
	 * Notice id sent with a pull request as its reference point; putNoticesInAdapter sets it from
	 * the first non-digest notice, and a successful pull sets it from the first notice prepended.
	 */
	private int newestNoticeId;
	/**
	 * Counts onResume calls since onCreate zeroed it.
	 */
	private int resumeCount;

	private LinearLayout loadingrefresh;

	/**
	 * Static, so one manager serves every instance of this activity in the process; the first
	 * onCreate that finds it null builds it with that instance as context and the ShockOnce mode,
	 * and later instances reuse it.
	 */
	private static AccelerometerManager accelerometerManager;

	private View adView;

	private ListView forcastView;
	private Dialog forecastProgressDialog;

	private int buluoId;
	private String programname;
	private String imageSign;
	protected boolean isFromCanShot;
	private GestureDetector mGestureDetector;
	private ScreenGetTask shakegetScreen;

	/**
	 * Holds a forecast row's logo, channel name and time views in the row's tag so a recycled row
	 * skips the findViewById lookups.
	 */
	private class ForcastViewHolder {
		private ImageView channellogo;
		private TextView channelname;
		private TextView timeView;

	}

	/**
	 * Rows for the airing-schedule dialog. The forecasts field is read from mBuluo once, when the
	 * adapter is built, so it shows the forecasts present at that moment; showForcastTask builds
	 * it right after GetGroupInfoTask has stored fresh group info. getItem returns null, so rows
	 * are reached by position only.
	 */
	private class forecastAdapter extends BaseAdapter {
		private View forcastview;

		List<Forecast> forecasts = mBuluo.getForecasts();

		@Override
		public int getCount() {
			return forecasts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Forecast forcast = forecasts.get(position);
			LayoutInflater layoutinflater = getLayoutInflater();
			ForcastViewHolder forcastViewHolder;
			// A recycled view without a holder tag is inflated again as if it were new.
			if (convertView == null || convertView.getTag() == null) {

				forcastViewHolder = new ForcastViewHolder();

				convertView = layoutinflater.inflate(R.layout.forecastitem2,
						null);

				forcastViewHolder.channellogo = (ImageView) convertView
						.findViewById(R.id.channellogo);
				forcastViewHolder.channelname = (TextView) convertView
						.findViewById(R.id.channelname);
				forcastViewHolder.timeView = (TextView) convertView
						.findViewById(R.id.forecasttime);
				convertView.setTag(forcastViewHolder);
			} else {
				forcastViewHolder = (ForcastViewHolder) convertView.getTag();
			}

			String logoUrl = forcast.getChannellogo();
			// An empty logo URL leaves the image view as it is; a non-null bitmap from loadImage
			// is shown at once.
			if (!TextUtils.isEmpty(logoUrl)) {
				ThumbnailManager thumman = getThumbnailManager();
				Bitmap bitmap = thumman
						.loadImage(new ThumbnailManager.Request(Uri
								.parse(logoUrl), forcastViewHolder.channellogo));
				if (bitmap != null) {
					forcastViewHolder.channellogo.setImageBitmap(bitmap);
				}
			}

			forcastViewHolder.channelname.setTextColor(Color.BLACK);
			forcastViewHolder.channelname.setText(forcast.getChannelname());

			forcastViewHolder.timeView.setTextColor(Color.BLACK);

			// Worked example: for a start such as 06-15 20:30 on June 14, the first five
			// characters give 06-15 and today is built as 6-14; both parse into 1970, so the
			// difference is 86,400,000 ms, which divides down to dateoff 1.
			String startTime = forcast.getStartTime();
			long date = fromDateStringToLong(startTime.substring(0, 5));
			Date d = new Date();
			long today = fromDateStringToLong(new StringBuilder().append(
					d.getMonth() + 1).append("-").append(d.getDate())
					.toString());
			// days between today and the broadcast date
			int dateoff = (int) ((date - today) / 1000 / 3600 / 24);

			// Offsets 0, 1 and 2 pick entries 0 to 2 of dayofepg and append a tab plus the six
			// characters from index 5 of the start string, such as " 20:30"; any other offset,
			// past days included, shows the start string unchanged.
			switch (dateoff) {
			case 0:
				forcastViewHolder.timeView.setText(getResources()
						.getStringArray(R.array.dayofepg)[0]
						+ "\t"
						+ forcast.getStartTime().subSequence(5, 11));
				break;
			case 1:
				forcastViewHolder.timeView.setText(getResources()
						.getStringArray(R.array.dayofepg)[1]
						+ "\t"
						+ forcast.getStartTime().subSequence(5, 11));
				break;
			case 2:
				forcastViewHolder.timeView.setText(getResources()
						.getStringArray(R.array.dayofepg)[2]
						+ "\t"
						+ forcast.getStartTime().subSequence(5, 11));
				break;
			default:
				forcastViewHolder.timeView.setText(forcast.getStartTime());
			}

			Program program = new Program();

			program.setProgramId((forcast.getProgramid()));

			Channel channel = new Channel();

			channel.setChannelId(forcast.getChannelid());

			program.setChannel(channel);
			if (DEBUG)
				Log.d(TAG, "programid=" + program.getProgramId());
			program.setGroupid(mBuluo.getGroupId());
			return convertView;
		}
	}

	/**
	 * Parses an MM-dd string into epoch milliseconds. The pattern has no year, so SimpleDateFormat
	 * places the date in 1970; only the difference between two results, as getView takes it,
	 * carries meaning.
	 */
	public long fromDateStringToLong(String inVal) { // 此方法计算时间毫秒
		Date date = null; // 定义时间类型
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd");
		try {
			date = inputFormat.parse(inVal); // 将字符型转换成日期型
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	private Channel mChannel;

	/**
	 * Size of the last pull result, set in GetNoticesByGroupTask and read by the 1001 branch of
	 * mHandler, which zeroes it after its toast.
	 */
	private int newWeiboNum;

	/**
	 * Fetches group info with an extra argument, takes the channel of the first forecast and opens
	 * VideoPlayerActivity with the channel id, name and Channel object plus a fixed stream URL.
	 * With no forecasts nothing opens; a failed fetch shows a toast instead.
	 */
	private class getFakeLiveChannelTask extends
			AsyncTask<Integer, Void, Buluo> {
		BuloError error;
		int groupid;

		public getFakeLiveChannelTask(int gid) {
			this.groupid = gid;
		}

		@Override
		protected Buluo doInBackground(Integer... params) {
			Buluo buluo = null;
			try {
				buluo = getBuloAPI().getGroupInfo(groupid, params[0]);
			} catch (BuloException e) {
				error = e.getError();
			}
			return buluo;
		}

		@Override
		public void onPostExecute(Buluo buluo) {
			// buluo is null whenever the fetch threw, so the launch block and the error toast
			// below never both run.
			if (buluo != null && buluo.getForecasts().size() > 0) {
				mChannel = new Channel();
				mChannel.setChannelId(buluo.getForecasts().get(0)
						.getChannelid());
				mChannel.setChannelName(buluo.getForecasts().get(0)
						.getChannelname());
				Intent intent = new Intent(BuluoActivity.this,
						VideoPlayerActivity.class);

				if (mChannel != null) {
					intent.putExtra(Util.CHANNELID, mChannel.getChannelId());
					intent.putExtra(Util.CHANNEL_NAME, mChannel.getChannelName());
					intent.putExtra(Util.CHANNEL, mChannel);
				} else {
					return;
				}
				intent.putExtra(
						Util.VIDEO_URL,
						"http://itv.wo.com.cn/UrlKey.aspx?key=YOUR_URL_KEY&old=http%3A%2F%2Flive104.itv.wo.com.cn%2Fvideo4%2Findex_128k.m3u8");
				startActivity(intent);

			}
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
				return;
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

	}

	/**
	 * Cancelling pullTask with cancel(true) keeps its onPostExecute from running, so a late pull
	 * result never touches the lists cleared here; each adapter then drops its own data or view
	 * references.
	 */
	@Override
	protected void onDestroy() {

		if (listVideos != null) {
			listVideos.clear();
			listVideos=null;
		}
		if (listVideoDialog != null) {
			listVideoDialog = null;
		}
		Log.d(TAG, "onDestroy");
		if (buluoHeadBitmaps != null) {
		
			buluoHeadBitmaps.clear();
			Log.d(TAG, ""+buluoHeadBitmaps);
		}
		
		if (pullTask != null) {
			pullTask.cancel(true);

		}
		if (activityslist != null) {
			activityslist.clear();
		}
		if (noticelist != null) {
			noticelist.clear();
		}
		if (forecastProgressDialog != null && forecastProgressDialog.isShowing()) {
			forecastProgressDialog.dismiss();
		}
		if (noticeAdapter != null) {
			noticeAdapter.clear();
		}
		if (headAdapter != null) {
			headAdapter.clean();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * The order of setup matters: initListdata runs first because the NoticesAdapter built below
	 * is handed noticelist itself, and the header views must exist before the list is assembled.
	 * The group, posters and first notice page are requested near the end without waiting on one
	 * another.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Every later change to notices (refresh, paging, pull) edits this same list object in
		// place rather than replacing it, which keeps noticeAdapter in step.
		initListdata();
		final RelativeLayout rel = setAdBar(getLayoutInflater().inflate(
				R.layout.buluo, null));

		// Keeps the first child of the layout that setAdBar returns.
		adView = rel.getChildAt(0);

		setContentView(rel);
		buluoHeadLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.buluoheadlayout, null);
		setShake(true);
		// Path of screen.jpg inside getDataPath().
		screenImagePath = (new File(getDataPath(), "screen.jpg")).getPath();

		setRefreshHandler(this);
		setBackLeftHandler(this);

		channelNames = getResources().getStringArray(
				R.array.screen_tv_item_string);
		channelIDs = getResources().getIntArray(R.array.screen_tv_item);

		channelNamesIR = getResources()
				.getStringArray(R.array.tv_item_string);
		channelIDsIR = getResources()
				.getIntArray(R.array.tv_item_id);

		// -1 marks that no channel came with the intent; updateBuluoUI then takes it from the
		// first forecast.
		screenServerID = getIntent().getIntExtra(Util.CHANNELID, -1);
		canshot = getIntent().getBooleanExtra("isScreenshot", false);
		isplayingnow = getIntent().getBooleanExtra("isplayingnow", false);

		System.out.println("ssID " + screenServerID + " canshot " + canshot
				+ " isplayingnow " + isplayingnow);

		// Reduces to canshotbutnotplay = canshot && !isplayingnow; for example, canshot true and
		// isplayingnow false gives true, so a shake shows the canshotsnotplay toast through
		// message 10. updateBuluoUI derives it the same way.
		if (canshot) {
			if (!isplayingnow) {
				canshotbutnotplay = true;
			} else {

				canshotbutnotplay = false;
			}
		} else {
			canshotbutnotplay = false;
		}

		// Only the first instance in the process creates and configures the manager.
		if (accelerometerManager == null) {
			accelerometerManager = new AccelerometerManager(this);
			accelerometerManager.SetMode(AccelerometerManager.GestureMode.ShockOnce);
		}
		// Runs on the UI thread and serves messages posted from task callbacks and from
		// gotoDuotuTask's worker thread: 0 after each notice load, 1 to close the guide, 1001 for
		// the new-post toast, 10 and 11 for the shake toasts, 12 to show the schedule dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message mes) {
				super.handleMessage(mes);
				if (mes.what == 0) {
					// The ListView wraps noticeAdapter with the header and footer, so a count of 2
					// means the list holds no notices and the empty-state text appears.
					if (noticelistview.getAdapter().getCount() == 2) {
						noPost.setVisibility(View.VISIBLE);
					} else {
						noPost.setVisibility(View.GONE);
					}
					// Util.programnames is static, so the guide appears at most once per group
					// name for the life of the process, and only while a screenshot can be taken
					// of a show that is on now.
					if (canshot && isplayingnow) {
						if (mBuluo != null && mBuluo.getGroupName() != null
								&& !"".equals(mBuluo.getGroupName())) {
							if (!Util.programnames.contains(mBuluo
									.getGroupName())) {
								Util.programnames.add(mBuluo.getGroupName());
								showGuideDialog();
							}
						}
					}
				} else if (mes.what == 1) {
					guideDialog.dismiss();
				
				}else if (mes.what == 1001) {
					
					// Both branches build the same white text on the toastback drawable, 100 px
					// narrower than the screen and shown 100 px below the top; only the text
					// depends on newWeiboNum, which is reset to 0 afterwards.
					if (newWeiboNum==0) {
						TextView t = new TextView(BuluoActivity.this);
						t.setText("没有新帖子");
						
						t.setTextColor(Color.WHITE);
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(getWindowManager().getDefaultDisplay().getWidth()-100,LayoutParams.WRAP_CONTENT);
						t.setLayoutParams(lp);
						t.setBackgroundDrawable(getResources().getDrawable(R.drawable.toastback));
						Toast toast = Toast.makeText(BuluoActivity.this, "",
								Toast.LENGTH_SHORT);
						toast.setView(t);

						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
						toast.show();
						newWeiboNum = 0;
					} else {
						TextView t = new TextView(BuluoActivity.this);
						t.setText("有" + newWeiboNum+ "条新帖子");
						t.setTextColor(Color.WHITE);
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(getWindowManager().getDefaultDisplay().getWidth()-100,LayoutParams.WRAP_CONTENT);
						t.setLayoutParams(lp);
						t.setBackgroundDrawable(getResources().getDrawable(R.drawable.toastback));
						Toast toast = Toast.makeText(BuluoActivity.this, "",
								Toast.LENGTH_SHORT);
						toast.setView(t);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
						toast.show();
						newWeiboNum = 0;
					}

				}else if(mes.what==10)
				{

					// Messages 10 and 11 come from gotoDuotuTask when a shake cannot open the
					// capture screen: 10 when capture is allowed but the show is not airing, 11
					// otherwise.
					showToast(R.string.canshotsnotplay);
				}else if(mes.what==11)
				{

					showToast(R.string.cannotshots);
				}
				else if(mes.what==12)
				{
					
					// Sent by showForcastTask after the schedule adapter is set.
					showForcastTime();
				}
			}

		};

		mThumbnailManager = getThumbnailManager();

		activityPosters = (ScreenSliderLayout) buluoHeadLayout
				.findViewById(R.id.activityPosters);
		activityPostersIndicator = (PageControlView) buluoHeadLayout
				.findViewById(R.id.activityPostersIndicator);

		noPost = (TextView) buluoHeadLayout.findViewById(R.id.nopost);

		loadingrefresh = (LinearLayout) buluoHeadLayout
				.findViewById(R.id.loadingrefresh);
		updateTime = (TextView) loadingrefresh.findViewById(R.id.updatetime);

		noPost.setOnClickListener(this);

		activityPosters
				.setOnScreenSelectListener(new OnScreenSelectListener() {

					@Override
					public void onScreenSelect(View screenView, int pos) {
					}
				});

		// Keeps the indicator dots on the slider's current screen.
		activityPosters
				.setScreenChangeCallback(new ScreenChangeCallback() {

					@Override
					public void onSreenChanged(int pos) {
						activityPostersIndicator.onSreenChanged(pos);
					}
				});

		buluoActivitysGallery = (GalleryFlow) buluoHeadLayout
				.findViewById(R.id.activityGallery);

		buluoActivitysGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				// Posters may come before the group info, which every branch below reads.
				if (view == null || mResultHolder == null) {
					return;
				}
				
				// The gallery reports Integer.MAX_VALUE items, so the position is folded back into
				// the list; for example, position 1073741821 with 3 posters gives index 1.
				Object obj = mActivityObjects.get(pos
						% mActivityObjects.size());
				// Each poster type opens its own screen with the group name as title and logs the
				// same Buluo_Poster_Click analytics event; the Vote branch also passes the group
				// id.
				if (obj instanceof Topic) {

					MobclickAgent.onEvent(BuluoActivity.this,
							"Buluo_Poster_Click", mResultHolder.mBuluo
									.getGroupName());

					Intent intent = new Intent(BuluoActivity.this,
							TopicActivity.class);
					intent.putExtra(Util.TOPICID, ((Topic) obj).getId());
					intent.putExtra(Util.HEAD_TITLE,
							mResultHolder.mBuluo.getGroupName());

					startActivity(intent);

				} else if (obj instanceof Vote) {
					if (mResultHolder.mBuluo != null)

					{
						MobclickAgent.onEvent(BuluoActivity.this,
								"Buluo_Poster_Click", mResultHolder.mBuluo
										.getGroupName());
					}
					Vote vote = ((Vote) obj);
					Intent intent = new Intent(BuluoActivity.this,
							ShowVoteActivity.class);
					intent.putExtra(Util.VOTEID, vote.getId());
					intent.putExtra(Util.BULUOID,
							mResultHolder.mBuluo.getGroupId());
					intent.putExtra(Util.HEAD_TITLE,
							mResultHolder.mBuluo.getGroupName());

					startActivity(intent);
				} else if (obj instanceof Guess) {
					MobclickAgent.onEvent(BuluoActivity.this,
							"Buluo_Poster_Click", mResultHolder.mBuluo
									.getGroupName());
					Intent intent = new Intent(BuluoActivity.this,
							GuessActivity.class);
					intent.putExtra(Util.GUESSID, ((Guess) obj).getId());
					intent.putExtra(Util.HEAD_TITLE,
							mResultHolder.mBuluo.getGroupName());

					startActivityForResult(intent, GuessActivity.GUESS_RESULT);

				} else if (obj instanceof Card) {

					MobclickAgent.onEvent(BuluoActivity.this,
							"Buluo_Poster_Click", mResultHolder.mBuluo
									.getGroupName());
					Intent intent = new Intent(BuluoActivity.this, ShowCardActivity.class);
					intent.putExtra(Util.CARD, (Card) obj);
					intent.putExtra(Util.HEAD_TITLE,
							mResultHolder.mBuluo.getGroupName());
					startActivity(intent);

				}

			}
		});
		buluoActivitysGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the endless position to a dot; for example, 1073741822 with 3 posters
				// selects dot 2.
				int size = ((HeadPosterAdapter) buluoActivitysGallery
						.getAdapter()).getRealCount();
				int currentView = position % size;
				activityPostersIndicator.onSreenChanged(currentView);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// List footer holding a progress bar and a more text, both hidden here; more() shows the
		// progress bar and GetNoticesByGroupTask hides it again.
		moreView = getLayoutInflater().inflate(R.layout.moreview, null);

		loadingprogress = (ProgressBar) moreView
				.findViewById(R.id.listLoadingProcess);
		loadingprogress.setVisibility(View.GONE);
		moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
		moreTextView.setOnClickListener(this);
		moreTextView.setVisibility(View.GONE);

		// A second copy of the footer layout, used only for its progress bar; getNewest shows
		// headRefeshProgress, and the finishing task or the back key hides it.
		headRefeshView = getLayoutInflater().inflate(R.layout.moreview, null);

		headRefeshProgress = (ProgressBar) headRefeshView
				.findViewById(R.id.listLoadingProcess);

		headRefeshProgress.setVisibility(View.GONE);
		headRefeshView.findViewById(R.id.moreTextView).setVisibility(View.GONE);

		noticelistview = (ListView) findViewById(R.id.buluonoticelist);
		noticeAdapter = new NoticesAdapter(this, noticelist, noticelistview);
		// Header and footer are added before setAdapter, which older Android versions require; the
		// list then counts them as position 0 and position size + 1.
		noticelistview.addFooterView(moreView);
		noticelistview.addHeaderView(buluoHeadLayout);

		noticelistview.setAdapter(noticeAdapter);
		noticelistview
				.setOnItemClickListener(new OnItemClickListener() {
					private Notice notice;

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position 0 is the list header
						if ((position <= noticelist.size())
								&& ((position - 1) >= 0)) {
							// position - 1 steps past the header; with 10 notices, positions 1 to
							// 10 open notices 0 to 9, and the footer at 11 fails the check above.
							notice = noticelist.get(position - 1);
							Intent intent = new Intent(BuluoActivity.this,
									ShowMessageActivity.class);
							intent.putExtra(Util.Notice, notice);
							if (mBuluo != null && mBuluo.getGroupName() != null) {
								intent.putExtra(Util.HEAD_TITLE,
										mBuluo.getGroupName());
							}
							startActivityForResult(intent, ShowMessageActivity.DELETE_POST_RESULT);

						}
					}
				});

		// Scroll callbacks: a push past the end loads the next page, while a pull at the top only
		// clears notresume; the refresh itself is started by the touch listener below.
		noticelistview.setOnScrollListener(new AbsPullPushScrollListener() {

			@Override
			public void onPushMore() {

				more();
			}

			@Override
			public void onPullRefresh() {
				// Clearing notresume lets the next pull result play its sound in
				// GetNoticesByGroupTask.
				notresume = false;

			}

			@Override
			public int getCount() {
				return noticelist.size();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
				buluoHeadLayout.getTop();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				// noticeAdapter is told of every scroll state change.
				noticeAdapter.onScrollChanged(scrollState);
				// The month is shown 1-based because Date.getMonth() counts from 0. Minutes are not
				// zero-padded, e.g. 20-5 for 20:05.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					Date d = new Date();
					updateTime.setText("最后更新:" + (d.getMonth() + 1) + "-"
							+ d.getDate() + " " + d.getHours() + "-"
							+ d.getMinutes());
				}

			}

			@Override
			public int getOffset() {
				return 2;
			}
		});

		// Prefers a full Buluo from the intent; otherwise it reads the id, defaulting to 0, and
		// fetches group info.
		Intent intent = getIntent();
		Buluo buluo = intent.getParcelableExtra(Util.BULUO);
		System.out.println("buluo " + buluo);
		if (buluo != null) {
			buluoId = buluo.getGroupId();
			updateBuluoUI(buluo);
		} else {
			buluoId = intent.getIntExtra(Util.BULUOID, 0);
			System.out.println("buluoid " + buluoId);
			new GetGroupInfoTask(buluoId).execute();

		}
		// Check-in, posters and page 1 of notices are requested whichever path supplied the group;
		// only the notice load shows a progress dialog.
		new CheckinTask().execute();

		new GetActivitysByGroupTask(buluoId).execute();

		new GetNoticesByGroupTask(buluoId).execute(page);

		resumeCount = 0;

		// Down records y. A move more than 50 px lower while the header's top is not above the
		// list's top arms a refresh; for example, down at 100 and a move at 160 gives 60. Any
		// other move disarms it and hides loadingrefresh. Returning false leaves the touch to the
		// ListView so it still scrolls.
		noticelistview.setOnTouchListener(new OnTouchListener() {
			int downY, moveY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					moveY = (int) event.getY();
					// pulling down at the top of the list triggers a refresh on release
					if (buluoHeadLayout.getTop() >= 0 && moveY - downY > 50) {

						gotogetnewest = true;
						
					} else {
						loadingrefresh.setVisibility(View.GONE);
						gotogetnewest = false;
					}

					break;
				case MotionEvent.ACTION_UP:
					if (loadingrefresh != null && loadingrefresh.isShown()) {
						loadingrefresh.setVisibility(View.GONE);
					}

					if (gotogetnewest) {

						getNewest();
						gotogetnewest = false;
					}

					break;
				default:
					break;
				}
				return false;
			}

		});

		// The schedule list is made once here and filled later by showForcastTask.
		initForcastListView();
	}

	private void initForcastListView() {

		forcastView = new ListView(BuluoActivity.this);
		// Color.alpha(255) extracts the alpha byte of 0x000000FF, which is 0, so the cache color
		// hint is 0, that is, transparent.
		forcastView.setCacheColorHint(Color.alpha(255));
		forcastView.setBackgroundColor(Color.GRAY);
	}

	/**
	 * Filled by HeadPosterAdapter's constructor with one null placeholder per poster, and cleared
	 * in onDestroy.
	 */
	private List<Bitmap> buluoHeadBitmaps = null;
	/**
	 * Cached video dialog; while it is null, the next video tap fetches videos again. refresh()
	 * resets it.
	 */
	private Dialog listVideoDialog = null;
	private List<VideoInfo> listVideos = null;

	/**
	 * Creates the lists that the adapters and tasks share; it must run before any adapter is built
	 * over them.
	 */
	private void initListdata() {

		buluoHeadBitmaps = new ArrayList<Bitmap>();
		Log.d(TAG, "11: " + buluoHeadBitmaps);

		listVideos = new ArrayList<VideoInfo>();
		noticelist = new ArrayList<Notice>();
		activityslist = new ArrayList<ActivityObject>();
	}

	/**
	 * isBack keeps the guide from opening once the back key has finished the activity.
	 */
	protected void showGuideDialog() {

		if (!isBack)
		{
			guideDialog = DialogUtils.showGuideDialog(this);
			guideDialog.setCanceledOnTouchOutside(true);
			guideDialog.show();
		}

	}

	/**
	 * The progress bar is shown even when a pull is still pending; that pending task's
	 * onPostExecute hides it.
	 */
	protected void getNewest() {
		moreTextView.setVisibility(View.GONE);
		headRefeshProgress.setVisibility(View.VISIBLE);

		// pullFinished is cleared when a pull request starts. onPostExecute sets it again, so a
		// second pull while one is pending starts nothing. The two arguments select the pull
		// branch of the task: page 1 and the id of the reference notice.
		if (pullFinished) {
			pullTask = new GetNoticesByGroupTask(buluoId, false);
			pullTask.execute(1, newestNoticeId);
		}
	}

	/**
	 * Builds the dialog once and caches it in listVideoDialog: a list of video titles when there
	 * are videos, otherwise a notice that none exist with an OK button. While the cache is set,
	 * later calls only show it again, so new data reaches the screen only after refresh() or
	 * onDestroy clears it.
	 */
	private void ShowVideoDialog() {
		AlertDialog.Builder builder;
		if (listVideoDialog == null) {
			if (listVideos.size() != 0) {
				builder = new CustomAlertDialogBuilder(this);
				builder.setTitle(R.string.buluo_video_dialog_title);

				LayoutInflater inflater = LayoutInflater
						.from(BuluoActivity.this);

				View dialogView = inflater
						.inflate(R.layout.listdialog, null);
				ListView list = (ListView) dialogView
						.findViewById(R.id.dialog_list_view);
				ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < listVideos.size(); i++) {
					HashMap<String, String> hmItem = new HashMap<String, String>();
				
					Log.d(TAG,listVideos.get(i).getTitle());
					hmItem.put("video", listVideos.get(i).getTitle());
					listData.add(hmItem);
				}
				SimpleAdapter sim = new SimpleAdapter(BuluoActivity.this, listData,R.layout.simple_list_item,new String[]{"video"},new int[]{R.id.simple_item_text});
				
				list.setAdapter(sim);

				list.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// Guards the tap position against the current size of listVideos before
						// reading from it.
						if (position < listVideos.size()) {
							Intent intent = new Intent(BuluoActivity.this,
									VideoPlayerActivity.class);
							intent.putExtra(Util.VIDEO_URL, listVideos
									.get(position).getUrl());
							intent.putExtra(Util.VIDEO_TYPE, listVideos
									.get(position).getProtocol());

							startActivity(intent);
							listVideoDialog.dismiss();
						}

					}

				});
				builder.setView(dialogView);
			} else {
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.suggestive);
				builder.setMessage(R.string.buluo_video_empty);
				builder.setNegativeButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				builder.setCancelable(true);
			}
			listVideoDialog = builder.show();

		} else {
			listVideoDialog.show();
		}

	}

	/**
	 * A null list keeps the previous videos; the dialog is shown either way.
	 */
	public void insertVideos(List<VideoInfo> videos) {
		if (videos != null) {
			listVideos.clear();
			listVideos.addAll(videos);
		}

		// 显示
		ShowVideoDialog();

	}

	/**
	 * Wires the nav bar from mBuluo, so it may only run after updateBuluoUI has stored the group.
	 * It runs on every updateBuluoUI call and replaces the earlier listeners. Each handler logs an
	 * analytics event carrying the group name from mResultHolder.
	 */
	private void initBuluoNavigateBar() {

		buluoFakeLive_nav = (findViewById(R.id.program_live));
		if ("1".equals(mBuluo.getFakelive())) {
			buluoFakeLive_nav.setVisibility(View.VISIBLE);
			buluoFakeLive_nav.setVisibility(View.GONE);
		}
		buluoFakeLive_nav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BuluoActivity.this,
						"Buluo_Message_Click", mResultHolder.mBuluo
								.getGroupName());

				// The fake-live task fetches group info with the argument 1.
				new getFakeLiveChannelTask(buluoId).execute(1);
			}
		});

		buluoPostMessage_nav = (findViewById(R.id.program_text));
		buluoPostMessage_nav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BuluoActivity.this,
						"Buluo_Message_Click", mResultHolder.mBuluo
								.getGroupName());
				Intent intent = new Intent(BuluoActivity.this,
						PostMessageActivity.class);
				intent.putExtra(Util.POSTTYPE, PostMsgType.PostInGroup.getType());
				intent.putExtra(Util.SCREEN_CHANNELID, screenServerID);
				intent.putExtra(Util.BULUOID, buluoId);
				intent.putExtra("isScreenshot", canshot);
				intent.putExtra("isplayingnow", isplayingnow);
				startActivityForResult(intent, PostMessageActivity.POSTMSG_RESULT);

			}
		});
		
		buluoYuYue_nav = (findViewById(R.id.friends_text));
		buluoYuYue_nav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BuluoActivity.this,
						"Buluo_Yuyue_Click", mResultHolder.mBuluo
								.getGroupName());

				// forecastDialog exists after the first showForcastTime. Until then the click sets
				// wantgetForcast and fetches group info with the argument 100, and
				// GetGroupInfoTask's completion then starts showForcastTask.
				if (forecastDialog != null)
					forecastDialog.show();
				else {
					wantgetForcast = true;

					new GetGroupInfoTask(buluoId).execute(100);

				}

			}
		});
		buluoVideo_nav = findViewById(R.id.buluo_video_text);
		buluoVideo_nav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BuluoActivity.this,
						"Buluo_Video_Click", mResultHolder.mBuluo
								.getGroupName());
				// With no cached dialog, page 1 of videos is fetched, and GetVideosTask opens the
				// dialog through insertVideos.
				if (listVideoDialog == null) {
					new GetVideosTask(buluoId).execute(1);
				} else {
					ShowVideoDialog();
				}
			}
		});
		buluoInfo_nav = (findViewById(R.id.more_text));
		buluoInfo_nav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BuluoActivity.this,
						"Buluo_Info_Click", mResultHolder.mBuluo
								.getGroupName());
				try {
					Intent browserIntent = new Intent(BuluoActivity.this,
							OAuthViewActivity.class);

					Bundle b = new Bundle();
					String urlAsString;

					// The single-argument URLEncoder.encode uses the platform default charset;
					// titlename is the group name stored by updateBuluoUI.
					urlAsString = "http://wapbaike.baidu.com/search?word="
							+ URLEncoder.encode(titlename);

					b.putString("url", urlAsString);
					b.putBoolean("nottencentlogin", true);

					browserIntent.putExtras(b);

					startActivity(browserIntent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Uses forcastView when its adapter has rows, otherwise a dialog with a fixed no-information
	 * message. The result is kept in forecastDialog, so later clicks reuse it without a fetch.
	 */
	protected void showForcastTime() {

		if (forcastView.getAdapter().getCount() != 0) {
			forecastDialog = new AlertDialog.Builder(BuluoActivity.this)
					.setTitle("播出时间").setView(forcastView).create();
			forecastDialog.show();
		} else {
			forecastDialog = new AlertDialog.Builder(BuluoActivity.this)
					.setTitle("播出时间").setMessage("暂无相关信息").create();
			forecastDialog.show();
		}

	}

	/**
	 * Starts over from page 1: clears the shared list, scrolls to the top and reloads behind a
	 * progress dialog. It also drops the cached video dialog, so the next video tap fetches again.
	 */
	private void refresh() {
		listVideoDialog = null;
		page = 1;
		noticelist.clear();
		noticelistview.setSelection(0);
		new GetNoticesByGroupTask(buluoId).execute(page);
	}

	/**
	 * Reached from a push past the end of the list and from a tap on the more text.
	 */
	private void more() {
		moreTextView.setVisibility(View.GONE);
		loadingprogress.setVisibility(View.VISIBLE);

		// The page number advances before the request. It is rolled back when the request fails,
		// but not when it returns nothing.
		page++;
		new GetNoticesByGroupTask(buluoId, false).execute(page);
	}

	/**
	 * True from onResume until a pull gesture clears it; while it is true, a pull result plays no
	 * sound.
	 */
	private boolean notresume;

	@Override
	public void onResume() {
		super.onResume();
		notresume = true;
		Log.d(TAG, "onResume");

		// resumeCount is zeroed in onCreate, so the first resume is skipped because it follows the
		// loads onCreate already started. Later resumes fetch new notices and re-enable shaking.
		resumeCount++;
		if (resumeCount > 1) {
			getNewest();
			setShake(true);

			if (activityPosters != null && activityPosters.isAutoScroll()) {
				activityPosters.resumeAutoScrolling();
			}

		}

        // Listening starts only while shaking is enabled; onPause always stops it.
        if (isShake() && accelerometerManager.isSupported()) {
            accelerometerManager.startListening(this);
        }
	}

	/**
	 * Stops shake detection and poster auto-scroll while the screen is hidden; onResume restarts
	 * them.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (accelerometerManager != null) {
			accelerometerManager.stopListening();

		}
		if (activityPosters != null && activityPosters.isAutoScroll()) {
			activityPosters.suspendAutoScrolling();
		}
	}

	/**
	 * Returns true for every key, so no key reaches the default handling. Only Back cancels a
	 * running pull, finishes the activity and sets isBack. Any key cancels a running screen task.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (headRefeshProgress.isShown()) {
				pullTask.cancel(true);
				headRefeshProgress.setVisibility(View.GONE);
			}
			finish();
			isBack = true;
		}
		if (shakegetScreen != null && !shakegetScreen.isCancelled()) {
			shakegetScreen.cancel(true);

		}

		return true;

	}

	@Override
	public void onAccelerationChanged(float x, float y, float z) {

	}

	/**
	 * Each shake starts a gotoDuotuTask; whether anything opens is decided there.
	 */
	@Override
	public void onShake(float force, int guid, GestureEvent msg) {
		if(DEBUG)Log.d(TAG, "onShake: " + screenServerID);
		
		new gotoDuotuTask().execute();
	}

	/**
	 * Decides on a worker thread what a shake does. Three things must hold: shaking is enabled,
	 * the channel id is at least 0, and either the channel is 88 or a capturable show is airing.
	 * Then it opens DuoTuActivity with the channel, program name and group id. Otherwise it posts
	 * message 10 or 11 so the toast is shown on the UI thread.
	 */
	public class gotoDuotuTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (isShake() && screenServerID >= 0
					&& (screenServerID == 88 || (isplayingnow && canshot))) {
				// Shaking is switched off before the 500 ms pause so repeat shakes fail the
				// isShake check; onResume or ScreenGetTask turns it back on.
				setShake(false);
				if (guideDialog != null && guideDialog.isShowing()) {
					guideDialog.dismiss();

				}
				MobclickAgent.onEvent(BuluoActivity.this,"shake_get_screen");
				Intent intent = new Intent(BuluoActivity.this,DuoTuActivity.class);
				intent.putExtra(Util.SCREEN_CHANNELID, screenServerID);
				intent.putExtra(Util.PROGRAMNAME, programname);
				intent.putExtra(Util.BULUOID, buluoId);
				SystemClock.sleep(500);
				startActivity(intent);

			}
			else if(canshotbutnotplay)
			{
					
				mHandler.sendEmptyMessage(10);
				
			}else {

				mHandler.sendEmptyMessage(11);
			}

			return null;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Compose and empty-state taps open PostMessageActivity with only the post type and group id,
	 * unlike the nav-bar button, which also passes the channel and screenshot flags; a tap also
	 * hides the empty-state text.
	 */
	@Override
	public void onClick(View v) {
		if ((v.getId() == R.id.composebutton)||(v.getId() == R.id.nopost)) {
			MobclickAgent.onEvent(BuluoActivity.this, "Nav_Post_Message");
			Intent intent = new Intent(BuluoActivity.this,
					PostMessageActivity.class);
			intent.putExtra(Util.POSTTYPE, PostMsgType.PostInGroup.getType());
		intent.putExtra(Util.BULUOID, buluoId);
			startActivityForResult(intent, PostMessageActivity.POSTMSG_RESULT);

			if (noPost.isShown()) {
				noPost.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.refreshbutton) {

			MobclickAgent.onEvent(BuluoActivity.this, "Nav_Refresh");

			refresh();

		} else if (v.getId() == R.id.moreTextView) {
			more();
		} else if (v.getId() == R.id.customleft) {

			// Opens the SMS composer with no recipient and an empty body.
			Intent in = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:"));

			in.putExtra("sms_body", "");
			startActivity(in);

		} else if (v.getId() == R.id.backleftbutton) {
			finish();
		}
	}

	private ThumbnailManager mThumbnailManager;
	private Buluo mBuluo;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Packs the current notices, page, posters and group into mResultHolder, creating it if group
	 * info never arrived.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		if (mResultHolder == null) {
			mResultHolder = new ResultHolder();
		}
		mResultHolder.mNoticeList = noticelist;
		mResultHolder.mNoticeListPage = page;
		mResultHolder.mActivitysList = activityslist;
		mResultHolder.mBuluo = mBuluo;
		return mResultHolder;
	}

	/**
	 * Appends a page. If every notice is a digest, newestNoticeId keeps its earlier value.
	 */
	private void putNoticesInAdapter(List<Notice> notices) {
		// The whole list is scanned from index 0, not just the new page, so after page 2 loads,
		// the reference is still the first non-digest notice at the top; for example, ids 50 (a
		// digest), 48 and 47 give 48.
		noticelist.addAll(notices);
		if (noticelist != null && noticelist.size() > 0) {
			// the first non-digest notice is the reference for pull refresh
			for (int i = 0; i < noticelist.size(); i++) {
				if (!noticelist.get(i).isDigest()) {
					newestNoticeId = noticelist.get(i).getNoticeid();
					break;
				}
			}
		}
		noticeAdapter.notifyDataSetChanged();
	}

	private List<Notice> noticelist = null;

	private List<ActivityObject> activityslist = null;
	private ResultHolder mResultHolder;
	private List<ActivityObject> mActivityObjects;
	private boolean canshot;
	private boolean isplayingnow;
	private ListView noticelistview;
	private int page = 1;
	private NoticesAdapter noticeAdapter;

	/**
	 * Checks the user into the group once per onCreate; failures are ignored.
	 */
	private class CheckinTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getBuloAPI().checkinGroup(buluoId);

			} catch (BuloException e) {
			}
			return null;
		}

	}

	/**
	 * Loads notices in one of two modes chosen by the argument count. One argument fetches that
	 * page with a reference id of 0; two arguments run a pull for notices after a given id. The
	 * one-argument constructor, used by onCreate and refresh, shows a progress dialog; more() and
	 * getNewest pass false.
	 */
	private class GetNoticesByGroupTask extends
			AsyncTask<Integer, Void, List<Notice>> {
		BuloError error;
		int groupid;
		Dialog dialog;
		Boolean showDialog;
		/**
		 * Starts as an empty list, so a failure before assignment still returns a non-null list;
		 * onPostExecute checks error first in any case.
		 */
		List<Notice> notices = new ArrayList<Notice>();
		private boolean isPull;

		GetNoticesByGroupTask(int gid) {
			this.groupid = gid;
			showDialog = true;
		}

		GetNoticesByGroupTask(int gid, Boolean showDialog) {
			this.groupid = gid;
			this.showDialog = showDialog;
		}

		@Override
		public void onPreExecute() {
			// Only loads that start or restart the list block the screen with a progress dialog.
			if (showDialog) {
				dialog = DialogUtils.showProgressDialog(BuluoActivity.this,
						R.string.waiting, null);
			}
		}

		@Override
		protected List<Notice> doInBackground(Integer... params) {
			try {
				if (params.length == 1) {
					notices = getBuloAPI().getNoticesByGroupId(groupid,
							params[0], Util.MAX_COUNT, 0);
				} else if (params.length == 2) {
					// pull refresh: fetch notices newer than the given id
					isPull = true;
					pullFinished = false;
					notices = new ArrayList<Notice>();
					notices = getBuloAPI().getNoticesByGroupId(groupid,
							params[0], Util.MAX_COUNT, params[1]);
					// Stored for the 1001 toast whatever the size of the result.
					newWeiboNum = notices.size();
					// Sound 3 plays only when a pull gesture has cleared notresume and the pull
					// returned notices.
					if (!notresume) {
						if (notices != null && notices.size() != 0) {
							
							if(!notresume)
							{
								
								((BuloApplication) getApplication()).playSound(3);
							}
							notresume = false;
						}
					}
				}

			} catch (BuloException e) {
				error = e.getError();
			}
			return notices;
		}

		@Override
		public void onPostExecute(List<Notice> notices) {
			if (showDialog) {
				DialogUtils.dismissProgressDialog(dialog);
			}
			// Every failure clears both progress bars and re-enables pulls.
			if (error != null) {
				DialogUtils.toastBuloError(BuluoActivity.this, error);
				// a failed next page is asked again on the next scroll
				if (!isPull && !showDialog) {
					page--;
				}
				pullFinished = true;
				loadingprogress.setVisibility(View.GONE);
				headRefeshProgress.setVisibility(View.GONE);
			} else if (notices != null && notices.size() > 0) {
				// A pull prepends, so newer notices appear above the existing ones, and the first
				// prepended notice becomes the new reference id even if it is a digest; page loads
				// append through putNoticesInAdapter.
				if (isPull) {
					isPull = false;
					noticelist.addAll(0, notices);
					noticeAdapter.notifyDataSetChanged();
					headRefeshProgress.setVisibility(View.GONE);
					newestNoticeId = noticelist.get(0).getNoticeid();

					pullFinished = true;

				} else {
					putNoticesInAdapter(notices);
					loadingprogress.setVisibility(View.GONE);
				}

			} else {
				// An empty result ends any pull and hides both progress bars but leaves page
				// unchanged.
				pullFinished = true;
				loadingprogress.setVisibility(View.GONE);
				headRefeshProgress.setVisibility(View.GONE);

			}

			// One second after any outcome, message 0 updates the empty-state text and may open
			// the guide.
			mHandler.sendEmptyMessageDelayed(0, 1000);

		}
	}

	private Handler mHandler;
	/**
	 * True when no pull is running. getNewest checks it; GetNoticesByGroupTask clears it at the
	 * start of a pull and sets it again in onPostExecute.
	 */
	private boolean pullFinished = true;

	/**
	 * Fetches one page of the group's videos, the page number being the argument, behind a
	 * progress dialog. On success insertVideos fills the list and opens the dialog; on error a
	 * toast shows.
	 */
	private class GetVideosTask extends
			AsyncTask<Integer, Void, List<VideoInfo>> {
		private BuloError error;
		private Dialog dialog;
		private int groupid;

		public GetVideosTask(int groupid) {
			this.groupid = groupid;
		}

		@Override
		protected List<VideoInfo> doInBackground(Integer... params) {

			List<VideoInfo> videos = null;
			try {

				videos = getBuloAPI().getVideosByGroup(params[0], Util.MAX_COUNT, groupid);
			} catch (BuloException e) {
				error = e.getError();
			}

			return videos;
		}

		@Override
		protected void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(BuluoActivity.this,
					R.string.waiting, null);
		}

		@Override
		protected void onPostExecute(List<VideoInfo> videos) {

			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
				return;
			}
			insertVideos(videos);

		}
	}

	private HeadPosterAdapter headAdapter = null;

	/**
	 * Stores the group and ties the screen to it: the channel fallback, nav bar, entry event,
	 * title and reserve button. It runs for the intent's group in onCreate and again after every
	 * successful GetGroupInfoTask.
	 */
	private void updateBuluoUI(Buluo buluo) {
		if (mResultHolder == null) {
			mResultHolder = new ResultHolder();
		}

		mBuluo = buluo;
		
		System.out.println(mBuluo+"mBUluo size "+mBuluo.getForecasts().size());
		// Example: opened without a channel while the first forecast is airing, screenServerID
		// takes its channel, canshot becomes true and canshotbutnotplay false, so a shake can open
		// the capture screen.
		if (screenServerID == -1) {
			// no channel given: take it from the first forecast
			List<Forecast> forecasts = mBuluo.getForecasts();
			if (forecasts.size() > 0) {
				Forecast firstForecast = forecasts.get(0);
				if (firstForecast != null) {
					screenServerID = firstForecast.getChannelid();

					isplayingnow = Util.isPlaying(firstForecast
							.getAllStartTime(), firstForecast
							.getEndTime());
					canshot = true;

					if (canshot) {
						if (!isplayingnow) {
							canshotbutnotplay = true;
						} else {

							canshotbutnotplay = false;
						}
					} else {
						canshotbutnotplay = false;
					}
				
					
				}
			}

		}

		mResultHolder.mBuluo = buluo;

		initBuluoNavigateBar();

		// entered limits the entry event to once per activity instance, although this method can
		// run several times.
		if (!entered) {
			entered = true;
			MobclickAgent.onEvent(this, "Buluo_Enter", mResultHolder.mBuluo
					.getGroupName());
		}

		setHeadTitle(buluo.getGroupName());
		titlename = buluo.getGroupName();
		TextView view = (TextView) findViewById(R.id.nav_playtime);
		// The label follows isIsreserved, so a reserved group shows the cancel text.
		view.setText(buluo.isIsreserved() ? "取消预约" : "预约");
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second argument of 1 means the group is reserved now, so ReserveTask cancels;
				// 0 makes it reserve. The flag is read at tap time from mResultHolder, which
				// ReserveTask updates.
				new ReserveTask().execute(buluoId, mResultHolder.mBuluo.isIsreserved() ? 1 : 0);
			}
		});
	}

	private boolean canshotbutnotplay;

	private String titlename = "";

	private boolean entered = false;

	/**
	 * Shows or hides the poster header and rebuilds the indicator with one dot per poster; an
	 * empty list hides the header and leaves no dots.
	 */
	private void updateActivitysUI(List<ActivityObject> activitys) {
		mActivityObjects = activitys;
		if (activitys != null && activitys.size() > 0) {
			LayoutParams lp = buluoHeadLayout
					.findViewById(R.id.buluo_headcontentlayout)
					.getLayoutParams();

			// Header height is 45 percent of the screen width; for example, 480 px wide gives 216
			// px.
			lp.height = (int) (getWindowManager().getDefaultDisplay().getWidth() * (0.45));

			buluoHeadLayout.findViewById(R.id.buluo_headcontentlayout)
					.setLayoutParams(lp);
			buluoHeadLayout.findViewById(R.id.buluo_headcontentlayout)
					.setVisibility(View.VISIBLE);

			// The adapter is built on the first non-empty call and reused by later calls.
			if (headAdapter == null) {
				headAdapter = new HeadPosterAdapter(this, mActivityObjects);
			}

			// Starting selection for 3 posters: 2147483647 / 2 = 1073741823, minus (3 + 1) / 2 =
			// 2, gives 1073741821, which folds to poster 1; starting in the middle leaves about a
			// billion positions to scroll either way.
			buluoActivitysGallery.setAdapter(headAdapter);

			// start in the middle of the endless gallery
			buluoActivitysGallery
					.setSelection(Integer.MAX_VALUE / 2 - (activitys.size() + 1)
							/ 2);

		} else {
			buluoHeadLayout.findViewById(R.id.buluo_headcontentlayout)
					.setVisibility(View.GONE);
		}

		activityPostersIndicator.removeAllViews();

		for (int i = 0; i < activitys.size(); i++) {

			activityPostersIndicator.append();

		}
	}

	/**
	 * Endless poster adapter: getCount reports Integer.MAX_VALUE and every position is folded into
	 * the real list by modulo, while getRealCount gives the true size for the indicator.
	 */
	private class HeadPosterAdapter extends BaseAdapter {

		private List<ActivityObject> mActivitys;
		private Activity mActivity;
		public List<View> galleryViewList;

		public static final int viewNum = 3;

		public HeadPosterAdapter(Activity activity,
				List<ActivityObject> activitys) {
			this.mActivity = activity;
			mActivitys = activitys;

			// Pads buluoHeadBitmaps with one null per poster.
			if (buluoHeadBitmaps == null) {
				buluoHeadBitmaps = new ArrayList<Bitmap>();
			}
			for (int i = 0; i < mActivitys.size(); i++) {
				buluoHeadBitmaps.add(null);

			}

			// galleryViewList holds up to viewNum views; getView reuses an entry from it only when
			// it holds exactly viewNum, taking the position modulo 3.
			this.galleryViewList = new ArrayList<View>(viewNum);
		}

		public int getRealCount() {
			return mActivitys != null ? mActivitys.size() : 0;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public ActivityObject getItem(int position) {
			if (mActivitys != null && mActivitys.size() > 0) {
				return mActivitys.get(position % mActivitys.size());
			} else {
				return null;
			}

		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private ActivityObject getObjectByPosition(int position) {

			if (mActivitys != null && mActivitys.size() > 0) {
				return mActivitys.get(position % mActivitys.size());
			} else {
				return null;
			}

		}

		/**
		 * Returns null when there are no posters. Otherwise it binds the folded item's title, its
		 * poster image through imgLoader with options, and its type badge.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			if (mActivitys != null && mActivitys.size() > 0) {

				ActivityObject obj = getObjectByPosition(position);
				if (galleryViewList.size() == viewNum) {

					view = galleryViewList.get(position % viewNum);
				}

				ViewHolder holder;

				if (view == null) {

					holder = new ViewHolder();
					view = mActivity.getLayoutInflater().inflate(
							R.layout.home_top, null);
					holder.image = (ImageView) view
							.findViewById(R.id.home_top_image);
					holder.textView = (TextView) view
							.findViewById(R.id.home_top_title);
					holder.textType = (TextView) view.findViewById(R.id.imgtype);
					view.setTag(holder);

				} else {
					holder = (ViewHolder) view.getTag();
				}

				final String imageUrl = obj.getPoster();
				holder.textView.setText(obj.getShorttitle());

				int index = position % getRealCount();

				if (!TextUtils.isEmpty(imageUrl)) {

					imgLoader.displayImage(imageUrl, holder.image,
							options);
				}

				// A type icon id of 0 or less leaves the badge background untouched.
				int typeIconId = obj.getTypeIconId();
				if (typeIconId > 0) {
					holder.textType.setBackgroundDrawable(mActivity
							.getResources().getDrawable(typeIconId));
				}

			} else {
				return null;
			}

			return view;
		}

		private class ViewHolder {
			ImageView image;
			TextView textView;
			TextView textType;
		}

		/**
		 * Run from onDestroy: releases images and tags, then empties galleryViewList.
		 */
		public void clean() {

			destroyViews();

			galleryViewList.clear();

		}

		private void cleanViewHolder(ViewHolder holder) {

			if (holder.image != null) {
				holder.image.setImageDrawable(null);

				holder.image = null;
			}

		}

		/**
		 * Clears each cached view's image and tag. onStop calls it, and onRestart's
		 * notifyDataSetChanged makes the gallery bind again.
		 */
		public void destroyViews() {
			for (View view : galleryViewList) {

				if (view != null) {
					if (view.getTag() != null) {
						ViewHolder holder = (ViewHolder) view.getTag();
						cleanViewHolder(holder);
						view.setTag(null);

					}

				}

			}

		}

	}

	/**
	 * Captures a screen image on a worker thread for the channel id given as the argument, saves
	 * it at imagePath and watermarks it. Success plays sound 1 and opens ShowImageDetail with the
	 * group, channel, program and the image sign when there is one; failure plays sound 2. Both
	 * outcomes turn shaking back on.
	 */
	private class ScreenGetTask extends AsyncTask<Integer, Void, Void> {
		String errMessage = null;
		ScreenGetDemo screenget = null;
		String imagePath;

		Dialog dialog;

		public ScreenGetTask(String imagePath) {
			this.imagePath = imagePath;

		}

		@Override
		protected void onPostExecute(Void result) {
			DialogUtils.dismissProgressDialog(dialog);
			// errMessage stays null unless an unknown-host or IO error was caught.
			if (errMessage == null) {
				((BuloApplication) getApplication()).playSound(1);
				setShake(true);
				Intent intent = new Intent(BuluoActivity.this,
						ShowImageDetail.class);
				intent.putExtra(Util.BULUOID, buluoId);
				intent.putExtra(Util.IMAGELOCAL, imagePath);
				intent.putExtra(Util.SCREEN_CHANNELID, screenServerID);
				intent.putExtra(Util.SHOW_POST_MESSAGE, true);
				intent.putExtra(Util.PROGRAMNAME, programname);
				if (screenget.getScreenImageSign() != null) {
					intent.putExtra(Util.IMAGESIGN,
							screenget.getScreenImageSign());
				}

				Toast.makeText(
						BuluoActivity.this,
						getResources().getText(R.string.screen_get_OK),
						Toast.LENGTH_SHORT).show();

				startActivity(intent);
			} else {
				setShake(true);
				Toast.makeText(
						BuluoActivity.this,
						getResources().getText(R.string.screen_get_Error),
						Toast.LENGTH_SHORT).show();
				((BuloApplication) getApplication()).playSound(2);
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(BuluoActivity.this,
					R.string.screen_getting);

		}

		@Override
		protected Void doInBackground(Integer... params) {

			try {

				screenget = new ScreenGetDemo(params[0], imagePath);
				screenget.addWater(getResources());

			} catch (UnknownHostException e) {

				if (DEBUG) {
					Log.d(TAG, "Add UnknownHostException");
				}
				errMessage = "UnknownHostException";
			} catch (IOException e) {
				if (DEBUG) {
					Log.d(TAG, "Add IOException");
				}
				errMessage = "IOException";
			}

			return null;
		}
	}

	/**
	 * Loads the group's posters with the fixed arguments 1 and 6. An error shows a toast and
	 * leaves the header as it is; a null result is ignored.
	 */
	private class GetActivitysByGroupTask extends
			AsyncTask<Integer, Void, List<ActivityObject>> {
		BuloError error;
		int groupid;

		GetActivitysByGroupTask(int gid) {
			this.groupid = gid;
		}

		@Override
		protected List<ActivityObject> doInBackground(Integer... params) {
			List<ActivityObject> activityObjects = null;
			try {
				activityObjects = getBuloAPI().getActivitysByGroupId(groupid, 1, 6);
			} catch (BuloException e) {
				error = e.getError();
			}

			return activityObjects;
		}

		@Override
		public void onPostExecute(List<ActivityObject> activitys) {
			if (error != null) {
				DialogUtils.toastBuloError(BuluoActivity.this, error);
				return;
			}

			if (activitys != null) {
				updateActivitysUI(activitys);

			}

		}
	}

	private View buluoFakeLive_nav;

	private View buluoPostMessage_nav;
	private View buluoYuYue_nav;
	private View buluoWatcher_nav;
	private View buluoVideo_nav;
	private View buluoInfo_nav;

	/**
	 * Snapshot of the group, the notice list with its page, and the posters; its mBuluo is what
	 * the poster and nav handlers read.
	 */
	private class ResultHolder {
		Buluo mBuluo;
		List<Notice> mNoticeList;
		int mNoticeListPage;

		List<ActivityObject> mActivitysList;
	}

	/**
	 * Loads group info: with no argument it uses the one-argument API call, and with one argument
	 * it passes that on, such as 100 from the schedule button. Success feeds updateBuluoUI, and a
	 * pending schedule request is served afterwards either way.
	 */
	private class GetGroupInfoTask extends AsyncTask<Integer, Void, Buluo> {
		BuloError error;
		int groupid;

		GetGroupInfoTask(int gid) {
			this.groupid = gid;
		}

		@Override
		protected Buluo doInBackground(Integer... params) {
			Buluo buluo = null;
			try {
				if (params.length == 0) {
					buluo = getBuloAPI().getGroupInfo(groupid);
				} else {
					buluo = getBuloAPI().getGroupInfo(groupid, params[0]);
				}
			} catch (BuloException e) {
				error = e.getError();
			}
			return buluo;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		public void onPostExecute(Buluo buluo) {
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				updateBuluoUI(buluo);

			}
			// Runs even after an error, in which case the schedule is built from the group info
			// already held.
			if (wantgetForcast) {

				new showForcastTask().execute();
				wantgetForcast = false;
			}
		}
	}

	/**
	 * Set by the schedule button when no dialog exists yet; the next GetGroupInfoTask completion
	 * consumes it.
	 */
	public boolean wantgetForcast;

	private int screenServerID = -1, channelIRID = -1;

	private String screenImagePath;

	private TextView updateTime;

	/**
	 * Armed by a long enough downward drag at the top of the list and consumed on release.
	 */
	private boolean gotogetnewest;

	private String judegeChannelname;

	/**
	 * Attaches a fresh forecastAdapter to forcastView behind a progress dialog, then posts message
	 * 12 so showForcastTime builds the dialog on the UI thread.
	 */
	private class showForcastTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			forcastView.setAdapter(new forecastAdapter());

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			forecastProgressDialog = DialogUtils.showProgressDialog(BuluoActivity.this,
					"加载中...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (forecastProgressDialog != null && forecastProgressDialog.isShowing())
				forecastProgressDialog.dismiss();
			mHandler.sendEmptyMessage(12);
		}
	}

	private Dialog forecastDialog;

	/**
	 * The arguments are the group id and a flag: 1 cancels the reservation, and anything else
	 * makes one. Success stores the new state on mResultHolder.mBuluo, updates the button label,
	 * schedules or removes one alarm per forecast and shows a toast.
	 */
	private class ReserveTask extends AsyncTask<Integer, Void, Void> {
		BuloError error;
		Boolean isReserve;

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				if (params[1] == 1) {
					getBuloAPI().unReserveGroup(params[0]);
					isReserve = false;
				} else {
					getBuloAPI().reserveGroup(params[0]);
					isReserve = true;
				}
			} catch (BuloException e) {
				error = e.getError();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				String message = "";
				TextView yuyue = (TextView) findViewById(R.id.nav_playtime);
				mResultHolder.mBuluo.setIsreserved(isReserve);
				if (isReserve) {
					// Each forecast gets an alarm ten minutes before its start, keyed by channel
					// name plus start string. Example: a start at 20:30 with the time now 20:00
					// gives 1,800,000 - 600,000 = 1,200,000 ms. A start at 20:05 gives a negative
					// interval, so no alarm is set and the no-show text is used. The toast shows
					// the message of the last forecast.
					for (Forecast fcast : mResultHolder.mBuluo.getForecasts()) {
						Bundle data = new Bundle();
						data.putString("program", fcast.getProgramname());
						Calendar.getInstance().get(Calendar.YEAR);
						Date startTime = Util.StringToDate(fcast.getAllStartTime());
						// alarm goes off ten minutes before the start
						long interval = startTime.getTime()
								- System.currentTimeMillis() - 600000;
						if (interval > 0) {
							AlarmControl.addAlarmFromNow(BuluoActivity.this,
									AlarmControl.CATEGORY_ACTIVITY, fcast.getChannelname() + fcast.getAllStartTime(),
									data, interval, false);
							message = String.format(getResources().getString(
									R.string.alert_string), fcast.getProgramname());
						} else {
							message = getResources().getString(R.string.alert_noshow);
						}
					}
					yuyue.setText("取消预约");
				} else {
					for (Forecast fcast : mResultHolder.mBuluo.getForecasts()) {
						// Alarms are keyed by the activity category and the airing's channel name and
						// start, the same pair used when adding them.
						AlarmControl.removeAlarm(BuluoActivity.this,
								AlarmControl.CATEGORY_ACTIVITY, fcast.getChannelname() + fcast.getAllStartTime());
					}
					yuyue.setText("预约");
					message = "取消预约成功";
				}
				Toast.makeText(BuluoActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			return null;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return false;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Rebinds both lists after onStop released their views' images.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (noticeAdapter != null) {

			noticeAdapter.notifyDataSetChanged();
		}
		if (headAdapter != null) {
			headAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Releases view images while the screen is hidden; onRestart redraws them.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (noticeAdapter != null) {

			noticeAdapter.destroyViews();
		}
		if (headAdapter != null) {
			headAdapter.destroyViews();
		}
	}
}
