/*
 * Binds Program items to rows of the homeobjectview2 layout, showing an image, the program name,
 * watcher count, start and end times, a broadcast-status label, channel name, group title and a
 * camera marker. The category fixed at construction decides whether rows show the program poster
 * or the channel's big logo, which are loaded through the Universal Image Loader singleton. Every
 * inflated row is remembered in mViews, so clear, through destoryViews, can strip the cached
 * subviews and tags before the items are removed. setPlayProgress must run before the camera check
 * in getView, because it sets the isPlaying field that check reads.
 */
package com.welrozo.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrozo.R;
import com.welrozo.activity.AddCheckInActivity;
import com.welrozo.activity.BuluoActivity;
import com.welrozo.activity.LogonActivity;
import com.welrozo.activity.ProgramActivity;
import com.welrozo.bean.Program;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.ImageUtil;
import com.welrozo.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IndexObjectAdapter extends ArrayAdapter<Program> {
	private LayoutInflater mInflater;
	private Activity activity;
	/**
	 * Set by setPlayProgress for the row being bound and read right after in getView; it carries
	 * no meaning between binds.
	 */
	private boolean isPlaying = false;
	private int pwflag = 1;
	private PopupWindow pw;
	ImageLoader imgLoader;
	DisplayImageOptions options = ImageUtil.getDefaultOption();
	/**
	 * Fixed at construction: 14 selects poster mode, and any other value, including the 0 left by
	 * the first constructor, selects logo mode.
	 */
	private int category;
	/**
	 * Every row inflated by getView, kept so destoryViews can later clean them.
	 */
	private List<View> mViews = new ArrayList<View>();
	private boolean fromTimeLine;

	public IndexObjectAdapter(final Activity activity, List<Program> objectlist, ListView listview) {
		super(activity, 0, objectlist);
		this.activity = activity;
		initAdapter();

	}

	public IndexObjectAdapter(final Activity activity, List<Program> objectlist, ListView listview, int category) {
		super(activity, 0, objectlist);
		this.activity = activity;
		this.category = category;
		initAdapter();

	}

	public IndexObjectAdapter(final Activity activity, List<Program> objectlist, ListView listview, int category, PopupWindow pw) {
		super(activity, 0, objectlist);
		this.activity = activity;
		this.category = category;
		this.pw = pw;
		initAdapter();

	}

	public IndexObjectAdapter(final Activity activity, List<Program> objectlist, ListView listview, int category, PopupWindow pw,
			boolean fromTimeLine) {
		super(activity, 0, objectlist);
		this.activity = activity;
		this.category = category;
		this.pw = pw;
		this.fromTimeLine = fromTimeLine;
		initAdapter();
	}

	/**
	 * Shared by all constructors, and it needs activity to be set before it runs.
	 */
	private void initAdapter() {
		mInflater = activity.getLayoutInflater();
		imgLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.homeobjectview2, null);
			holder.textView = (TextView) convertView.findViewById(R.id.index_object_name);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.channelNameView = (TextView) convertView.findViewById(R.id.index_object_channel_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.index_object_image);
			holder.cameraView = (ImageView) convertView.findViewById(R.id.camera);
			holder.timeView = (TextView) convertView.findViewById(R.id.program_time);
			holder.endtimeView = (TextView) convertView.findViewById(R.id.program_endtime);
			holder.checkinButton = (Button) convertView.findViewById(R.id.program_checkin);
			holder.shortTitle = (TextView) convertView.findViewById(R.id.index_object_title);
			holder.numWatcherView = (TextView) convertView.findViewById(R.id.program_numWatchers);
			holder.curprogress = (TextView) convertView.findViewById(R.id.curprogress);

			holder.cameraView.setVisibility(View.GONE);
			convertView.setTag(holder);
			// Only freshly inflated rows are added, so each row appears once in the list.
			mViews.add(convertView);

		}

		final Program program = getItem(position >= getCount() ? getCount() - 1 : position);
		String imageUrl = "";
		// Category 14 shows the program poster, others the channel logo
		if (category == 14) {
			imageUrl = program.getPoster();
			holder.channelNameView.setVisibility(View.VISIBLE);
			holder.shortTitle.setVisibility(View.VISIBLE);
		} else {
			// Logo mode reads the channel, so getChannel must return non-null here, as it must for
			// the channel name line further down.
			imageUrl = program.getChannel().getChannelBigLogo();
			holder.shortTitle.setVisibility(View.GONE);
			// Logo-mode rows use size 13 for the time and status texts; since category never
			// changes, poster-mode rows keep the layout's sizes.
			holder.timeView.setTextSize(13);
			holder.endtimeView.setTextSize(13);
			holder.curprogress.setTextSize(13);
		}
		// Request a image loading.

		final ImageView imageView = holder.imageView;

		// The default picture is set first, so a recycled row drops its old image; an empty URL
		// leaves the default in place.
		imageView.setImageResource(R.drawable.default_image);
		if (!TextUtils.isEmpty(imageUrl)) {
			imgLoader.displayImage(imageUrl, imageView, options);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A user flagged by Util.isJustLookUser gets a tip dialog instead of navigation,
				// and only its positive button opens LogonActivity.
				if (Util.isJustLookUser) {
					DialogUtils.showTipDialog(activity, "亲,您还没有登录哦", null, "登录", "取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE)
								activity.startActivity(new Intent(activity, LogonActivity.class));
						}
					}).show();
					return;
				}

				if (program.getGroupid() == 0) {
					Intent intent = new Intent(activity, ProgramActivity.class);
					intent.putExtra(Util.PROGRAM, program);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity, BuluoActivity.class);
					intent.putExtra(Util.BULUOID, program.getGroupid());
					intent.putExtra(Util.CHANNELID, program.getChannel().getChannelId());
					intent.putExtra("isScreenshot", program.getChannel().isScreensHot());
					// Passes whether the camera marker is shown, as set by the VISIBLE or
					// INVISIBLE choice at the end of getView.
					intent.putExtra("isplayingnow", holder.cameraView.isShown());
					activity.startActivity(intent);
				}

			}
		});

		holder.checkinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AddCheckInActivity.class);
				intent.putExtra(Util.PROGRAM, program);
				activity.startActivity(intent);

			}
		});

		holder.textView.setText(program.getProgramName());
		holder.numWatcherView.setText(String.valueOf(program.getCheckinnum()));
		// Must come before the camera check below, since it updates isPlaying for this program.
		setPlayProgress(holder, program);
		// Times are written only when both exist, and Util.getHourMinute receives the two times in
		// opposite orders for the start and end labels.
		if (program.getStartTime() != null && program.getEndTime() != null) {
			holder.timeView.setText(Util.getHourMinute(program.getStartTime(), program.getEndTime()));
			holder.endtimeView.setText(" - " + Util.getHourMinute(program.getEndTime(), program.getStartTime()));
		}

		// set the channel name
		holder.channelNameView.setText(program.getChannel().getChannelName());
		// Runs after the category branch, so an empty group title hides the short title even in
		// poster mode.
		if (TextUtils.isEmpty(program.getGroupTitle())) {
			holder.shortTitle.setVisibility(View.GONE);
		}
		holder.shortTitle.setText(program.getGroupTitle());

		// The marker appears only for a program on air whose channel reports screenshots;
		// otherwise it becomes INVISIBLE and still takes its space.
		if (isPlaying && program.getChannel().isScreensHot()) {
			holder.cameraView.setVisibility(View.VISIBLE);
		} else {
			holder.cameraView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private void setPlayProgress(ViewHolder holder, Program program) {
		String start = program.getStartTime();
		String end = program.getEndTime();
		// startday and today are day-of-month numbers from Date.getDate, so the checks below
		// compare only the day field.
		int startday = Util.StringToDate(program.getStartTime()).getDate();
		int today = new Date().getDate();
		long curtime = System.currentTimeMillis();

		// When Util.isPlaying holds, the status gets a fixed label and isPlaying becomes true;
		// every other path sets it false.
		if (Util.isPlaying(program.getStartTime(), program.getEndTime())) {
			holder.curprogress.setText("    正在播出");
			isPlaying = true;
		} else {
			isPlaying = false;
			// On the same day, when the start is less than an hour ahead, the label shows the
			// minutes left by integer division, e.g. 2,700,000 ms gives 45 and 59,999 ms gives 0.
			if (today == startday && Util.StringToDate(start).getTime() - curtime > 0
					&& Util.StringToDate(start).getTime() - curtime < 60 * 60 * 1000) {
				holder.curprogress.setText("    " + (Util.StringToDate(start).getTime() - curtime) / 1000 / 60 + "分钟后播出");
			} else if (today == startday && curtime > Util.StringToDate(end).getTime()) {
				// Reached on the same day once the current time is past the end.
				holder.curprogress.setText("    已播完");
			} else if (today == startday && Util.StringToDate(start).getTime() - curtime < 24 * 60 * 60 * 1000
					&& Util.StringToDate(start).getTime() - curtime > 60 * 60 * 1000) {
				// Reached for a same-day start between one and twenty-four hours ahead, with both
				// bounds excluded; any case left over, such as a start on another day, falls to
				// the last label.
				holder.curprogress.setText("    尚未播出");
			} else {
				holder.curprogress.setText("    明日播出");
			}

		}
	}

	/**
	 * Clears both image drawables and nulls every cached subview, so the holder keeps no
	 * references to its views.
	 */
	private void cleanHolderView(ViewHolder holder) {
		if (holder != null) {
			holder.imageView.setImageDrawable(null);
			holder.imageView = null;
			holder.cameraView.setImageDrawable(null);
			holder.cameraView = null;
			holder.textView = null;
			holder.shortTitle = null;
			holder.timeView = null;
			holder.endtimeView = null;
			holder.checkinButton = null;
			holder.channelNameView = null;
			holder.curprogress = null;
			holder.progressBar = null;
			holder.numWatcherView = null;
		}
	}

	/**
	 * Detaching the tag matters: getView inflates a fresh row for an untagged view, so a cleaned
	 * holder is never reused.
	 */
	public void destoryViews() {
		for (View view : mViews) {
			if (view != null && view.getTag() != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				cleanHolderView(holder);
				view.setTag(null);
			}
		}
		mViews.clear();
	}

	@Override
	public void clear() {
		// Views are cleaned before the items are removed, so mViews starts empty for the next
		// batch of rows.
		destoryViews();
		super.clear();
	}

	/**
	 * The ViewHolder pattern increases the speed of ListViews by caching
	 * subviews.
	 */
	private static class ViewHolder {
		private TextView textView;
		private TextView curprogress;
		private ImageView imageView;
		private TextView timeView;
		private TextView endtimeView;
		private Button checkinButton;
		private ImageView cameraView;
		private TextView channelNameView;

		private ProgressBar progressBar;
		private TextView shortTitle;
		private TextView numWatcherView;
	}

}
