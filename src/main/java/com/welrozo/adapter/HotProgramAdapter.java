/*
 * Shows Program items in rows of the programview layout with a poster, a bold program name and a
 * check-in button, hiding the time, channel name and watcher count views. Posters come from the
 * hosting BaseActivity's ThumbnailManager. Tapping the poster opens the program's group page or
 * its program page, and the button opens AddCheckInActivity. Both listeners are rebuilt on each
 * bind, so they capture the row's current Program.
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
import com.welrozo.activity.CurrentProgramActivity;
import com.welrozo.activity.ProgramActivity;
import com.welrozo.bean.Program;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.Util;

import java.util.List;

/**
 * Each bind fills the holder's views for one program.
 */
public class HotProgramAdapter extends ArrayAdapter<Program> {
	private static final String TAG = "ProgramsAdapter";
	private ListView listView;

	private LayoutInflater mInflater;
	/**
	 * 当前activity
	 */
	private Activity activity;
	private ThumbnailManager mThumbnailManager;

	public HotProgramAdapter(Activity activity, List<Program> programs, ListView listView) {
		super(activity, 0, programs);

		this.listView = listView;
		this.activity = activity;
		this.mInflater = activity.getLayoutInflater();
		// The cast requires the hosting activity to be a BaseActivity, or construction throws
		// ClassCastException.
		mThumbnailManager = ((BaseActivity) activity).getThumbnailManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.programview, null);
			holder.textView = (TextView) convertView.findViewById(R.id.program_name);
			holder.channelNameView = (TextView) convertView.findViewById(R.id.channel_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.program_image);
			holder.checkinButton = (Button) convertView.findViewById(R.id.program_checkin);
			// Time and channel name are hidden once, when the row is inflated; binding never shows
			// them again, so they stay hidden on every reuse.
			convertView.findViewById(R.id.program_time).setVisibility(View.GONE);
			convertView.findViewById(R.id.channel_name).setVisibility(View.GONE);
			convertView.setTag(holder);

		}

		// Clamps overlarge positions to the last item, e.g. 4 items and position 6 gives item 3.
		final Program program = getItem(position >= getCount() ? getCount() - 1 : position);
		boolean isCurrentProgram = activity instanceof CurrentProgramActivity;

		// Request a image loading.
		String imageUrl = program.getPoster();
		final ImageView imageView = holder.imageView;
		if (!TextUtils.isEmpty(imageUrl)) {
			// Only a bitmap that loadImage returns right away is applied; with no bitmap the view
			// keeps whatever it showed.
			ThumbnailManager.Request request = new ThumbnailManager.Request(Uri.parse(imageUrl), imageView);
			Bitmap bitmap = mThumbnailManager.loadImage(request);

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-zero group id takes priority: the group page gets only the id, while the
				// program page gets the whole Program under Util.PROGRAM. If both ids are 0, the
				// tap does nothing.
				if (program.getGroupid() != 0) {

					Intent intent = new Intent(activity, BuluoActivity.class);
					intent.putExtra(Util.BULUOID, program.getGroupid());
					activity.startActivity(intent);
				} else if (program.getProgramId() != 0) {
					Intent intent = new Intent(activity, ProgramActivity.class);
					intent.putExtra(Util.PROGRAM, program);
					activity.startActivity(intent);
				}

			}
		});

		holder.checkinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check-in screen receives the whole Program under the same Util.PROGRAM key
				// as the program page.
				Intent intent = new Intent(activity, AddCheckInActivity.class);
				intent.putExtra(Util.PROGRAM, program);

				activity.startActivity(intent);

			}
		});

		holder.textView.setText(program.getProgramName());
		// setFakeBoldText makes the paint draw the name bold without needing a bold typeface.
		holder.textView.getPaint().setFakeBoldText(true);
		// The watcher count is hidden on each bind, found by id through the row rather than the
		// holder.
		convertView.findViewById(R.id.program_numWatchers).setVisibility(View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		private TextView textView;
		private ImageView imageView;
		private Button checkinButton;
		private TextView channelNameView;
	}
}
