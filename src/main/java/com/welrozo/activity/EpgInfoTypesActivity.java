/*
 * Shows TV channels in a swipeable pager with one grid page per title in the tv_epg_fenlei string
 * array. EpgPagerViewAdapter builds each page the first time it is shown. It gives the page a
 * ChannelAdapter3 over that page's list in mChannelsList and starts a GetChannelsTask that fetches
 * the channels in the background and appends them on the UI thread. Page index LocatinoChannel (1)
 * also offers a city selector and loads channels by city code; returning from SelectCity reloads
 * that page. onDestroy cancels every started task and empties all lists and adapters.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.welrozo.R;
import com.welrozo.adapter.ChannelAdapter3;
import com.welrozo.app.BuloSettings;
import com.welrozo.bean.Channel;
import com.welrozo.bean.Location;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.TVControl;
import com.welrozo.util.Util;
import com.welrozo.widget.TitlePageIndicator;
import com.welrozo.widget.TitleProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgInfoTypesActivity extends BaseActivity {

	private static String TAG = EpgInfoTypesActivity.class.getSimpleName();
	private static boolean DEBUG = true;
	private TextView locationText = null;
	private TextView epgSelectCityText = null;
	/**
	 * Holds one list per title. Each ChannelAdapter3 wraps the same list object, so
	 * GetChannelsTask fills these lists in place on the UI thread and then only notifies the adapter.
	 */
	private List<List<Channel>> mChannelsList = new ArrayList<List<Channel>>();
	/**
	 * Each GetChannelsTask adds itself here in onPreExecute, so onDestroy can cancel every task
	 * started during the activity's life.
	 */
	private List<GetChannelsTask> mTasks = new ArrayList<GetChannelsTask>();
	/**
	 * Has one slot per page, set to null by the EpgPagerViewAdapter constructor and filled when
	 * instantiateItem first builds that page, so lifecycle loops must skip null entries.
	 */
	private List<ChannelAdapter3> mAdapters = new ArrayList<ChannelAdapter3>();
	private LocationClient mLocationClient = null;
	/**
	 * Index of the page that loads channels by city; GetChannelsTask also hard-codes 1 for its
	 * progress dialog and its no-local-channels toast.
	 */
	private int LocatinoChannel = 1;
	private String[] mEpgTitles;
	private TitlePageIndicator mEpgTitlePage;
	private EpgPagerViewAdapter viewPageAdapter;
	private ViewPager mEpgViewPager;
	private int[] channelIDs;
	private String[] channelNames;
	/**
	 * Lets doInBackground ask the UI thread to show a toast; message 0 reads toastName, which the
	 * task sets just before sending.
	 */
	private Handler mHandler;
	private TVControl tvControl;
	private String toastName;

	@Override
	protected void onDestroy() {
		// cancel(true) may interrupt a running fetch; a cancelled task skips onPostExecute, so it
		// will not touch the lists cleared below.
		for (GetChannelsTask task : mTasks) {
			task.cancel(true);
		}
		if (mChannelsList != null) {
			for (List<Channel> channels : mChannelsList) {
				if (channels != null) {
					channels.clear();
				}
			}
			mChannelsList.clear();
		}
		if (mAdapters != null) {
			for (ChannelAdapter3 channelAdapter : mAdapters) {
				if (channelAdapter != null) {
					channelAdapter.clear();
				}
			}
			mAdapters.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart");
		// Pages whose views were released in onStop are refreshed from their unchanged channel
		// lists here.
		for (ChannelAdapter3 channelAdapter : mAdapters) {
			if (channelAdapter != null) {
				channelAdapter.notifyDataSetChanged();
			}
		}
		super.onRestart();
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		for (ChannelAdapter3 channelAdapter : mAdapters) {
			if (channelAdapter != null) {
				channelAdapter.destoryViews();
			}
		}
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.listofActivity.add(this);
		setContentView(R.layout.epg_info_types);
		// initData must run first because it creates the pager adapter that initUIWidget sets on
		// the ViewPager; mHandler must exist before a position-1 task reaches its empty-result
		// check.
		initData();
		initUIWidget();
		mHandler = new Handler() {
			
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0 :{   //当前城市暂不支持本地频道
					DialogUtils.toastMessageCenter(EpgInfoTypesActivity.this, "所在城市 "+ toastName +" 暂不支持本地频道");
					break;
				}
				default:{
					break;
				}
				}
			};
		};
	}

	private void initUIWidget() {
		initNavigateBar();

		((ImageView) findViewById(R.id.program))
				.setImageResource(R.drawable.bottom_show_selected);
		((TextView) findViewById(R.id.program_text)).setTextColor(Color.RED);
		((LinearLayout) findViewById(R.id.program_state))
				.setBackgroundResource(R.drawable.bottom_selected_bg);
		mEpgViewPager = ((ViewPager) findViewById(R.id.epg_types_viewpager));
		mEpgViewPager.setAdapter(viewPageAdapter);
		mEpgTitlePage = (TitlePageIndicator) findViewById(R.id.epg_types_title);
		// The 1 passed here is the same index as LocatinoChannel.
		mEpgTitlePage.setViewPager(mEpgViewPager, 1);
	}

	private void initData() {
		// One empty list per title; these same list objects are handed to the page adapters, so
		// later loads clear and refill them rather than replacing them.
		mEpgTitles = getResources().getStringArray(R.array.tv_epg_fenlei);
		for (int i = 0; i < mEpgTitles.length; i++) {
			mChannelsList.add(new ArrayList<Channel>());

		}
		LocatinoChannel = 1;
		 viewPageAdapter = new EpgPagerViewAdapter(
				this, mEpgTitles);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back opens the exit dialog instead of finishing the activity, and returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Dialog exitDialog = getExitDialog().create();
			exitDialog.show();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Bound to one page index; a tap opens TVShowActivity with the id and name of the tapped
	 * channel, and only indexes below that page adapter's count start it.
	 */
	private class ChannelGridItemClick implements AdapterView.OnItemClickListener {

		private int position;

		public ChannelGridItemClick(int pos) {
			position = pos;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			if (index < mAdapters.get(position).getCount()) {
				Intent intent = new Intent(EpgInfoTypesActivity.this,
						TVShowActivity.class);
				intent.putExtra("channelId", mAdapters.get(position).getItem(index)
						.getChannelId());
				intent.putExtra("channelName", mAdapters.get(position).getItem(index)
						.getChannelName());
				startActivity(intent);
			}
		}

	}

	/**
	 * Loads all channels of one page. With only a position, cityCode stays -1 and cityName null,
	 * so the request uses city "-1". With a name but no code, the code is looked up first and
	 * saved in BuloSettings.
	 */
	private class GetChannelsTask extends AsyncTask<Void, Void, Void> {
		private Dialog dialog;
        private String cityName = null;
        private int cityCode = -1;
		private int position;
		private List<Channel> channels = new ArrayList<Channel>();
		BuloError error;

		public GetChannelsTask(int position){
			this.position = position;
			this.cityName = null;
			this.cityCode = -1;
		}
		public GetChannelsTask(int position, String cityName) {
			this.position = position;
            this.cityName = cityName;
            this.cityCode = -1;
		}

		
		
		public GetChannelsTask(int position, String cityName, int cityCode){
			this.position = position;
            this.cityCode = cityCode;
            this.cityName = cityName;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch, so a reload replaces the page's channels
			// rather than appending to them.
			mChannelsList.get(position).clear();
			mTasks.add(this);
			// Only the local page shows a progress dialog; elsewhere dialog stays null when passed
			// to dismissProgressDialog.
			if (position == 1) {
				dialog = DialogUtils.showProgressDialog(
						EpgInfoTypesActivity.this, R.string.waiting, null);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			int page = 1;
			int size = 15;
            String city;
			try {				
                // Name-only tasks resolve the code and record it as the located city; it becomes
                // the active LocateCode and LocateCity only while the user has not chosen a city.
                if (cityCode < 0 && cityName != null){
                	int code = getBuloAPI().getCityCode(cityName);
                	city = String.valueOf(code);
                	Log.d(TAG, "cityCode < 0: " + cityName);
                	BuloSettings.LocateCityByLocation = cityName;
                	BuloSettings.LocateCodeByLocation = code;
                	if (!BuloSettings.USER_SETTED_LOCATE) {  // user is not set, auto
						BuloSettings.LocateCode = code;
					    BuloSettings.LocateCity = cityName;
					}
                } else {
                    city = String.valueOf(cityCode);
                }
                
				// Channel type is position + 1. Pages of 15 are fetched until one comes back
				// shorter or missing; for example, 32 channels take requests returning 15, 15 and 2.
				do {
					List<Channel> subset = getBuloAPI().getChannelsByType(position + 1, city, page, Util.MAX_COUNT);
					page++;
					if (subset != null) {
						size = subset.size();
						for (Channel ch : subset) {
							insertChannel(ch);
						}
					} else {
						size = 0;
					}
				} while (size >= Util.MAX_COUNT);
				/*
				 * 当前城市暂不支持本地频道
				 */
				if(position == 1 && channels.size()==0) {
					toastName = cityName;
					mHandler.sendEmptyMessage(0);
				}
				
				

			} catch (BuloException e) {
				// A failed request ends the loop early; channels gathered before the failure are
				// still added in onPostExecute.
				error = e.getError();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			DialogUtils.dismissProgressDialog(dialog);
			// Runs on the UI thread, where the channels fetched in the background join the page's list.
			mChannelsList.get(position).addAll(channels);
			// The adapter slot was filled in instantiateItem or onActivityResult runs after the
			// page exists, so the notified adapter sees the list just filled.
			mAdapters.get(position).notifyDataSetChanged();
		}

		private void insertChannel(Channel ch) {
			channels.add(ch);
		}
	}



	/**
	 * Caches each built page in viewsPage. destroyItem only detaches a view from the pager, so
	 * revisiting a page reuses the cached view and just notifies its adapter instead of fetching
	 * again.
	 */
	private class EpgPagerViewAdapter extends PagerAdapter implements
			TitleProvider {

		private String[] titles;
		private List<View> viewsPage = new ArrayList<View>();
		private BaseActivity activity;
		
		public EpgPagerViewAdapter(BaseActivity baseActivity, String[] titles) {

			this.titles = titles;
			this.activity = baseActivity;
			// getCount reads titles, so titles must be assigned before this loop; mAdapters gets
			// one null slot per title.
			for (int i = 0; i < getCount(); i++) {
				viewsPage.add(null);
				mAdapters.add(null);
			}
		}

		@Override
		public String getTitle(int position) {

			return titles[position];
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			if (DEBUG) {
				Log.d(TAG, "destroyItem =" + position);
			}
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public void finishUpdate(View view) {
			if (DEBUG) {
				Log.d(TAG, "finishUpdate: " + view);
			}
		}

		@Override
		public int getCount() {

			return titles.length;
		}

		@Override
		public Object instantiateItem(View pager, final int position) {

			// First visit to this position: inflate the page, attach a new adapter over the shared
			// list and start loading.
			if (viewsPage.get(position) == null) {
				View v = activity.getLayoutInflater().inflate(
						R.layout.epg_page, null);
				ChannelAdapter3 adapter = new ChannelAdapter3(
						activity, mChannelsList.get(position));
				mAdapters.set(position, adapter);
				GridView grid = ((GridView) (v
						.findViewById(R.id.epg_page_channe_gridview)));
				grid.setAdapter(adapter);
				grid.setOnItemClickListener(new ChannelGridItemClick(position));
				if (position == LocatinoChannel) {
					v.findViewById(R.id.epg_page_head_text)
							.setVisibility(View.GONE);
					View layout = v
							.findViewById(R.id.epg_page_city_select_layout);
					layout.setVisibility(View.VISIBLE);
					epgSelectCityText = (TextView) v.findViewById(R.id.epg_select_city_text);
					// Must follow the epgSelectCityText assignment, since updateSelectText ignores
					// a null view.
					updateSelectTextFromSetting();
					layout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(EpgInfoTypesActivity.this, SelectCity.class);
							intent.putExtra(Util.HEAD_TITLE, epgSelectCityText.getText());
							// SELECT_CITY_RESULT is matched in onActivityResult to reload the local page.
							startActivityForResult(intent, SelectCity.SELECT_CITY_RESULT);
						}
					});
					// Loads the local page with the city name and code currently held in
					// BuloSettings.
					updateLocation(position);
				} else {
					( v.findViewById(R.id.epg_page_head_text))
							.setVisibility(View.GONE);
					new GetChannelsTask(position).execute();
				}
				viewsPage.set(position, v);
			} else {
				mAdapters.get(position).notifyDataSetChanged();
			}
			((ViewPager) pager).addView(viewsPage.get(position), 0);
			return viewsPage.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			if (DEBUG) {
				Log.d(TAG, "isViewFromObject =" + view + "; object = " + object);
			}
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			if (DEBUG) {
				Log.d(TAG, "restoreState");
			}

		}

		@Override
		public Parcelable saveState() {
			if (DEBUG) {
				Log.d(TAG, "saveState");
			}
			// Returning null means the pager keeps no saved state for its pages.
			return null;
		}

		@Override
		public void startUpdate(View view) {
			if (DEBUG) {
				Log.d(TAG, "startUpdate: " + view);
			}
		}
	}
	
	private void updateSelectText(String text) {
		if (epgSelectCityText != null && text != null) {
			epgSelectCityText.setText(text);
		}
	}

	/**
	 * Label priority: the city saved in settings when the user-select flag is set, else the city
	 * found by location, else the unknown-city string.
	 */
	private void updateSelectTextFromSetting() {
		String selectText = null;
		boolean selectFlag = getSettings().getBoolean(Util.LOCATE_COOKIE_USER_SELECT, false);
		if (selectFlag) {
			selectText = getSettings().getString(Util.LOCATE_COOKIE_NAME, null);
		}else {
			if (BuloSettings.LocateCityByLocation != null) {
				selectText = BuloSettings.LocateCityByLocation;
			}else {
				selectText = getResources().getString(R.string.unkonw_city);
			}
		}
		updateSelectText(selectText);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult requestCode: " + requestCode);
		switch (requestCode) {
		case SelectCity.SELECT_CITY_RESULT:
			updateSelectTextFromSetting();
			// Reloads the local page for any result code, using whatever city BuloSettings now
			// holds.
			new GetChannelsTask(LocatinoChannel, BuloSettings.LocateCity, BuloSettings.LocateCode).execute();
			break;

		default:
			break;
		}
	}

	/**
	 * Each array entry is a name and a code separated by a space; the first entry starting with
	 * cityName gives its second token, e.g. entry "Abc 101" with name "Ab" gives "101". An empty
	 * name or no match gives null.
	 */
	private String findCityCode(String cityName) {
		String [] cityCode = getResources().getStringArray(R.array.city_code_item);
		if (!TextUtils.isEmpty(cityName)) {
			for (int i = 0; i < cityCode.length; i++) {
				String city = cityCode[i];
				if(city.startsWith(cityName)) {
					return city.split(" ")[1];
				}
			}
		}
		return null;
	}
	
	private void updateLocation(int position) {
		new GetChannelsTask(position, BuloSettings.LocateCity, BuloSettings.LocateCode).execute();
	}


	/**
	 * Gives null when there is no "content" key; point x becomes latitude and y longitude. A
	 * missing point, radius or addr throws JSONException.
	 */
	public Location parseLocation(String res) throws JSONException {
		JSONObject jsobject = new JSONObject(res);
		Location loc = null;
		if (jsobject.has("content")) {
			loc = new Location();
			JSONObject content = jsobject.getJSONObject("content");
			loc.setLat(content.getJSONObject("point").getDouble("x"));
			loc.setLon(content.getJSONObject("point").getDouble("y"));
			loc.setRadius(content.getDouble("radius"));
			JSONObject addr = content.getJSONObject("addr");
			if (addr.has("detail")) {
				loc.setAddr(addr.getString("detail"));
			}
			if (addr.has("city")) {
				loc.setCity(addr.getString("city"));
			}
		}

		return loc;
	}

	private void updateLocationText(String loc) {
	}

	/**
	 * Parses a location response and, on success, starts a name-only task for the given page,
	 * which resolves the city code itself. A null result or parse error passes the no-location
	 * string to updateLocationText.
	 */
	public void getLocationChannel(String strData, int position) {

		Location loc;
		try {
			 loc = parseLocation(strData);
			if (loc == null) {
				updateLocationText(getResources().getString(R.string.nolocation));
				return;
			}
			updateLocationText(loc.getAddr());
			new GetChannelsTask(position, loc.getCity()).execute();

		} catch (JSONException e) {

			updateLocationText(getResources().getString(R.string.nolocation));

		}

	}
}
