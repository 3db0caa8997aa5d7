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
import com.welrozo.bean.UserInfo;
import com.welrozo.imagemgr.ThumbnailManager;

import java.util.List;

/**
 * Shows a tribe's watchers, one avatar per row in the watcheritem layout; the avatar carries the
 * user's name as its description.
 */
public class WatcherAdapter extends ArrayAdapter<UserInfo> {

	private LayoutInflater mInflater;
	private ThumbnailManager mThumbnailManager;

	public WatcherAdapter(Activity activity, List<UserInfo> watchers) {
		super(activity, 0, watchers);
		mInflater = activity.getLayoutInflater();
		mThumbnailManager = ((BaseActivity) activity).getThumbnailManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.watcheritem, null);
			convertView.setTag(convertView.findViewById(R.id.userhead));
		}
		imageView = (ImageView) convertView.getTag();
		UserInfo user = getItem(position);
		imageView.setContentDescription(user.getUserName());
		imageView.setImageResource(R.drawable.default_image);
		String imageUrl = user.getUserImage();
		if (!TextUtils.isEmpty(imageUrl)) {
			Bitmap bitmap = mThumbnailManager.loadImage(new ThumbnailManager.Request(
					Uri.parse(imageUrl), imageView));
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}
}
