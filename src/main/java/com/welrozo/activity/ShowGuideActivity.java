/*
 * Shows a two-page first-run guide: an image, then a page whose button opens the main index
 * screen. Pages are plain views held in mListViews and served by the inner pager adapter. The
 * button stores the user's share-to-weibo choice in shared preferences. It forwards the
 * third-party logon type, and a follow-us flag when the share option was visible. Back asks for
 * confirmation and then finishes this screen and every tracked activity.
 */
package com.welrozo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobclick.android.MobclickAgent;
import com.welrozo.R;
import com.welrozo.app.BuloApplication;
import com.welrozo.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ShowGuideActivity extends Activity {
	private ViewPager myViewPager;
	private List<View> mListViews;
	private Handler handler;
	private CheckBox shareCheckBox;
	/**
	 * 初始化导航页面
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);

		// On message 0 opens LogonActivity and finishes the guide; other messages only get default
		// handling.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Intent intent = new Intent();
					intent.setClass(ShowGuideActivity.this, LogonActivity.class);
					startActivity(intent);
					ShowGuideActivity.this.finish();
				}
				super.handleMessage(msg);
			}
		};

		myViewPager = (ViewPager) findViewById(R.id.guideViewPager);
		adapter = new AdapterForViewPager();
		myViewPager.setAdapter(adapter);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {

			}

		});
		mListViews = new ArrayList<View>();
		ImageView bg1 = new ImageView(this);
		bg1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.guide01));
		
		LayoutInflater inflater = getLayoutInflater();
		View goMainView = inflater.inflate(R.layout.gomain, null);
		LinearLayout shareLayout=(LinearLayout)goMainView.findViewById(R.id.shareweibo);
		// A non-zero third-party logon type reveals the share option; the same value is forwarded
		// to IndexActivity.
		int type=getIntent().getIntExtra(Util.OPT_LOGON_THIRD, 0);
		if(type!=0)
		{
			shareLayout.setVisibility(View.VISIBLE);
		}
		
		shareCheckBox= (CheckBox)shareLayout.findViewById(R.id.isshareweibo);
		// Checked by default, so the preference is stored as true unless the user unticks it.
		shareCheckBox.setChecked(true);
		

		View mainButton = goMainView
				.findViewById(R.id.gomainbtn);
		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes isshareweibo into the tvbuluo preferences on every press; commit writes
				// synchronously before the next screen starts.
				SharedPreferences settings = getSharedPreferences("tvbuluo", MODE_PRIVATE);
				if(shareCheckBox.isChecked()){
					settings.edit().putBoolean("isshareweibo", true).commit();
				}
				else{
					settings.edit().putBoolean("isshareweibo", false).commit();
				}
				Intent intent = new Intent();
				intent.setClass(ShowGuideActivity.this, IndexActivity.class);
				// isShown is true only if the checkbox and all its ancestors are visible, so
				// showfollowus is sent only when the share layout was revealed above.
				if(shareCheckBox !=null && shareCheckBox.isShown()){
					intent.putExtra("showfollowus", true);
				}
				
				intent.putExtra(Util.OPT_LOGON_THIRD, type);
				startActivity(intent);
				ShowGuideActivity.this.finish();
			}
		});
		// Page order is the image first, then the button page; index 0 is shown first.
		mListViews.add(bg1);
		mListViews.add(goMainView);
		myViewPager.setCurrentItem(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed and replaced by a quit confirmation; other keys fall through to
		// default handling.
		if (keyCode == event.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.quitmsg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// On confirm: sets the global quit flag, logs the event,
									// clears the program names and finishes this activity plus
									// each one listed in Util.listofActivity.
									Util.IS_QUIT = true;
									MobclickAgent.onEvent(
											ShowGuideActivity.this, "Quick_Exit");
									BuloApplication.deletePowerSound();
									ShowGuideActivity.this.finish();
									Util.programnames.clear();
									for (int di = 0; di < Util.listofActivity
											.size(); di++) {
										Activity a = Util.listofActivity
												.get(di);
										a.finish();
									}
								}
							}).setNegativeButton(R.string.cancel, null).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Serves mListViews directly: each page's key object is the view itself, so isViewFromObject
	 * is a plain identity check.
	 */
	class AdapterForViewPager extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, and restoreState ignores whatever it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	AdapterForViewPager adapter;
}
