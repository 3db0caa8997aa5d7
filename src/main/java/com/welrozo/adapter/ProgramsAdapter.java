/*
 * Binds a list of Program items to programview rows, each showing a poster, a name, a check-in
 * count and, when present, a time span. getView reuses the ViewHolder tagged on a row when there
 * is one, fills it from the item at the position, and attaches two click handlers on each bind.
 * Tapping the row opens either a program screen or a group screen, and the check-in button opens
 * the check-in screen. Posters come from the hosting activity's ThumbnailManager, so the activity
 * passed in must be a BaseActivity.
 */
package com.welrozo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.welrozo.activity.SearchActivity;
import com.welrozo.bean.Program;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.Util;

import java.util.Date;
import java.util.List;

public class ProgramsAdapter extends ArrayAdapter<Program> {

	/**
	 * Captured once when the adapter is built; the red on-air highlight compares each program
	 * against this moment, not against the time the row is drawn.
	 */
	private Date now = new Date();
	private static final String TAG = "ProgramsAdapter";
	
	private LayoutInflater mInflater;
	private ThumbnailManager mThumbnailManager;
	private Activity activity;
	private ListView listView;

	public ProgramsAdapter(Activity activity,
			List<Program> programs, ListView listView) {
		super(activity,0,programs);
		this.listView = listView;
		this.activity = activity;
		mInflater = activity.getLayoutInflater();
		// The cast throws ClassCastException if the activity is not a BaseActivity.
		mThumbnailManager =  ((BaseActivity)activity).getThumbnailManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view without a holder tag is inflated anew rather than reused.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.programview, null);
			holder.textView = (TextView) convertView.findViewById(R.id.program_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.program_image);
			holder.programtime = (ImageView) convertView.findViewById(R.id.programtime);
			holder.timeView = (TextView) convertView.findViewById(R.id.program_time);
			holder.numWatcherView = (TextView) convertView.findViewById(R.id.program_numWatchers);
			holder.checkinButton = (Button) convertView.findViewById(R.id.program_checkin);
			// The layout has a channel name field, and this list hides it on every row it
			// inflates.
			convertView.findViewById(R.id.channel_name).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clamps an index past the end to the last item, e.g. position 7 with 5 items binds item
		// 4.
		if (position >= getCount()) position = getCount() - 1;
		Program program = getItem(position);
		
		String imageUrl = program.getPoster();
		ImageView imageView = holder.imageView;
		
		// Reset to the default first so a recycled row does not show the previous program's
		// poster; a non-null bitmap from the manager then replaces it.
		imageView.setImageResource(R.drawable.default_image);
		if (!TextUtils.isEmpty(imageUrl))
		{
			ThumbnailManager.Request request = new ThumbnailManager.Request(Uri.parse(imageUrl),
				imageView);
			Bitmap bitmap = mThumbnailManager.loadImage(request);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A group id of 0 marks an ordinary program, which opens ProgramActivity with the
				// whole Program as an extra; any other id opens BuluoActivity with only that id.
				if(program.getGroupid()==0){//此为普通电视节目
					Intent intent = new Intent(activity,ProgramActivity.class);
					intent.putExtra(Util.PROGRAM, program);
					activity.startActivity(intent);
				}else{//部落
					Intent intent = new Intent(activity,BuluoActivity.class);
					intent.putExtra(Util.BULUOID,program.getGroupid());
					activity.startActivity(intent);
				}
			}
		});
		holder.checkinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Compares class names exactly, so only a SearchActivity host takes this branch,
				// not a subclass. There a program id of 0 ignores the tap, while any other host
				// opens check-in every time.
				if (ProgramsAdapter.this.activity.getClass().getName().equals(SearchActivity.class.getName()))
				{//此为搜索列表
					if (program.getProgramId() != 0)
					{//普通电视节目 ,进入下一个activity
						Intent intent = new Intent(activity,AddCheckInActivity.class);
						intent.putExtra(Util.PROGRAM, program);
						activity.startActivity(intent);
					}
				}else
				{//此为正常列表
					Intent intent = new Intent(activity,AddCheckInActivity.class);
					intent.putExtra(Util.PROGRAM, program);
					activity.startActivity(intent);
				}
				
			}
		});
		holder.textView.setText(program.getProgramName());
		// Fake bold makes the paint draw the name as bold without a bold typeface.
		holder.textView.getPaint().setFakeBoldText(true);
		
		holder.numWatcherView.setText(String.valueOf(program.getCheckinnum()));
		// The time line is filled only when its view exists and both the start and end strings are
		// present; otherwise the clock icon is hidden.
		if(holder.timeView!=null && program.getStartTime()!=null && program.getEndTime()!=null){
			// White is set before the on-air test so a recycled row does not stay red.
			holder.timeView.setTextColor(Color.WHITE);
			holder.timeView.setText(Util.getHourMinute(program.getStartTime(),program.getEndTime()));
			// Red only when the captured time lies strictly between the parsed start and end, e.g.
			// start 20:00, end 21:00 and a capture at 20:30.
			if(now.after(Util.StringToDate(program.getStartTime()))&&now.before(Util.StringToDate(program.getEndTime()))){
				holder.timeView.setTextColor(Color.RED);
			}
		}else{
			holder.programtime.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is inflated.
	 */
	private static class ViewHolder {
		private TextView textView;
		private ImageView imageView;
		private ImageView programtime;
		private TextView timeView;
		private TextView numWatcherView;
		private Button checkinButton;
	}
}
