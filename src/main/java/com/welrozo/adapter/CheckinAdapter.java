/*
 * Binds each Checkin to a row showing the program logo, the program name and the check-in's
 * creation time. Views are cached in a ViewHolder on the row's tag, and logos load through the
 * ImageLoader singleton with the default options.
 */
package com.welrozo.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrozo.R;
import com.welrozo.activity.BaseActivity;
import com.welrozo.bean.Checkin;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.ImageUtil;

import java.util.List;

public class CheckinAdapter extends ArrayAdapter<Checkin> {
	
	/**
	 * One options object per adapter, built once when the adapter is created.
	 */
	DisplayImageOptions options = ImageUtil.getDefaultOption();
	ImageLoader imgLoader;

	private LayoutInflater mInflater;
	private ThumbnailManager mThumbnailManager;
	private ListView listView;
	private Activity activity;

	public CheckinAdapter(Activity activity, List<Checkin> checkins, ListView listView) {
		super(activity, 0, checkins);
		this.listView = listView;
		this.activity = activity;
		initAdapter();
	}

	private void initAdapter() {
		mInflater = activity.getLayoutInflater();
		// The activity passed in must be a BaseActivity, or this cast throws ClassCastException
		// when the adapter is built.
		mThumbnailManager = ((BaseActivity) activity).getThumbnailManager();
		imgLoader = ImageLoader.getInstance();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.checkinitem, null);
			holder.checkinProgramImage = (ImageView)convertView.findViewById(R.id.checkin_program_image);
			holder.checkinProgramName = (TextView)convertView.findViewById(R.id.checkin_program_name);
			holder.checkinTimeView = (TextView)convertView.findViewById(R.id.checkinTime);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// An index at or past the end is clamped to the last check-in; with 3 items, position 3
		// binds item 2.
		Checkin checkin = this.getItem(position >= getCount() ? getCount()-1 : position);
		if(checkin.getComments() != null){
			// the comment text is not shown in this item
			TextUtils.isEmpty(checkin.getComments().trim());
		}
		String programName = checkin.getProgramename();
		//set image 
		String imageUrl = checkin.getProgramelogo();
		// An empty or null URL skips the load, so a recycled row keeps the logo it showed before.
		if(!TextUtils.isEmpty(imageUrl)){
			imgLoader.displayImage(imageUrl, holder.checkinProgramImage, options);
		}
		
		holder.checkinProgramName.setText(programName);
		// The value from getCreate is set as given, with no formatting here.
		holder.checkinTimeView.setText(checkin.getCreate());

		return convertView;
	}

	private static class ViewHolder {
		private ImageView checkinProgramImage;
		private TextView checkinProgramName;
		private TextView checkinChannelName;
		private TextView checkinTimeView;
	}
}
