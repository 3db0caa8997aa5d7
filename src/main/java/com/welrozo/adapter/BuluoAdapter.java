/*
 * Binds each Buluo group to a list row showing its name, poster and up to two upcoming forecasts.
 * A row click opens BuluoActivity with the group id, and the row's button starts a FavoriteTask
 * that calls the activity's API off the UI thread. The button's Integer tag is the state shared by
 * getView, the button's listener and the task. The task reads the tag before the call and flips it
 * after a successful one.
 */
package com.welrozo.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrozo.R;
import com.welrozo.activity.BaseActivity;
import com.welrozo.activity.BuluoActivity;
import com.welrozo.bean.Buluo;
import com.welrozo.bean.Forecast;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.ImageUtil;
import com.welrozo.util.Util;

import java.util.List;

public class BuluoAdapter extends ArrayAdapter<Buluo> {
	private static  boolean DEBUG=true;
	DisplayImageOptions options = ImageUtil.getDefaultOption();
	ImageLoader imgLoader;

	private static final String TAG = "BuluoAdapter";

	private LayoutInflater mInflater;
	private ThumbnailManager mThumbnailManager;
	private BaseActivity activity;
	private ListView listview;

	public BuluoAdapter(BaseActivity activity, List<Buluo> buluolist,
			ListView listview) {
		super(activity, 0, buluolist);
		this.activity = activity;
		this.listview = listview;
		initAdapter();
	}

	private void initAdapter() {
		mInflater = activity.getLayoutInflater();
		mThumbnailManager = activity.getThumbnailManager();
		imgLoader = ImageLoader.getInstance();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(DEBUG)Log.d(TAG, "getView");
		final ViewHolder holder;
		// A convertView without a tag is treated as absent, so only rows built here are reused
		// through their ViewHolder.
		if(convertView==null || convertView.getTag() == null){
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.buluoitem, null);
			holder.name = (TextView) convertView.findViewById(R.id.buluoitemname);
			holder.image = (ImageView) convertView
					.findViewById(R.id.buluoitemImage);
			holder.channel1 = (LinearLayout) convertView
					.findViewById(R.id.channel1);
			holder.channel2 = (LinearLayout) convertView
					.findViewById(R.id.channel2);
			
			holder.cannelButton = (Button)convertView.findViewById(R.id.cannelfavorite);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder)convertView.getTag();
		
		// Clamps an index past the end to the last item; with 5 groups, position 7 binds item 4.
		final Buluo buluo = this.getItem(position >= getCount() ? getCount()-1 : position);
		
		holder.name.setText(buluo.getGroupName());
		holder.name.getPaint().setFakeBoldText(true);
		
		// Both forecast rows are hidden first so that a recycled row never keeps a previous
		// group's forecasts; they are shown again below only when entries exist.
		holder.channel1.setVisibility(View.GONE);
		holder.channel2.setVisibility(View.GONE);

		// FutureForecast
		List<Forecast> forecasts = buluo.getForecasts();
		// Only the first two forecasts are shown; entries from index 2 on are ignored.
		if (forecasts != null && forecasts.size() > 0) {
			if (forecasts.size() >= 1) {
				holder.channel1.setVisibility(View.VISIBLE);

				TextView channelname = (TextView) convertView
						.findViewById(R.id.channelname1);
				TextView channeltime = (TextView) convertView
						.findViewById(R.id.channeltime1);

				channelname.setText(forecasts.get(0).getChannelname());
				channeltime.setText(forecasts.get(0).getStartTime());
			}

			if (forecasts.size() >= 2) {
				holder.channel2.setVisibility(View.VISIBLE);

				TextView channelname = (TextView) convertView
						.findViewById(R.id.channelname2);
				TextView channeltime = (TextView) convertView
						.findViewById(R.id.channeltime2);

				channelname.setText(forecasts.get(1).getChannelname());
				channeltime.setText(forecasts.get(1).getStartTime());
			}
		}else{
			if(DEBUG)Log.d(TAG, "forecast is null");
		}

		//set image
		String imageUrl = buluo.getPoster();
		imgLoader.displayImage(imageUrl, holder.image, options);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,BuluoActivity.class);
				intent.putExtra(Util.BULUOID, buluo.getGroupId());
				activity.startActivity(intent);
			}
		});
		// tag 1: the group is a favorite, a click cancels it
		holder.cannelButton.setTag(1);
		// The current tag goes in as params[0] and the group id as params[1]. Since getView resets
		// the tag to 1 on each bind, a rebound row always starts in the cancel state.
		holder.cannelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new FavoriteTask(holder.cannelButton).execute((Integer)holder.cannelButton.getTag(),buluo.getGroupId());
			}
		});
		
		return convertView;
	}
	
	private static class ViewHolder {
		TextView name;
		ImageView image;
		LinearLayout channel1;
		LinearLayout channel2;
		Button cannelButton;
	};

	/**
	 * Each instance runs once: doInBackground picks the API call from the flag, and onPostExecute,
	 * on the UI thread, either toasts the error or flips the button.
	 */
	private class FavoriteTask extends AsyncTask<Integer, Void, Void> {

		Button button;
		BuloError error;

		public FavoriteTask(Button cbutton) {
			super();
			this.button = cbutton;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				// Any flag other than 1 sets the group as a favorite instead of cancelling it.
				if (params[0] == 1) {
					activity.getBuloAPI()
							.cancelFavoriteGroup(params[1]);
				} else {
					activity.getBuloAPI()
							.setFavoriteGroup(params[1]);
				}
			} catch (BuloException e) {
				error = e.getError();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {

			if (error != null) {
				DialogUtils.toastBuloError(activity, error);

			} else {
				// On success, 1 becomes 0 with the favorite label and 0 becomes 1 with the cancel
				// label; on error nothing changes, so the next click repeats the same call.
				if ((Integer) button.getTag() == 1) {
					button.setTag(0);
					button.setText(R.string.favorite);
				} else {
					button.setTag(1);
					button.setText(R.string.cancel);
				}

			}
		}
	}
}
