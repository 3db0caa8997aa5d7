/*
 * Lets the user choose a city, either the city found by location or one picked from a province
 * list loaded in the background. GetCitysTask fetches a JSON array of provinces, and updateUI
 * fills the province list from it, remembering the index of the saved province. Tapping a province
 * rebuilds the city names and codes from the same array at the same index, then swaps the province
 * list for the city list. Tapping a city writes the choice to the settings and to the BuloSettings
 * statics, then finishes. proviceName, citysJsonArray and selectItem share one index order across
 * these steps.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.app.BuloSettings;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCity extends BaseActivity {
	private static final String TAG = "SelectCity";
	
	private ListView proviceListView;
	private ListView cityListView;
	private View userLocationLayout;
	private TextView userLocation;
	private ImageView userLocationSelectImage;
	
	private List<String> proviceName = new ArrayList<String>();
	private List<String> cityNames = new ArrayList<String>();
	private List<Integer> cityCodes = new ArrayList<Integer>();

	private ArrayAdapter<String> proviceAdapter;
	private ArrayAdapter<String> cityAdapter;
	
	private JSONArray citysJsonArray;
	
	/**
	 * Not read or written in the code shown here.
	 */
	private boolean inCitySelectFlag = false;
	
	// request code
	public static final int SELECT_CITY_RESULT = 20068;
	
	/**
	 * Index of the province last tapped, or of the saved province after loading, and it defaults
	 * to 0. It is also used to pick the province name stored when a city is chosen.
	 */
	private int selectItem = 0;
	
	// cookies
	private String cookieProvice = null;
	private String cookieCity = null;
	/**
	 * True when the user picked a city by hand last time rather than taking the located one; it
	 * decides which checkbox starts checked and whether saved names are marked.
	 */
	private boolean cookieUserSelect = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcity);
		
		// The cookies must be read first because initUIWidget sets the location checkbox from
		// cookieUserSelect, and the adapters need the list views that initUIWidget looks up.
		initCookies();
		initUIWidget();
		initDataProvider();
		
		new GetCitysTask().execute();
	}
	
	private void initCookies() {
		cookieUserSelect = getSettings().getBoolean(Util.LOCATE_COOKIE_USER_SELECT, false);
		cookieCity = getSettings().getString(Util.LOCATE_COOKIE_NAME, null);
		cookieProvice = getSettings().getString(Util.LOCATE_COOKIE_PROVICE, null);
	}
	
	private void initUIWidget() {
		userLocationLayout = findViewById(R.id.maybe_user_location_layout);
		userLocation = (TextView) findViewById(R.id.maybe_user_location);
		userLocationSelectImage = (ImageView) findViewById(R.id.select_user_location_image);
		// The located-city box starts checked unless the last choice was made by hand.
		if(!cookieUserSelect) {
			// check current user location
			userLocationSelectImage.setImageResource(R.drawable.check_box_checked);
		} else {
			// check select
			userLocationSelectImage.setImageResource(R.drawable.check_box_unchecked);
		}
		userLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping does nothing until a located city is known, so the activity stays open.
				if(BuloSettings.LocateCityByLocation != null) {
					getSettings().edit().putBoolean(Util.LOCATE_COOKIE_USER_SELECT, false).commit();
					BuloSettings.LocateCity = BuloSettings.LocateCityByLocation;
					BuloSettings.LocateCode = BuloSettings.LocateCodeByLocation;
					BuloSettings.USER_SETTED_LOCATE = false;
					userLocationSelectImage.setImageResource(R.drawable.check_box_checked);
					finish();
				}
			}
		});
		proviceListView = (ListView) findViewById(R.id.provice_list_view);
		cityListView = (ListView) findViewById(R.id.city_list_view);
		
		proviceListView.setVisibility(View.VISIBLE);
		if(BuloSettings.LocateCityByLocation != null) {
			userLocation.setText(BuloSettings.LocateCityByLocation);
		} else {
			userLocation.setText(R.string.unkonw_city_name);
			// With no located city, the box is cleared even when cookieUserSelect would have
			// checked it.
			userLocationSelectImage.setImageResource(R.drawable.check_box_unchecked);
		}

		proviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// update city names
				if(updateCityNames(position)) {
					// The old checked city is cleared only on a change of province, so going back
					// into the same province keeps its mark.
					if(selectItem != position) {
						cityListView.clearChoices();
					}
					selectItem = position;
					proviceListView.setVisibility(View.GONE);
					cityListView.setVisibility(View.VISIBLE);
					proviceListView.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.push_left_out));
					cityListView.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.push_left_in));
					// cityAdapter wraps cityNames, which updateCityNames has just refilled, so
					// this redraws the new cities.
					cityAdapter.notifyDataSetChanged();
				}
			}
		});
		
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				proviceListView.setVisibility(View.VISIBLE);
				cityListView.setVisibility(View.GONE);
				proviceListView.setAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_right_in));
				cityListView.setAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_right_out));
				// The province is taken from selectItem, the province tapped to open this list,
				// and the name and code both come from the same city position.
				getSettings().edit().putString(Util.LOCATE_COOKIE_PROVICE, proviceName.get(selectItem)).commit();
				getSettings().edit().putString(Util.LOCATE_COOKIE_NAME, cityNames.get(position)).commit();
				getSettings().edit().putInt(Util.LOCATE_COOKIE_CODE, cityCodes.get(position)).commit();
				getSettings().edit().putBoolean(Util.LOCATE_COOKIE_USER_SELECT, true).commit();
				
				BuloSettings.LocateCity = cityNames.get(position);
				BuloSettings.LocateCode = cityCodes.get(position);
				BuloSettings.SettingProvice = proviceName.get(selectItem);
				BuloSettings.USER_SETTED_LOCATE = true;
				finish();
			}
		});
	}
	
	/**
	 * Returns true only when the array is loaded, position is within proviceName, and that
	 * province's "citys" array is not empty. Because updateUI adds provinces in array order,
	 * position 2 in the list reads citysJsonArray[2].citys. Each entry adds its "city" name and
	 * integer "region" code at the same index.
	 */
	private boolean updateCityNames(int position) {
		if(citysJsonArray != null && proviceName != null && proviceName.size() > position) {
			String provinceName = proviceName.get(position);
			try {
				JSONArray cityJsonArray = citysJsonArray.getJSONObject(position).getJSONArray("citys");
				if(cityJsonArray != null && cityJsonArray.length() > 0) {
					cityNames.clear();
					cityCodes.clear();
					for(int i = 0; i <cityJsonArray.length(); i++) {
						JSONObject cityobject = cityJsonArray.getJSONObject(i);
						String city = cityobject.getString("city");
						cityNames.add(city);
						cityCodes.add(cityobject.getInt("region"));
						
						// check if user selected
						if(cookieUserSelect && city.equals(cookieCity)) {
							cityListView.setSelection(i);
							cityListView.setItemChecked(i, true);
						} 
					}
				} else {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Both adapters are backed by the field lists, so later clear and add calls show up once
	 * notifyDataSetChanged runs.
	 */
	private void initDataProvider() {
		proviceAdapter = new ArrayAdapter<String>(this,
				R.layout.list_item_check, proviceName);
		cityAdapter = new ArrayAdapter<String>(this, R.layout.list_item_check, cityNames);
		proviceListView.setAdapter(proviceAdapter);
		cityListView.setAdapter(cityAdapter);
	}
	
	private void updateUI(JSONArray jsonArray) {
		if(jsonArray != null) {
			citysJsonArray = jsonArray;
			// A null result leaves the earlier list as it was. If an entry fails to parse, the
			// loop stops and the provinces read before it are still shown.
			proviceName.clear();
			try {
				for (int i = 0; i < citysJsonArray.length(); i++) {
					String provice = citysJsonArray.getJSONObject(i).getString("province");
					proviceName.add(provice);
					// check if user selected
					if(cookieUserSelect && provice.equalsIgnoreCase(cookieProvice)) {
						selectItem = i;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			proviceAdapter.notifyDataSetChanged();
			
			// check if user selected
			if(cookieUserSelect) {
				proviceListView.setSelection(selectItem);
				proviceListView.setItemChecked(selectItem, true);
			} 
		}
		
	}

	/**
	 * error is set on the background thread and read in onPostExecute. An error shows a toast and
	 * leaves the lists empty, and a null result with no error changes nothing.
	 */
	private class GetCitysTask extends AsyncTask<Void, Void, JSONArray> {
		Dialog dialog;
		BuloError error;
		
		@Override
		protected void onPostExecute(JSONArray result) {
			DialogUtils.dismissProgressDialog(dialog);
			if(error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
			} else if(result != null) {
				updateUI(result);
			}			
		}

		@Override
		protected void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(SelectCity.this, R.string.waiting, null);
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray cityCodeList = null;
			try {
				cityCodeList = getBuloAPI().getCityCodeList();
			} catch (BuloException e) {
				error = e.getError();
			}
			return cityCodeList;
		}

	}
}
