/*
 * Binds each Program to a row with its poster, name, channel name, time range, watcher count and a
 * check-in button. Posters load through the activity's ThumbnailManager instead of ImageLoader. A
 * row click goes to BuluoActivity when the program has a group id and to ProgramActivity
 * otherwise. The button always opens AddCheckInActivity, and both ProgramActivity and
 * AddCheckInActivity receive the Program itself as an extra.
 */
package com.welrozo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.activity.AddCheckInActivity;
import com.welrozo.activity.BaseActivity;
import com.welrozo.activity.BuluoActivity;
import com.welrozo.activity.ProgramActivity;
import com.welrozo.bean.Program;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.Util;

import java.util.List;

public class CurrentProgramAdapter extends ArrayAdapter<Program> {

	private LayoutInflater mInflater;
	private ThumbnailManager mThumbnailManager;
	private Activity activity;

	public CurrentProgramAdapter(Activity activity, List<Program> programs,
			ListView listView) {
		super(activity, 0, programs);
		this.activity = activity;

		mInflater = activity.getLayoutInflater();
		// The activity must be a BaseActivity, since the thumbnail manager comes from it.
		mThumbnailManager = ((BaseActivity)activity).getThumbnailManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.programview, null);

			holder.textView = (TextView) convertView.findViewById(R.id.program_name);
			holder.channelNameView = (TextView)convertView.findViewById(R.id.channel_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.program_image);
			holder.timeView = (TextView)convertView.findViewById(R.id.program_time);
			holder.checkinButton = (Button)convertView.findViewById(R.id.program_checkin);
			holder.numWatcherView = (TextView)convertView.findViewById(R.id.program_numWatchers);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Clamps an index past the end to the last program; with 4 programs, position 6 binds item
		// 3.
		final Program program = this.getItem(position >= getCount() ? getCount()-1 : position);
		
		//image set - > poster
		String imageUrl = program.getPoster();
		ImageView iv = holder.imageView;
		if(!TextUtils.isEmpty(imageUrl)){
			ThumbnailManager.Request req = new ThumbnailManager.Request(Uri.parse(imageUrl), iv);
			// Only a bitmap returned right away is set here; with null the view is left as it was,
			// and the request also hands iv to the manager.
			Bitmap bm = mThumbnailManager.loadImage(req);
			if(bm!=null)
				iv.setImageBitmap(bm);
		}

		// item click -> ProgramActivity, or BuluoActivity when the program has a group
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Putting a Program in an extra requires Program to be Parcelable or Serializable;
				// the group case passes only the id.
				if (program.getGroupid() == 0) {
					Intent intent = new Intent(activity, ProgramActivity.class);
					intent.putExtra(Util.PROGRAM, program);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity,
							BuluoActivity.class);
					intent.putExtra(Util.BULUOID, program.getGroupid());
					activity.startActivity(intent);
				}
			}
		});

		// checkin button -> AddCheckInActivity
		holder.checkinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AddCheckInActivity.class);
				intent.putExtra(Util.PROGRAM, program);
				activity.startActivity(intent);	
			}
		});

		holder.textView.setText(program.getProgramName());
		// String.valueOf is needed because setText(int) would treat a raw count as a string
		// resource id.
		holder.numWatcherView.setText(String.valueOf(program.getCheckinnum()));
		// Without both times the time view is not touched, so a recycled row keeps the previous
		// program's range.
		if(program.getStartTime()!=null && program.getEndTime()!=null )
			holder.timeView.setText(Util.getHourMinute(program.getStartTime(),program.getEndTime()));
		// getChannel must be non-null for every program in the list.
		holder.channelNameView.setText(program.getChannel().getChannelName());

		return convertView;
	}

	private static class ViewHolder {
		private TextView textView;
		private TextView channelNameView;
		private TextView timeView;
		private TextView numWatcherView;
		private ImageView imageView;
		private Button checkinButton;
	}

}
