/*
 * Lists Topic items as tagitem rows showing the short title and a picture. getView recycles rows
 * through a tagged holder and clamps the position. It then asks the hosting BaseActivity's
 * ThumbnailManager for the picture and shows it when a bitmap comes back.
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
import com.welrozo.bean.Topic;
import com.welrozo.imagemgr.ThumbnailManager;

import java.util.List;

public class TopicAdapter extends ArrayAdapter<Topic> {

	private static final String TAG = "TopicAdapter";
	
	private LayoutInflater mInflater;
	private ThumbnailManager mThumbnailManager;
	private ListView listView;
	private Activity activity;
	
	public TopicAdapter(Activity activity, List<Topic> topics, ListView listView) {
		super(activity,0,topics);
		this.listView = listView;
		this.activity = activity;
		mInflater = activity.getLayoutInflater();
		mThumbnailManager =  ((BaseActivity)activity).getThumbnailManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.tagitem, null);
			holder.text = (TextView) convertView.findViewById(R.id.tagitemname);
			holder.imageView = (ImageView) convertView.findViewById(R.id.tagitemimage);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position 4 with 4 topics is bound as topic 3, the last one.
		if (position >= getCount()) position = getCount() - 1;
		Topic topic = getItem(position);
		holder.text.setText(topic.getShorttitle());
		ImageView imageView = holder.imageView;
		String imageUrl = topic.getPicture();
		// No request is made for a null or empty picture URL.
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
	 * Child views looked up once at inflation and reused on every rebind.
	 */
	private static class ViewHolder {
		TextView text;
		ImageView imageView;
	}
}
