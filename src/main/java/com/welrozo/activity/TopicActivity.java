/*
 * Shows one topic's header (group, title, start time, favorite and reply counts, source label)
 * above a paged list of the notices posted in it. The user can favorite or unfavorite the topic,
 * post in it, open a notice, or shake the phone to fetch an image. onCreate takes the topic from a
 * parcelable extra or fetches it by id with GetTopicByIDTask, then loads page 1 with
 * GetActivityByTopicTask. Scrolling to the end or tapping the footer calls more(), which moves the
 * shared page counter forward and appends the results. Shakes arrive from a static
 * AccelerometerManager that runs between onResume and onPause, and each one starts ScreenGetTask
 * with the shake flag cleared until that task ends.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.adapter.NoticesAdapter;
import com.welrozo.app.BuloApplication;
import com.welrozo.bean.Notice;
import com.welrozo.bean.Topic;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.sensor.AccelerometerListener;
import com.welrozo.sensor.AccelerometerManager;
import com.welrozo.sensor.GestureEvent;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;
import com.welrozo.widget.AbsPullPushScrollListener;
import com.welrozo.widget.ScreenGetDemo;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示话题详情页面，包括话题标题、话题描述信息，并显示跟随话题的活动列表
 *
 */
public class TopicActivity extends BaseActivity implements View.OnClickListener, AccelerometerListener {

	private static final String TAG = "TopicActivity";
    
	/**
	 * Header label for the topic's source: a source string for Sina or QQ topics, hidden for
	 * inline ones.
	 */
	private TextView topicMid;

	private Button focusBtn;//话题加入按钮

	private Button commenttopic;//在话题中发言按钮

	private TextView topicBuluo;//话题所在部落按钮

	private TextView topicName;//话题名称
	private TextView topicstarttime;//话题创建时间

	private TextView focusNum;//话题加入数
	private TextView replyNum;//活动回复数

	private NoticesAdapter noticeadapter;//跟随该话题的活动适配器

	private int mTopicId;
	/**
	 * One-based index of the last page requested. refresh resets it to 1, more() raises it before
	 * requesting, and a failed load lowers it again.
	 */
	private int page = 1;
	private int buluoId;//话题所在部落ID

	private ProgressBar loadingprogress;
	private TextView moreTextView;
	private View moreView;

	private ListView noticelistview;//活动列表

	private List<Notice> noticelist = new ArrayList<Notice>();//跟随话题的活动列表

	private Topic topic;//话题实体bean

	private View topicHeadView;

	private ProgressBar headRefeshProgress;
	private View headRefeshView;
	
	/**
	 * File screen.jpg in the data directory. ScreenGetTask gets it as its image path and
	 * ShowImageDetail receives it as IMAGELOCAL.
	 */
	private String screenImagePath;//摇屏图像缓存地址

