/*
 * Binds each Notice to a comment row: the author's avatar, the name in fake bold, the comment
 * text, the creation time, and a quoted line for the notice it replies to. Views are cached in a
 * ViewHolder on the row's tag, and avatars load through the ImageLoader singleton.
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
import com.welrozo.bean.Notice;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.ImageUtil;

import java.util.List;

public class CommentAdapter extends ArrayAdapter<Notice> {
	
	DisplayImageOptions options = ImageUtil.getDefaultOption();
	ImageLoader imgLoader;
	

	private LayoutInflater mInflater;
	private ThumbnailManager mThumbnailManager;
	private Activity activity;

	public CommentAdapter(Activity activity, List<Notice> noticelist,
			ListView listview) {
		super(activity, 0, noticelist);
		this.activity = activity;
		initAdapter();
	}

	private void initAdapter() {
		mInflater = activity.getLayoutInflater();
		// The activity must be a BaseActivity, or this cast fails at construction.
		mThumbnailManager = ((BaseActivity) activity).getThumbnailManager();
		imgLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.commentitem, null);
			holder.time = (TextView) convertView.findViewById(R.id.commentTime);
			holder.comment = (TextView) convertView
					.findViewById(R.id.commentText);
			holder.image = (ImageView) convertView
					.findViewById(R.id.userheadImage);
			holder.name = (TextView) convertView.findViewById(R.id.userName);
			holder.quoted = (TextView) convertView
					.findViewById(R.id.quotedText);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// The position is used as is, with no clamp to the last item.
		Notice notice = this.getItem(position);

		// set image
		String imageurl=notice.getUserinfo().getUserImage();
		
		// With an empty URL no load runs, and a recycled row keeps its previous avatar.
		if(!TextUtils.isEmpty(imageurl)){
			imgLoader.displayImage(imageurl, holder.image, options);
		}
		holder.comment.setText(notice.getComments());

		// With an origin notice by user u1 whose comment is hello, the quoted line reads @u1 :
		// hello.
		if (notice.getOriginNotice() != null) {
			holder.quoted.setText("@"
					+ notice.getOriginNotice().getUserinfo().getUserName()
					+ " : " + notice.getOriginNotice().getComments());
		} else {
			// R.string.noticedeleted is an int, so setText(int resId) reads it as a string resource,
			// not as text.
			holder.quoted.setText(R.string.noticedeleted);
		}

		holder.time.setText(notice.getCreate());
		holder.name.setText(notice.getUserinfo().getUserName());
		// Fake bold is applied on each bind and changes the paint of this TextView only.
		holder.name.getPaint().setFakeBoldText(true);

		return convertView;
	}

	private static class ViewHolder {
		private TextView comment;
		private ImageView image;
		private TextView time;
		private TextView name;
		private TextView quoted;
	}
}
