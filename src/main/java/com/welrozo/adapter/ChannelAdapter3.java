/*
 * Shows one channel logo per item, preferring a bundled drawable, then a big logo URL, then the
 * plain logo URL. Every view it inflates is also kept in mViews, so that clear() can strip their
 * images and tags before the data is dropped. A view whose tag was removed is rebuilt rather than
 * reused on the next getView.
 */
package com.welrozo.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrozo.R;
import com.welrozo.activity.BaseActivity;
import com.welrozo.bean.Channel;
import com.welrozo.imagemgr.ThumbnailFSPersistent;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter3 extends ArrayAdapter<Channel> {

	private LayoutInflater mInflater;
	private ThumbnailManager mThumbnailManager;
	DisplayImageOptions options = ImageUtil.getDefaultOption();
	ImageLoader imgLoader;
	
	private BaseActivity activity;

	private List<Channel> channelList;
	private List<View> mViews = new ArrayList<View>();

	public ChannelAdapter3(BaseActivity activity, List<Channel> channelList) {
		super(activity, 0, channelList);
		this.activity = activity;
		initAdapter();
	}

	private void initAdapter() {
		mInflater = activity.getLayoutInflater();
		mThumbnailManager = new ThumbnailManager(new ThumbnailFSPersistent(),
				activity.getThreadPool());
		imgLoader = ImageLoader.getInstance();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// For an index past the end nothing is bound, and convertView is returned as it came in.
		if (position < this.getCount()) {
			final Channel channel = this.getItem(position);
			final ViewHolder holder;
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.channelview2, parent, false);

				holder.image = (ImageView) convertView.findViewById(R.id.channellogo);
				convertView.setTag(holder);

				mViews.add(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String imageUrl = channel.getChannelLogo();
			if (!TextUtils.isEmpty(channel.getChannelBigLogo()))
				imageUrl = channel.getChannelBigLogo();
			
			int logoId = channel.getChannelLogoId();
			// A positive resource id wins over any URL; when both URLs are empty nothing is set,
			// so a reused view keeps its previous logo.
			if(logoId>0){
				holder.image.setImageResource(logoId);
			}else if(!TextUtils.isEmpty(imageUrl)){
				imgLoader.displayImage(imageUrl, holder.image, options);
			}
		}

		return convertView;
	}

	@Override
	public void clear() {
		// Runs before super.clear(), which empties the backing list.
		destoryViews();
		super.clear();
	}

	public void destoryViews() {
		mThumbnailManager.clear();
		for (View mView : mViews) {
			if (mView == null || mView.getTag() == null)
				continue;

			ViewHolder holder = (ViewHolder) mView.getTag();
			holder.image.setImageDrawable(null);
			holder.image = null;

			// Removing the tag makes getView treat this view as new and inflate a replacement if
			// the view is handed back.
			mView.setTag(null);
		}
		mViews.clear();
	}

	private static class ViewHolder {
		ImageView image;
	};
}
