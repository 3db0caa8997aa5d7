/*
 * Fills rows of the homeobjectview layout with HomepageObject items, showing each item's picture
 * and comment text. Rows are recycled through a ViewHolder kept in the view tag, and pictures are
 * requested from the ThumbnailManager of the hosting BaseActivity. No click handling is attached
 * to the rows.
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
import android.widget.ListView;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.activity.BaseActivity;
import com.welrozo.bean.HomepageObject;
import com.welrozo.imagemgr.ThumbnailManager;

import java.util.List;

public class HomepageObjectAdapter extends ArrayAdapter<HomepageObject> {
	private static final String TAG = "HomepageObjectAdapter";
	private Activity activity;
	private ThumbnailManager mThumbnailManager;
	private LayoutInflater mInflater;
	private ListView listView;

	/**
	 * The activity must be a BaseActivity, since the ThumbnailManager is obtained through a cast;
	 * another Activity type throws ClassCastException.
	 */
	public HomepageObjectAdapter(final Activity activity, List<HomepageObject> objectlist, ListView listview) {
		super(activity, 0, objectlist);

		this.activity = activity;
		this.listView = listview;
		mInflater = activity.getLayoutInflater();
		mThumbnailManager = ((BaseActivity) activity).getThumbnailManager();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only views that carry a holder in their tag are reused; an untagged view is replaced by
		// a fresh inflation.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.homeobjectview, null);
			holder.commentText = (TextView) convertView.findViewById(R.id.objectComment);
			holder.objectImage = (ImageView) convertView.findViewById(R.id.objectImage);
			convertView.setTag(holder);
		}

		// An out-of-range position binds the last item instead, e.g. with 3 items position 3 binds
		// item 2.
		final HomepageObject hobject = getItem(position >= getCount() ? getCount() - 1 : position);

		// Request a image loading.
		final ImageView imageView = holder.objectImage;

		// An empty or null URL skips loading and leaves the default image set on the next line.
		String imageUrl = hobject.getUrl();
		imageView.setImageResource(R.drawable.default_image);
		if (!TextUtils.isEmpty(imageUrl)) {
			// The request carries both the parsed URI and the image view, and loadImage may return
			// a bitmap at once.
			ThumbnailManager.Request request = new ThumbnailManager.Request(Uri.parse(imageUrl), imageView);
			Bitmap bitmap = mThumbnailManager.loadImage(request);

			// Only a non-null bitmap is applied here; otherwise the image view keeps the default
			// picture.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}

		}

		// An empty comment empties the text view, so a recycled row keeps no earlier text.
		if (!TextUtils.isEmpty(hobject.getComments())) {
			holder.commentText.setText(hobject.getComments());
		} else {
			holder.commentText.setText("");
		}

		return convertView;
	}

	/**
	 * The ViewHolder pattern increases the speed of ListViews by caching
	 * subviews.
	 */
	private static class ViewHolder {
		private TextView commentText;
		private ImageView objectImage;
	}
}
