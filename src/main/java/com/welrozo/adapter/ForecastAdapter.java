/*
 * Binds each Forecast to a row showing its program name and start time, with both TextViews looked
 * up into a ViewHolder for each inflated row. The constructor requires a BaseActivity because it
 * casts the activity to get its thumbnail manager.
 */
package com.welrozo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.activity.BaseActivity;
import com.welrozo.bean.Forecast;
import com.welrozo.imagemgr.ThumbnailManager;

import java.util.List;

public class ForecastAdapter extends ArrayAdapter<Forecast> {

	private static final String TAG = "ForecastAdapter";
	private LayoutInflater mInflater;
	private ThumbnailManager mThumbnailManager;
	private Activity activity;
	private ListView listView;

	public ForecastAdapter(Activity activity, List<Forecast> forecasts, ListView listView) {
		super(activity, 0, forecasts);
		this.listView = listView;
		this.activity = activity;
		
		// The inflater comes from the activity, so rows are inflated with its theme.
		mInflater = activity.getLayoutInflater();
		mThumbnailManager = ((BaseActivity)activity).getThumbnailManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			
			// Inflated with a null parent, so no parent layout params are applied to the row root.
			convertView = mInflater.inflate(R.layout.forecastitem, null);
		
			holder.programnameView = (TextView) convertView.findViewById(R.id.programname);
			holder.starttimeView = (TextView) convertView.findViewById(R.id.starttime);
		} else
			holder = (ViewHolder) convertView.getTag();

		// An index at or past the end is clamped to the last forecast; with 2 forecasts, position
		// 5 binds item 1.
		Forecast forecast = this.getItem(position >= getCount() ? getCount()-1 : position);
		
		forecast.getChannellogo();
		holder.programnameView.setText(forecast.getProgramname());
		// The value from getStartTime is shown as given, with no formatting here.
		holder.starttimeView.setText(forecast.getStartTime());
		
		return convertView;
	}

	private static class ViewHolder{
		private TextView programnameView;
		private TextView starttimeView;
	}
}