	/**
	 * Static, so onCreate builds it only for the first TopicActivity with that activity as its
	 * argument, and later instances reuse it.
	 */
	private static AccelerometerManager accelerometerManager;//界面摇一摇服务
	/**
	 * Channel for shake fetches. It comes from the intent or is forced to 31 for topic id 600, and
	 * onShake ignores shakes while it is below zero.
	 */
	private int screenServerID = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.topic);

		setShake(true);
		screenImagePath = new File(getDataPath(),"screen.jpg").getPath();
		setRefreshHandler(this);
		setBackLeftHandler(this);

		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent and added as a list header, so the topic details scroll with the
		// notices and take list position 0.
		topicHeadView = inflater.inflate(R.layout.topichead, null);
		topicMid = (TextView) topicHeadView.findViewById(R.id.topic_mid);
		focusBtn = (Button) topicHeadView.findViewById(R.id.topicfocusbtn);
		commenttopic = (Button) topicHeadView.findViewById(R.id.commenttopic);
		topicBuluo = (Button) topicHeadView.findViewById(R.id.topicbuluo);
		topicName = (TextView) topicHeadView.findViewById(R.id.topicname);
		focusNum = (TextView) topicHeadView.findViewById(R.id.topicfocusnum);
		replyNum = (TextView) topicHeadView.findViewById(R.id.topicreplynum);
		topicstarttime = (TextView) topicHeadView.findViewById(R.id.topicstarttime);

		// The footer starts with both its text and its spinner hidden. The notice task shows the
		// text only after a full page arrives.
		moreView = inflater.inflate(R.layout.moreview, null);
		loadingprogress = (ProgressBar)moreView.findViewById(R.id.listLoadingProcess);
		loadingprogress.setVisibility(View.GONE);
		moreTextView = (TextView) moreView.findViewById(R.id.moreTextView);
		moreTextView.setOnClickListener(this);
		moreTextView.setVisibility(View.GONE);
		headRefeshView = inflater.inflate(R.layout.moreview, null);
		headRefeshProgress = (ProgressBar)headRefeshView.findViewById(R.id.listLoadingProcess);
		headRefeshProgress.setVisibility(View.GONE);
		headRefeshView.findViewById(R.id.moreTextView).setVisibility(View.GONE);

		noticelistview = (ListView) findViewById(R.id.topicnoticelist);
		// Header and footer are added before setAdapter, which older ListView versions require.
		noticelistview.addFooterView(moreView);
		noticelistview.addHeaderView(topicHeadView);
		noticeadapter = new NoticesAdapter(this, noticelist,noticelistview);
		noticelistview.setAdapter(noticeadapter);
		// Only the push-more path loads data here. Reaching the end calls more(), and the
		// pull-refresh callback does nothing.
		noticelistview.setOnScrollListener(new AbsPullPushScrollListener(){
			@Override public int getCount() { 
				return noticelist.size();
			}
			@Override public void onPushMore() {
				more();
			}
			@Override public void onPullRefresh() {
			}
			@Override
			public int getOffset() {
				return 2;
			}
		});
		noticelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 位置0为话题头部视图
				if (position > 0 && position < noticelist.size() + 1) {
					// With 20 notices, positions 1 to 20 map to indexes 0 to 19, and position 21
					// (the footer) fails the bound check above.
					Notice n = noticelist.get(position - 1);
					Intent intent = new Intent(TopicActivity.this,ShowMessageActivity.class);
					intent.putExtra(Util.Notice, n);
					// Using DELETE_POST_RESULT as the request code lets onActivityResult reload
					// the list when the viewer returns RESULT_OK.
					startActivityForResult(intent, ShowMessageActivity.DELETE_POST_RESULT);
				}
			}
		});

		screenServerID = getIntent().getIntExtra(Util.SCREEN_CHANNELID, -1);
		buluoId = getIntent().getIntExtra(Util.BULUOID, 0);

		//初始化摇一摇管理器
		if(accelerometerManager == null){
			accelerometerManager = new AccelerometerManager(this);
			accelerometerManager.SetMode(AccelerometerManager.GestureMode.ShockOnce);
		}

		// A parcelable topic is used directly. Otherwise the header stays empty until
		// GetTopicByIDTask returns, and without either extra mTopicId stays -1 and no topic is
		// fetched.
		topic = getIntent().getParcelableExtra(Util.TOPIC);

		if (topic != null) {
			mTopicId = topic.getId();
			updateTopicUI();
		} else {
			mTopicId = getIntent().getIntExtra(Util.TOPICID, -1);
			if(mTopicId > 0)
				new GetTopicByIDTask(mTopicId).execute();
		}

		// Runs after mTopicId is resolved and overrides any channel from the intent.
		if(mTopicId == 600){
			screenServerID = 31;
		}
		// Starts the page-1 notice load, which may run alongside GetTopicByIDTask.
		if (noticelist.size() == 0 || Util.isNeedFresh_Topic) 
			refresh();
	}

	/**
	 * Fills the header from topic and does nothing while topic is null. It is called from onCreate
	 * and after GetTopicByIDTask succeeds.
	 */
	private void updateTopicUI(){
		if (topic != null) {
			setHeadTitle(topic.getGroupname());
			topicBuluo.setText(topic.getGroupname());
			topicBuluo.setOnClickListener(this);
			topicName.setText(topic.getTitle());
			// Drops the last three characters of the start date, so a 19-character string shows as
			// 16. The date must be at least three characters long or substring throws.
			topicstarttime.setText(topic.getStartdate().substring(0, topic.getStartdate().length() - 3));
			focusNum.setText(String.valueOf(topic.getFavoriteNum()));
			replyNum.setText(String.valueOf(topic.getPlaynum()));
			// A topic already favorited on entry shows the cancel label with its button made
			// unclickable.
			if (topic.getIsfavorite() == 1) {
				focusBtn.setText(R.string.cancelfocus);
				focusBtn.setClickable(false);
			} else {
				focusBtn.setText(R.string.focus);
			}
			focusBtn.setOnClickListener(this);
			commenttopic.setOnClickListener(this);

			// These are three separate checks. A mid value that matches none of them leaves
			// topicMid as the layout set it.
			if (topic.getMid() == Util.LOGIN_SINA) {
				topicMid
				.setText(getResources().getString(R.string.topic_mid_string_sina));
				topicMid.setVisibility(View.VISIBLE);
			}
			if (topic.getMid() == Util.LOGIN_QQ) {
				topicMid.setText(getResources().getString(R.string.topic_mid_string_qq));
				topicMid.setVisibility(View.VISIBLE);
			}
			if (topic.getMid() == Util.LOGIN_INLINE) {
				topicMid.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// The request starts before the list is cleared. This is fine because onPostExecute runs
		// later on this UI thread, so new results always land in the emptied list.
		page = 1;
		new GetActivityByTopicTask().execute(mTopicId, page);
		noticelist.clear();
		noticeadapter.notifyDataSetChanged();
		// Clears the shared flag that onCreate also checks before loading.
		Util.isNeedFresh_Topic = false;
	}

	/**
	 * 刷新
	 */
	private void refresh(Boolean showDialog) {
		// Same as refresh() but lets the caller decide whether the progress dialog appears.
		page = 1;
		new GetActivityByTopicTask(showDialog).execute(mTopicId, page);
		noticelist.clear();
		noticeadapter.notifyDataSetChanged();
		Util.isNeedFresh_Topic = false;
	}

	public void onPause() {
		super.onPause();
		// Stops shake delivery while the activity is in the background, and onResume starts it
		// again.
		accelerometerManager.stopListening();
	}

	/**
	 * 摇屏
	 */
	public void onResume() {
		super.onResume();
		// Listening resumes only when shaking is enabled and the device has an accelerometer.
		if (isShake() && accelerometerManager.isSupported())
			accelerometerManager.startListening(this);
	}

	/**
	 * 实现按钮点击事件
	 */
	public void onClick(View v) {
		// Only updateTopicUI sets the header button listeners, so topic is non-null when these
		// branches run.
		if (v.getId() == R.id.topicbuluo) {
			Intent intent = new Intent(this, BuluoActivity.class);
			intent.putExtra(Util.BULUOID, topic.getGroupid());
			startActivity(intent);

		} else if (v.getId() == R.id.topicfocusbtn) {
			if (topic.getIsfavorite() == 1) {
				new FocusTopicTask(Operation.CancelFocus).execute(topic.getId());
			} else {
				new FocusTopicTask(Operation.Focus).execute(topic.getId());
			}
			// Becomes clickable again only after FocusTopicTask succeeds.
			focusBtn.setClickable(false);

		} else if (v.getId() == R.id.commenttopic) {
			Intent intent = new Intent(this, PostMessageActivity.class);
			intent.putExtra(Util.POSTTYPE, PostMsgType.PostInTopic.getType());
			intent.putExtra(Util.TOPIC, topic);
			intent.putExtra(Util.SCREEN_CHANNELID, screenServerID);
			startActivityForResult(intent, PostMessageActivity.POSTMSG_RESULT);

		} else if (v.getId() == R.id.refreshbutton) {
			MobclickAgent.onEvent(TopicActivity.this, "Nav_Refresh");
			refresh();
		} else if (v.getId() == R.id.moreTextView) {
			more();

		} else if (v.getId() == R.id.customleft || v.getId() == R.id.backleftbutton) {
			finish();
		}
	}

	/**
	 * Swaps the footer text for its spinner while the next page loads. If the load fails,
	 * GetActivityByTopicTask decrements page so the same page is requested next time.
	 */
	private void more() {
		// The footer shows the spinner in place of the "more" text while loading.
		moreTextView.setVisibility(View.GONE);
		loadingprogress.setVisibility(View.VISIBLE);
		page += 1;
		new GetActivityByTopicTask(false).execute(mTopicId, page);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// POSTMSG_RESULT comes back from posting in the topic and DELETE_POST_RESULT from viewing
		// an activity. Both reload from page 1, but only on RESULT_OK.
		if (RESULT_OK == resultCode) {
			if (PostMessageActivity.POSTMSG_RESULT == requestCode || ShowMessageActivity.DELETE_POST_RESULT == requestCode) {
				refresh();
			} 
		}
	}

	/**
	 * Picks which API call FocusTopicTask makes and which label and favorite flag it sets
	 * afterwards.
	 */
	enum Operation {
		Focus, CancelFocus
	}

	/**
	 * 关注或取消关注该话题
	 *
	 */
	private class FocusTopicTask extends AsyncTask<Integer, Void, Void> {
		Dialog dialog;
		/**
		 * Set in doInBackground when the API throws and read in onPostExecute, where null means
		 * the call succeeded.
		 */
		BuloError error;
		Operation op;

		FocusTopicTask(Operation o) {
			op = o;
		}

		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(TopicActivity.this,
					R.string.waiting, null);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				// params[0] is the topic id.
				if (op == Operation.Focus) {
					getBuloAPI().focusTopic(params[0]);
				} else if (op == Operation.CancelFocus) {
					getBuloAPI().cancelFocusedTopic(params[0]);
				}
			} catch (BuloException e) {
				error = e.getError();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void v) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(TopicActivity.this, error);
			} else {
				DialogUtils.toastMessage(TopicActivity.this, R.string.savesuccess);
				// On success the button label and the local favorite flag flip together, so the
				// next click runs the opposite operation.
				if (op == Operation.Focus) {
					focusBtn.setText(R.string.cancelfocus);
					topic.setIsfavorite(1);
				} else if (op == Operation.CancelFocus) {
					focusBtn.setText(R.string.focus);
					topic.setIsfavorite(0);
				}
				focusBtn.setClickable(true);
			}
		}
	}
	
	/**
	 *  获取一个话题下的活动
	 */
	private class GetActivityByTopicTask extends AsyncTask<Integer, Void, List<Notice>> {

		private Dialog dialog;
		BuloError error;
		/**
		 * True by default, which shows a blocking progress dialog. more() passes false so only the
		 * footer spinner indicates loading.
		 */
		Boolean showDialog;
		public GetActivityByTopicTask() {
			this.showDialog = true;
		}

		public GetActivityByTopicTask(Boolean showDialog) {
			this.showDialog = showDialog;
		}

		@Override
		public void onPreExecute() {
			if (showDialog)
				dialog = DialogUtils.showProgressDialog(TopicActivity.this, R.string.waiting, null);
		}

		@Override
		protected List<Notice> doInBackground(Integer... params) {
			List<Notice> notices = null;
			try {
				// params[0] is the topic id and params[1] the page number, with Util.MAX_COUNT
				// notices per page.
				notices = getBuloAPI().getNoticesByTopicId(params[0], params[1], Util.MAX_COUNT);
			} catch (BuloException e) {
				error = e.getError();
			}
			return notices;
		}

		@Override
		public void onPostExecute(List<Notice> notices) {
			if (showDialog) 
				DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(TopicActivity.this,error);
				// Rolls back the increment from more(): if page 3 fails, page returns to 2 and the
				// next more() asks for page 3 again.
				page--;
				loadingprogress.setVisibility(View.GONE);
			} else {
				if(notices != null){
					noticelist.addAll(notices);
					noticeadapter.notifyDataSetChanged();
					// A page shorter than Util.MAX_COUNT means nothing is left, so the "more" text
					// stays hidden. A full page shows it so the next page can be requested.
					if (notices.size() < Util.MAX_COUNT) {
						moreTextView.setVisibility(View.GONE);
						loadingprogress.setVisibility(View.GONE);
					} else {
						moreTextView.setVisibility(View.VISIBLE);
						loadingprogress.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 根据id获取一个话题
	 */
	private class GetTopicByIDTask extends AsyncTask<Void, Topic, Topic> {
		Dialog dialog;
		BuloError error;
		private int topicId;
		public GetTopicByIDTask(int topicId) {
			this.topicId = topicId;
		}
		@Override  
		protected Topic doInBackground(Void... arg0) {  
			Topic topic = null;
			try {
				topic = getBuloAPI().getTopic(topicId);  
			} catch (BuloException e) {
				error = e.getError();
			}
			return topic;
		}

		@Override 
		protected void onPostExecute(Topic result) {
			if (error != null) { 
				// Shows the toast with the application context rather than the activity.
				DialogUtils.toastBuloError(TopicActivity.this.getApplication(), error);
			} else {
				// A null result keeps the previous topic. updateTopicUI then redraws it, or does
				// nothing if no topic is set.
				if (result != null){
					topic = result;
				}
				updateTopicUI();
			}
		}

		@Override 
		protected void onPreExecute() {}
	}

	/**
	 * 摇屏获取图片并进行显示
	 *
	 */
	private class ScreenGetTask extends AsyncTask<Integer, Void, Void>{

		Dialog dialog;
		String errMessage = null;
		String imageUrl;
		ScreenGetDemo screenGet = null;

		public ScreenGetTask(String imageUrl){
			this.imageUrl = imageUrl;
		}

		@Override
		protected void onPostExecute(Void result) {
			DialogUtils.dismissProgressDialog(dialog);
			// screenGet is non-null on this branch, because errMessage stays null only when the
			// ScreenGetDemo constructor and addWater both completed.
			if(errMessage == null) {
				((BuloApplication)getApplication()).playSound(1);
				// Shake is re-enabled on both branches, so the next shake can start a new fetch
				// only after this task finishes.
				setShake(true);
				Intent intent  = new Intent(TopicActivity.this,ShowImageDetail.class);
				intent.putExtra(Util.BULUOID, buluoId);
				intent.putExtra(Util.TOPICID, mTopicId);
				intent.putExtra(Util.IMAGELOCAL, imageUrl);
				intent.putExtra(Util.SCREEN_CHANNELID, screenServerID);
				intent.putExtra(Util.SHOW_POST_MESSAGE, true);
				// The image sign is passed on only when ScreenGetDemo produced one.
				if (screenGet.getScreenImageSign() != null)
					intent.putExtra(Util.IMAGESIGN, screenGet.getScreenImageSign());
				Toast.makeText(TopicActivity.this, R.string.screen_get_OK, Toast.LENGTH_SHORT).show();      
				startActivity(intent);
			}
			else {
				setShake(true);
				Toast.makeText(TopicActivity.this, R.string.screen_get_Error, Toast.LENGTH_SHORT).show();
				((BuloApplication)getApplication()).playSound(2);
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(TopicActivity.this, R.string.screen_getting);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				// params[0] is screenServerID, and the image path is given to ScreenGetDemo. Only
				// IOException and its subclass UnknownHostException are caught, and the subclass
				// must be caught first or the code will not compile.
				screenGet = new ScreenGetDemo(params[0],imageUrl);
				screenGet.addWater(getResources());
			} catch (UnknownHostException e) {
				if(DEBUG) Log.d(TAG, "Add UnknownHostException");
				errMessage = "UnknownHostException";
			} catch (IOException e) {
				if(DEBUG) Log.d(TAG, "Add IOException");
				errMessage = "IOException";
			}
			return null;
		}

	}

	/**
	 * Left empty because only shake gestures are used.
	 */
	public void onAccelerationChanged(float x, float y, float z) {
	}
	public void onShake(float force, int guid, GestureEvent msg) {
		// Shakes are ignored while this window lacks focus, for example while a dialog is showing.
		if(hasWindowFocus()) {
			System.out.println("isshake :: " + isShake() + "screenID :: " + screenServerID);
			if (isShake() && screenServerID >= 0) {
				// Clearing the flag before starting the task makes later shakes fail the isShake
				// check until ScreenGetTask's onPostExecute sets it again.
				setShake(false);

				MobclickAgent.onEvent(TopicActivity.this, "shake_get_screen");

				((BuloApplication)getApplication()).playSound(0);              

				new ScreenGetTask(screenImagePath).execute(screenServerID);
			}
		}
	}

}
