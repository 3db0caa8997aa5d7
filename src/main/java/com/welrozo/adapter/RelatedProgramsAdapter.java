/*
 * Shows each related program as a single poster image in a watcheritem row, loaded through the
 * hosting BaseActivity's ThumbnailManager. Rows are recycled through a tagged holder, and the
 * poster URL is the only field of the program that is read.
 */
package com.welrozo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.welrozo.R;
import com.welrozo.activity.BaseActivity;
import com.welrozo.bean.Program;
import com.welrozo.imagemgr.ThumbnailManager;

import java.util.List;

public class RelatedProgramsAdapter extends ArrayAdapter<Program> {

	private static final String TAG = "RelatedProgramsAdapter";
	private LayoutInflater mInflater;
	private ThumbnailManager mThumbnailManager;

	public RelatedProgramsAdapter(Activity activity,
			List<Program> programs) {
		super(activity,0,programs);
		mInflater = activity.getLayoutInflater();
		mThumbnailManager =  ((BaseActivity)activity).getThumbnailManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.watcheritem, null);
			
			holder.image = (ImageView) convertView.findViewById(R.id.userhead);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An index past the end binds the last program instead, e.g. position 3 with 3 items binds
		// item 2.
		if (position >= getCount()) position = getCount() - 1;
		Program program = getItem(position);
		String imageUrl = program.getPoster();
		ImageView imageView = holder.image;
		// A null or empty poster URL makes no request; a non-null bitmap from the manager is shown
		// right away.
		if (!TextUtils.isEmpty(imageUrl))
		{
			ThumbnailManager.Request request = new ThumbnailManager.Request(Uri.parse(imageUrl),
				imageView);
			Bitmap bitmap = mThumbnailManager.loadImage(request);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
			
		return convertView;
	}

	/**
	 * Keeps the one image view found when the row is inflated.
	 */
	private static class ViewHolder {
		ImageView image;
	}
}
