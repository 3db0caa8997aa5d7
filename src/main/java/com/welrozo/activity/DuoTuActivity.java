/*
 * Shows a channel's screenshots fetched from a server as a three-page strip of thumbnails above
 * one large picture, and lets the user save, share or restart the shots. getImageTask fetches a
 * list of timestamps for the page in view and stores it in saveTimestamps under that page's index;
 * its onPostExecute fills the thumbnails and, on the first fetch, starts the large picture through
 * getCenterImage and the Handler. Swiping to page 0 or 2 fetches more shots relative to the
 * boundary timestamps kept in timestamp, while the right button or a shake resets the flags and
 * fetches again from the middle page. Save and share download the large picture's URL with
 * autoSaveimageTask, and all tasks share the activity's fields, so they rely on callbacks running
 * in order on the UI thread.
 */
package com.welrozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.welrozo.R;
import com.welrozo.app.BuloApplication;
import com.welrozo.http.BuloApiUri;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.sensor.AccelerometerListener;
import com.welrozo.sensor.AccelerometerManager;
import com.welrozo.sensor.GestureEvent;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.HttpUtil;
import com.welrozo.util.ImageUtil;
import com.welrozo.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and as the shake listener registered with the
 * shared AccelerometerManager.
 */
public class DuoTuActivity extends BaseActivity implements View.OnClickListener,
		AccelerometerListener {

	private ViewPager smallPager;
	/**
	 * One inflated strip per pager page; the index is both the page position and the index into
	 * saveTimestamps.
	 */
	private List<View> mListViews = new ArrayList<View>();
	private Button saveBitmap, shareBitmap;
	ImageView smalling01,smalling02,smalling03;
	private ImageView centerBigpic,moreImgLeft,moreImgRight;
	/**
	 * fetchBefore is the direction flag passed to the list URL builder: set true on page 0, false
	 * on page 2, and left as it was on page 1.
	 */
	private boolean fetchBefore,isSharebit;
	/**
	 * Set true only after a fetch returned at least one timestamp and false after an empty or
	 * failed one; save and share refuse to run while it is false.
	 */
	private boolean cansaveorshare;
	/**
	 * Set on the first visit to page 0 or page 2 after a reset; while either is set, fetches skip
	 * the progress dialog and sounds.
	 */
	private boolean endFlag,firstFlag;
	private Handler mHandler;
	/**
	 * centerFlag lets the boundary timestamps be captured once per reset; firstcenterFlag is never
	 * cleared here, so the large picture loads automatically only for the first successful fetch.
	 */
	private boolean centerFlag,firstcenterFlag;
	public ProgressDialog dialog;
	/**
	 * saveimageUrl is the URL of the large picture last loaded and is what save, share and code
	 * decoding use; screenPath is the single file that share overwrites.
	 */
	private String saveimageUrl,screenPath;
	/**
	 * centerImageIndex and selectSmallIndex record which page and which of its three slots is
	 * highlighted, so the highlight can be redrawn after paging.
	 */
	private int selectIndex, channelId,selectPos,centerImageIndex,selectSmallIndex;
	/**
	 * Static, so the first onCreate creates it and every later instance only starts and stops
	 * listening on the same object.
	 */
	private static AccelerometerManager accelerometerManager;
	/**
	 * shotDone is false while a getImageTask runs, and restarts are skipped until it turns true,
	 * so two fetches never overlap from a restart; isfirstshot is only ever set to true, so after
	 * the first restart no highlight is applied automatically.
	 */
	private boolean shotDone,changeSelect,isfirstshot;
	/**
	 * Path suffix for the large picture; thumbnails use "/thumb" in its place.
	 */
	private String WATERMARK = "/watermark/tve";
	/**
	 * Per page timestamp lists, holding a null placeholder until that page has been fetched.
	 */
	private List<List<String>> saveTimestamps = new ArrayList<List<String>>();

	/**
	 * Image URLs are baseUrl + channelId + "/" + timestamp + suffix; for channel 5 and timestamp t
	 * the thumbnail is baseUrl + "5/t/thumb".
	 */
	private String baseUrl = "http://ss.screenshots.example:1022/";
	/**
	 * Number of shots asked for per list request; the strip has three slots, so results of one to
	 * three entries are drawn.
	 */
	private int num = 3;
	/**
	 * Index 0 holds the first and index 1 the last timestamp of the first set fetched after a
	 * reset; page 0 fetches relative to index 0 and page 2 relative to index 1.
	 */
	private String[] timestamp = new String[2];

	private final int LIST_COUNT = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreimage);
		WATERMARK = "/watermark/tve";
		saveBitmap = (Button) findViewById(R.id.savebitmap);
		shareBitmap = (Button) findViewById(R.id.sharebitmap);
		saveBitmap.setOnClickListener(this);
		shareBitmap.setOnClickListener(this);
		setBackLeftHandler(this);
		setCustomRightHandler(R.string.reshots, this);
		moreImgLeft = (ImageView) findViewById(R.id.moreimageleft);
		moreImgRight = (ImageView) findViewById(R.id.moreimageright);
		moreImgLeft.setOnClickListener(this);
		moreImgRight.setOnClickListener(this);
		// Fixed target for share downloads, overwritten by every share.
		screenPath = new File(getDataPath(), "screen.jpg").getPath();
		// Defaults to -1 when the extra is missing; the value 88 switches the save button to code
		// decoding.
		channelId = getIntent().getIntExtra(Util.SCREEN_CHANNELID, -1);
		if(channelId == 88){
			saveBitmap.setText("亿拍二维码");
		}
		
		centerBigpic = (ImageView) findViewById(R.id.centerbigpic);
		ViewGroup.LayoutParams lp = centerBigpic.getLayoutParams();

		// Leaves 10 px on each side and keeps a 4:3 shape; on a 480 px wide display the picture is
		// 460 by 345 (460 * 0.75 = 345).
		lp.width = this.getWindowManager().getDefaultDisplay().getWidth() - 20;
		lp.height = (int) ((this.getWindowManager().getDefaultDisplay()
				.getWidth() - 20) * 0.75);

		centerBigpic.setLayoutParams(lp);
		if (accelerometerManager == null) {
			accelerometerManager = new AccelerometerManager(this);
			accelerometerManager.SetMode(AccelerometerManager.GestureMode.ShockOnce);
		}
		// onResume only starts listening when this is set and the sensor is supported.
		setShake(true);
		smallPager = (ViewPager) findViewById(R.id.smallmoreimg);
		smallPager.setAdapter(new ViewPagerAdapter());
		// The null placeholders are needed because getImageTask stores results with set(selectPos,
		// ...), which would throw IndexOutOfBoundsException on an empty list.
		for (int i = 0; i < LIST_COUNT; i++) {
			mListViews.add(creatSmallView());
			saveTimestamps.add(null);
		}
		smallPager.getAdapter().notifyDataSetChanged();
		
		smallPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			public void onPageScrollStateChanged(int state) {
				// Highlights are dropped while a swipe settles; onPageSelected redraws the
				// remembered one when changeSelect is set.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					smalling01.setBackgroundDrawable(null);
					smalling02.setBackgroundDrawable(null);
					smalling03.setBackgroundDrawable(null);
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			public void onPageSelected(int position) {

				selectPos = position;
				// Page 0 asks for shots before timestamp[0] and hides the left arrow, since there
				// is no page further left.
				if (selectPos == 0) {
					fetchBefore = true;
					if(!firstFlag){
						firstFlag = true;
					}
					new getImageTask().execute(timestamp[0]);
					moreImgLeft.setVisibility(View.INVISIBLE);
				} else if (selectPos == 2) {
					fetchBefore = false;
					if(!endFlag){
						endFlag = true;
					}
					new getImageTask().execute(timestamp[1]);
					moreImgRight.setVisibility(View.INVISIBLE);
				} else {
					moreImgLeft.setVisibility(View.VISIBLE);
					moreImgRight.setVisibility(View.VISIBLE);
				}
				// Points the shared thumbnail fields at the new page's views, so Handler message 2
				// and thumbnail clicks act on the visible strip.
				smalling01 = (ImageView) mListViews.get(selectPos).findViewById(
						R.id.smallimg01);
				smalling02 = (ImageView) mListViews.get(selectPos).findViewById(
						R.id.smallimg02);
				smalling03 = (ImageView) mListViews.get(selectPos).findViewById(
						R.id.smallimg03);
				// The highlight is redrawn on the page that owns it (centerImageIndex), which may
				// differ from the page just selected.
				if(changeSelect){
					setNullBack();
					switch(selectSmallIndex){
					case 0:
						mListViews.get(centerImageIndex).findViewById(
								R.id.smallimg01).setBackgroundDrawable(
										getResources().getDrawable(
												R.drawable.moretopitemselect));
						break;
					case 1:
						mListViews.get(centerImageIndex).findViewById(
								R.id.smallimg02).setBackgroundDrawable(
										getResources().getDrawable(
												R.drawable.moretopitemselect));
						break;
					case 2:
						mListViews.get(centerImageIndex).findViewById(
								R.id.smallimg03).setBackgroundDrawable(
										getResources().getDrawable(
												R.drawable.moretopitemselect));
						break;
					}
				}
			}
			
		});

		// Starts on the middle page, so both the earlier and the later page can be reached by
		// swiping.
		smallPager.setCurrentItem(1);
		// the shots are filed under the page in view, so they are asked for once it is selected
		new getImageTask().execute();
		
		// Created on the UI thread in onCreate, so its messages run there: 0 loads slot 0, 1 loads
		// slot selectIndex, 2 resets the visible strip and the large picture to placeholders.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==0){
					loadImage(0, centerBigpic);
				}else if(msg.what == 1){
					loadImage(selectIndex, centerBigpic);
				}else if(msg.what==2){
					smalling01.setImageDrawable(getResources().getDrawable(
							R.drawable.defaulttopimage));
					smalling02.setImageDrawable(getResources().getDrawable(
							R.drawable.defaulttopimage));
					smalling03.setImageDrawable(getResources().getDrawable(
							R.drawable.defaulttopimage));
					smalling01.setBackgroundDrawable(null);
					smalling02.setBackgroundDrawable(null);
					smalling03.setBackgroundDrawable(null);
					centerBigpic.setImageDrawable(getResources().getDrawable(R.drawable.defaultmoreimage));
				}
			}
		};
		
		
		
	}

	/**
	 * Removes the selection background from all three slots on every page.
	 */
	private void setNullBack(){
		for(int i = 0;i < mListViews.size();i++){
			mListViews.get(i).findViewById(
					R.id.smallimg01).setBackgroundDrawable(null);
			mListViews.get(i).findViewById(
					R.id.smallimg02).setBackgroundDrawable(null);
			mListViews.get(i).findViewById(
					R.id.smallimg03).setBackgroundDrawable(null);
		}
	}
	
	/**
	 * Puts the placeholder image back into every slot on every page.
	 */
	private void setNullDrawable(){
		for(int i = 0;i < mListViews.size();i++){
			((ImageView)mListViews.get(i).findViewById(
					R.id.smallimg01)).setImageDrawable(getResources().getDrawable(
							R.drawable.defaulttopimage));
			((ImageView)mListViews.get(i).findViewById(
					R.id.smallimg02)).setImageDrawable(getResources().getDrawable(
							R.drawable.defaulttopimage));
			((ImageView)mListViews.get(i).findViewById(
					R.id.smallimg03)).setImageDrawable(getResources().getDrawable(
							R.drawable.defaulttopimage));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// accelerometerManager is never null here, because onCreate always runs before onResume.
		if (isShake() && accelerometerManager.isSupported()) {
			accelerometerManager.startListening(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (accelerometerManager != null) {
			accelerometerManager.stopListening();
		}
	}

	public View creatSmallView() {

		return getLayoutInflater().inflate(R.layout.moreimagetop, null);

	}

	/**
	 * Serves the three fixed views; destroyItem only detaches a view and keeps it in mListViews,
	 * so a page that comes back keeps its loaded thumbnails.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		public int getCount() {
			return mListViews.size();
		}

		public Object instantiateItem(View collection, int position) {

			((ViewPager) collection).addView(mListViews.get(position), 0);

			return mListViews.get(position);
		}

		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView(mListViews.get(position));
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void finishUpdate(View container) {
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}

	}

	
	/**
	 * The current page must already have a timestamp list holding index; the large picture is told
	 * apart from the thumbnails by comparing view ids.
	 */
	public void loadImage(int index, ImageView img) {
		ThumbnailManager tm = getThumbnailManager();

		if (img.getId() == findViewById(R.id.centerbigpic).getId()) {
			tm.loadImage(new ThumbnailManager.Request(Uri.parse(baseUrl
					+ channelId
					+ "/"
					+ saveTimestamps.get(selectPos).get(index)
					+ WATERMARK),img));
			// Only the large picture's URL is remembered, so save and share always act on what is
			// shown in the center.
			saveimageUrl = baseUrl
					+ channelId
					+ "/"
					+ saveTimestamps.get(selectPos).get(index)
					+ WATERMARK;
		} else {
			tm.loadImage(new ThumbnailManager.Request(Uri.parse(baseUrl
					+ channelId
					+ "/"
					+ saveTimestamps.get(selectPos).get(index) + "/thumb"), img));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreimageleft:
			
			// The left arrow moves one page toward 0; on page 0 there is no case, so nothing
			// happens.
			switch (selectPos) {
			case 1:
				smallPager.setCurrentItem(0);
				break;

			case 2:
				smallPager.setCurrentItem(1);
				break;

			}
			break;
		case R.id.moreimageright:

			// The right arrow moves one page toward 2; on page 2 nothing happens.
			switch (selectPos) {
			case 0:
				smallPager.setCurrentItem(1);
				break;
			case 1:
				smallPager.setCurrentItem(2);
				break;
			}
			break;
		case R.id.savebitmap:
			// For channel 88 the large picture's URL goes to a decoding service instead of being
			// saved; a reply with ret "true" opens its msg value as a URI with ACTION_VIEW.
			if (channelId == 88) {
				// The picture is decoded off the UI thread; the answer is acted on back on it.
				new AsyncTask<String, Void, JSONObject>() {
					@Override
					protected JSONObject doInBackground(String... params) {
						try {
							URL url = new URL("http://search02.expai.com/yipai/barcodeDecode.sv?picUrl="
									+ params[0] + "&format=json");
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.setRequestMethod("GET");
							conn.setConnectTimeout(5 * 1000);
							InputStream inStream = conn.getInputStream();
							byte[] data = readFromInput(inStream);
							// The reply body is decoded as GBK before JSON parsing.
							String json = new String(data, "gbk");
							return new JSONObject(json);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(JSONObject msg) {
						// Any network or parse failure ends as null in doInBackground and is
						// dropped here without a message.
						if (msg == null) {
							return;
						}
						try {
							if(msg.get("ret").toString().equals("true")){
								Uri uri = Uri.parse(msg.get("msg").toString());
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							}else{
								DialogUtils.toastMessageCenter(DuoTuActivity.this, "二维码格式错误");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.execute(saveimageUrl);

			} else {
				if (cansaveorshare) {
					try {
						// Date.getMonth is zero based, hence +1; program "News" at 14:07:09 on 5
						// March gives "News-3-5-14-7-9.jpg".
						Date d = new Date();
						String saveFileName = getIntent().getStringExtra(
								Util.PROGRAMNAME)
								+ "-"
								+ (d.getMonth()+1)
								+ "-"
								+ d.getDate()
								+ "-"
								+ d.getHours()
								+ "-"
								+ d.getMinutes()
								+ "-"
								+ d.getSeconds() + ".jpg";
								
						// The toast below appears as soon as the download starts, not when the
						// file is written; a rejected name throws and is only printed, with no
						// toast.
						new autoSaveimageTask().execute(saveimageUrl,
								resolveInDataPath(saveFileName).getPath());
						DialogUtils.toastMessageCenter(DuoTuActivity.this,
								"亲,该图已成功保存到: " + getDataPath() + saveFileName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					DialogUtils.toastMessageCenter(DuoTuActivity.this,
							"亲,没有可保存的截图");
				}

			}

			break;
		case R.id.sharebitmap:
			// isSharebit makes autoSaveimageTask open PostMessageActivity and finish this screen
			// once the file is written.
			if(cansaveorshare){
				isSharebit = true;
				new autoSaveimageTask().execute(saveimageUrl, screenPath);
			}else{
				DialogUtils.toastMessageCenter(DuoTuActivity.this, "亲,没有可分享的截图");
			}
			break;
		case R.id.backleftbutton:
			finish();
			break;
		// Restart: clears highlights and flags, returns to the middle page, and fetches again only
		// if no fetch is running.
		case R.id.customright:
			setNullBack();
			changeSelect = false;
			smallPager.setCurrentItem(1);
			firstFlag = false;
			endFlag = false;
			centerFlag = false;
			isfirstshot = true;
			if(shotDone){
				new getImageTask().execute();
			}
			break;

		}
	}

	/**
	 * Fetches timestamp lists and then fills the visible strip; it also listens for thumbnail
	 * clicks.
	 */
	private class getImageTask extends AsyncTask<String, Void, List<String>>
			implements View.OnClickListener {

		@Override
		protected List<String> doInBackground(String... params) {
			List<String> timestamps = new ArrayList<String>();
			String listUrl;
			// With no argument the URL builder gets a null anchor; otherwise the anchor is the
			// boundary timestamp passed in.
			if (params.length == 0) {
				listUrl = BuloApiUri.createPicListFromScreenShotUrl(channelId,
						num, null, fetchBefore);
			} else {
				listUrl = BuloApiUri.createPicListFromScreenShotUrl(channelId,
						num, params[0], fetchBefore);
			}
			try {

				JSONArray array = getBuloAPI().getDuotuJsonArray(listUrl);
				if (array.length() != 0) {
					for (int i = 0; i < array.length(); i++) {
						timestamps.add(array.get(i).toString());
					}

					// selectPos is read on the worker thread at this moment, so a swipe during the
					// fetch files the list under the newer page.
					saveTimestamps.set(selectPos, timestamps);
	
					return timestamps;
				} else {
					Toast.makeText(DuoTuActivity.this, "小弟无能，没能截到图", Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null for an empty list or any failure, which onPostExecute shows as the no-shots
			// state.
			return null;
		}

		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			if (result != null && result.size() != 0) {
				smalling01 = (ImageView) mListViews.get(selectPos).findViewById(
						R.id.smallimg01);
				smalling02 = (ImageView) mListViews.get(selectPos).findViewById(
						R.id.smallimg02);
				smalling03 = (ImageView) mListViews.get(selectPos).findViewById(
						R.id.smallimg03);
				smalling01.setImageDrawable(getResources().getDrawable(
						R.drawable.defaulttopimage));
				smalling02.setImageDrawable(getResources().getDrawable(
						R.drawable.defaulttopimage));
				smalling03.setImageDrawable(getResources().getDrawable(
						R.drawable.defaulttopimage));
				cansaveorshare = true;
				// Draws as many slots as there are timestamps; a list longer than three matches no
				// case, so no slot is drawn even though saving stays enabled.
				switch (saveTimestamps.get(selectPos).size()) {
				// With one shot both boundaries are the same timestamp, and getCenterImage without
				// an argument posts message 0, loading slot 0.
				case 1:
					if(!firstcenterFlag){
						new getCenterImage().execute();
					}
					firstcenterFlag = true;
					if(!centerFlag){
						timestamp[0] = saveTimestamps.get(selectPos).get(0);
						timestamp[1] = saveTimestamps.get(selectPos).get(0);
						centerFlag = true;
						// Only before any restart is the slot shown in the center highlighted,
						// with centerImageIndex 1 for the middle page.
						if(!isfirstshot){
						smalling01.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.moretopitemselect));
						centerImageIndex = 1;
						selectSmallIndex = 0;
						changeSelect = true;
						}else{
							smalling01.setBackgroundDrawable(null);
						}
					}
					loadImage(0, smalling01);
					smalling01.setOnClickListener(this);
					break;
				// With two shots the center loads slot 1; for a list [a, b], timestamp becomes {a,
				// b}.
				case 2:
					if (!firstcenterFlag) {
						new getCenterImage().execute(1);
					}
					firstcenterFlag = true;
					if (!centerFlag) {
						timestamp[0] = saveTimestamps.get(selectPos).get(0);
						timestamp[1] = saveTimestamps.get(selectPos).get(1);
						centerFlag = true;
						if (!isfirstshot) {
							smalling02.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.moretopitemselect));
							centerImageIndex = 1;
							selectSmallIndex = 1;
							changeSelect = true;
						} else {
							smalling01.setBackgroundDrawable(null);
							smalling02.setBackgroundDrawable(null);
						}
					}
					loadImage(0, smalling01);
					loadImage(1, smalling02);
					smalling01.setOnClickListener(this);
					smalling02.setOnClickListener(this);
					break;
				// With three shots [a, b, c], timestamp becomes {a, c}, the center loads c and the
				// third slot is highlighted.
				case 3:
					if (!firstcenterFlag) {
					new getCenterImage().execute(2);
					}
					firstcenterFlag = true;
					if(!centerFlag){
						timestamp[0] = saveTimestamps.get(selectPos).get(0);
						timestamp[1] = saveTimestamps.get(selectPos).get(2);
						centerFlag = true;
						if (!isfirstshot) {
							smalling03.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.moretopitemselect));
							centerImageIndex = 1;
							selectSmallIndex = 2;
							changeSelect = true;
						} else {
							smalling01.setBackgroundDrawable(null);
							smalling02.setBackgroundDrawable(null);
							smalling03.setBackgroundDrawable(null);
						}
					}
					loadImage(0, smalling01);
					loadImage(1, smalling02);
					loadImage(2, smalling03);
					smalling01.setOnClickListener(this);
					smalling02.setOnClickListener(this);
					smalling03.setOnClickListener(this);
					break;
				}
				// The finishing sound plays only for middle-page fetches, matching the dialog
				// shown in onPreExecute.
				if (!(firstFlag|endFlag)) {
					((BuloApplication) getApplication()).playSound(1);
				}
			} else {
				cansaveorshare = false;
				DialogUtils.toastMessageCenter(DuoTuActivity.this, "坑爹啊,没有图!");
				((BuloApplication) getApplication()).playSound(2);
				// Message 2 resets the visible strip and the large picture to placeholders.
				mHandler.sendEmptyMessage(2);
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Lets the restart button and shakes start a new fetch.
			shotDone = true;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog and start sound appear only while neither edge page has been
			// visited since the reset.
			if (!(firstFlag|endFlag)) {
				dialog = DialogUtils.showProgressDialog(DuoTuActivity.this,
						R.string.screen_getting);
				((BuloApplication) getApplication()).playSound(0);
			}
			shotDone = false;
		}

		/**
		 * A tap highlights that slot, shows a placeholder while the large picture loads, and
		 * remembers page and slot so paging can redraw the highlight.
		 */
		public void onClick(View v) {
		
			switch (v.getId()) {
			case R.id.smallimg01:
				smalling01.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.moretopitemselect));
				smalling02.setBackgroundDrawable(null);
				smalling03.setBackgroundDrawable(null);
				centerBigpic.setImageDrawable(getResources().getDrawable(
						R.drawable.defaultmoreimage));
				loadImage(0, centerBigpic);
				centerImageIndex = selectPos;
				selectSmallIndex = 0;
				changeSelect = true;
				break;
			case R.id.smallimg02:
				smalling01.setBackgroundDrawable(null);
				smalling02.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.moretopitemselect));
				smalling03.setBackgroundDrawable(null);
				centerBigpic.setImageDrawable(getResources().getDrawable(
						R.drawable.defaultmoreimage));
				loadImage(1, centerBigpic);
				centerImageIndex = selectPos;
				selectSmallIndex = 1;
				changeSelect = true;
				break;
			case R.id.smallimg03:
				smalling01.setBackgroundDrawable(null);
				smalling02.setBackgroundDrawable(null);
				smalling03.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.moretopitemselect));
				centerBigpic.setImageDrawable(getResources().getDrawable(
						R.drawable.defaultmoreimage));
				loadImage(2, centerBigpic);
				centerImageIndex = selectPos;
				selectSmallIndex = 2;
				changeSelect = true;
				break;
			}
		}

	}

	/**
	 * Does no loading itself; it only posts a message, and the Handler loads the large picture on
	 * the UI thread.
	 */
	private class getCenterImage extends AsyncTask<Integer, Void, Void>{

		@Override
		protected Void doInBackground(Integer... params) {
			if(params.length == 0){
				mHandler.sendEmptyMessage(0);
			}else{
				mHandler.sendEmptyMessage(1);
				// selectIndex is assigned after message 1 is posted, so the Handler reads whatever
				// value the field holds when the message runs.
				selectIndex = params[0];
			}
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtils.toastMessageCenter(DuoTuActivity.this, "正在加载...");
		}
		
		
	}
	/**
	 * params[0] is the image URL and params[1] the file path to write; its dialog is separate from
	 * the activity's dialog field.
	 */
	private class autoSaveimageTask extends AsyncTask<String, Void, Void> {
		Dialog dialog;
		Bitmap data;
		
		@Override
		protected Void doInBackground(String... params) {

			try {
				// On any failure the exception is printed and no file is written, yet
				// onPostExecute runs as usual.
				InputStream in = load(Uri.parse(params[0]));
				data = ImageUtil.decodeStream(in);
				in.close();
				
				if(data != null){
					saveMyBitmap(data, params[1]);
					// Recycled right after writing, so the isRecycled check in onPostExecute skips
					// it; that recycle only acts if saving threw first.
					data.recycle();
				}
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(isSharebit){
				Intent intent = new Intent(DuoTuActivity.this,
						PostMessageActivity.class);
				intent.putExtra(Util.POSTTYPE, PostMsgType.PostPic.getType());
				intent.putExtra(Util.IMAGELOCAL, screenPath);
				intent.putExtra("imageurl", saveimageUrl);
				// The id is forwarded only when present, since -1 is the default for a missing
				// extra.
				int buluoId = getIntent().getIntExtra(Util.BULUOID, -1);
				if (buluoId >= 0) {
					intent.putExtra(Util.BULUOID, buluoId);
				}
				startActivity(intent);
				DuoTuActivity.this.finish();
			}
			if(data != null && !data.isRecycled()){
				data.recycle();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogUtils.showProgressDialog(DuoTuActivity.this,
					"加载中...");
		}

	}

	/**
	 * Canonicalises the name inside the data directory and rejects any result outside it; with
	 * data path /d/app, "../x.jpg" resolves to /d/x.jpg, which lacks the prefix "/d/app/", so an
	 * IOException is thrown.
	 */
	private File resolveInDataPath(String name) throws IOException {
		File base = new File(getDataPath(), ".").getCanonicalFile();
		File target = new File(getDataPath(), name).getCanonicalFile();
		// Adding the separator keeps a sibling such as /d/app2 from passing the prefix test for
		// /d/app.
		String prefix = base.getPath().endsWith(File.separator) ? base.getPath()
				: base.getPath() + File.separator;
		if (!target.getPath().startsWith(prefix)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}

	/**
	 * Writes JPEG at quality 100; an existing file is truncated by FileOutputStream, since
	 * createNewFile simply returns false when the file exists.
	 */
	public void saveMyBitmap(Bitmap bitmap,String path) throws IOException {  
        File f = new File(path);
        f.createNewFile(); 
        FileOutputStream fOut = null;  
        fOut = new FileOutputStream(f);  
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);  
        fOut.flush();  
        fOut.close();
    } 

	// Stamps the logo onto the saved screenshot and writes it back in place
	public void addWater(Resources res) throws IOException {
		Bitmap src = ImageUtil.decodeFile(screenPath);
		Bitmap water = BitmapFactory.decodeResource(res, R.drawable.water_logo);
		Bitmap dest = ImageUtil.createWaterBitmap(src, water);
		if (dest != null) {
			saveMyBitmap(dest, screenPath);
		}
		src.recycle();
		water.recycle();
		dest.recycle();
	}

	/**
	 * Reads in 1024-byte chunks until end of stream and closes the stream; the whole body is kept
	 * in memory.
	 */
	public static byte[] readFromInput(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * One client serves every download made through load.
	 */
	private HttpClient mHttpClient = HttpUtil.createHttpClient();

	/**
	 * Asks for gzip and returns the stream from HttpUtil.getUngzippedContent; the caller must
	 * close it.
	 */
	public InputStream load(Uri uri) throws IOException {
		HttpGet httpGet = new HttpGet(uri.toString());
		httpGet.addHeader("Accept-Encoding", "gzip");
		HttpResponse response = mHttpClient.execute(httpGet);
		HttpEntity entity = response.getEntity();
		Header[] headers = response.getHeaders("sign");
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
			}
		}
		return HttpUtil.getUngzippedContent(entity);
	}

	/**
	 * Sends the file at screenPath as an image message: option 0 uses the timeline scene, option 1
	 * the session scene; the screen finishes whatever sendReq returns.
	 */
	private void showWXFenxiang() {

		final String[] items = { "分享到朋友圈","分享给好友" };
		new AlertDialog.Builder(this).setTitle(R.string.fenxiang)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						Log.d("wxshare", "saveimageUrl: " + saveimageUrl);
						WXImageObject imgObj = new WXImageObject();
						imgObj.setImagePath(screenPath);

						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;

						Bitmap bmp = BitmapFactory.decodeFile(screenPath);
						Bitmap.createScaledBitmap(bmp, 150, 150, true);
						bmp.recycle();
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = Util.buildTransaction("img");
						req.message = msg;
						// Overwrites selectPos with the option index.
						selectPos = which;
						switch (which) {
						case 0:
							
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							
							break;

						case 1:
							
							req.scene = SendMessageToWX.Req.WXSceneSession;
							
							break;
						}
						boolean result = BuloApplication.wxapi.sendReq(req);
						Log.d("wxshare", "send wx message result: " + result);
						
						finish();
					}
				}).show();
	}

	/**
	 * Option 1 opens PostMessageActivity with the local file and its URL, option 0 opens the share
	 * chooser above; both overwrite selectPos.
	 */
	private void showPostMessage() {
		final String[] items = { "微信分享" ,"本站分享"};
		new AlertDialog.Builder(this)
				.setTitle(R.string.fenxiang)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which 表示选中的
						selectPos = which;
						switch (which) {
						case 1:
							Intent intent = new Intent(DuoTuActivity.this,
									PostMessageActivity.class);
							intent.putExtra(Util.POSTTYPE, PostMsgType.PostPic.getType());
							intent.putExtra(Util.IMAGELOCAL, screenPath);
							intent.putExtra("imageurl", saveimageUrl);
							int buluoId = getIntent().getIntExtra(Util.BULUOID, -1);
							if (buluoId >= 0) {
								intent.putExtra(Util.BULUOID, buluoId);
							}
							startActivity(intent);
							finish();
							break;
						case 0:
							showWXFenxiang();
							break;
						}
					}
				}).show();
	}
	
	/**
	 * Dismisses the latest fetch's progress dialog so it does not outlive the window.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void onAccelerationChanged(float x, float y, float z) {
		
	}

	/**
	 * Same reset as the restart button, plus clearing the current page's timestamp list before
	 * fetching again.
	 */
	public void onShake(float force, int guid, GestureEvent msg) {
		setNullBack();
		changeSelect = false;
		smallPager.setCurrentItem(1);
		firstFlag = false;
		endFlag = false;
		centerFlag = false;
		isfirstshot = true;
		if((saveTimestamps != null)&&(saveTimestamps.get(selectPos) != null)){
			saveTimestamps.get(selectPos).clear();
		}
		smalling03.setBackgroundDrawable(null);
		if(shotDone){
			new getImageTask().execute();
		}
	}

}
