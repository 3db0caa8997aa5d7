/*
 * Lists Message items in rows of the messageitem layout, each showing a user's avatar, user name
 * and the message text. Which user a row shows depends on whether the message is the current
 * user's own. Avatars come from the hosting BaseActivity's ThumbnailManager, and rows are recycled
 * through a ViewHolder stored in the view tag.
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
import com.welrozo.bean.Message;
import com.welrozo.imagemgr.ThumbnailManager;

import java.util.List;

public class MessagesAdapter extends ArrayAdapter<Message> {
	private static final String TAG = "MessagesAdapter";
	private Activity activity;
	private ThumbnailManager mThumbnailManager;
	private LayoutInflater mInflater;
	private ListView listview;

	public MessagesAdapter(final Activity activity, List<Message> messagelist, ListView listview) {
		super(activity, 0, messagelist);

		this.activity = activity;
		this.listview = listview;
		mInflater = activity.getLayoutInflater();
		// The hosting activity must be a BaseActivity for this cast to succeed, or a
		// ClassCastException is thrown.
		mThumbnailManager = ((BaseActivity) activity).getThumbnailManager();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only tagged views are reused; an untagged one is discarded in favour of a fresh
		// inflation.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.messageitem, null);
			holder.userimage = (ImageView) convertView.findViewById(R.id.userheadImage);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.message = (TextView) convertView.findViewById(R.id.message_content);
			convertView.setTag(holder);
		}

		// An overlarge position binds the last message, e.g. 10 messages and position 12 give
		// message 9.
		final Message message = getItem(position >= getCount() ? getCount() - 1 : position);

		// Request a image loading.
		final ImageView imageView = holder.userimage;
		String imageUrl = "";
		String username = "";

		// For the user's own messages show the recipient, otherwise the sender
		if (message.getIsmy() == 1) {
			imageUrl = message.getRecipient().getUserImage();
			username = message.getRecipient().getUserName();
		} else {
			// Any getIsmy value other than 1, such as 0, lands in this branch.
			imageUrl = message.getSender().getUserImage();
			username = message.getSender().getUserName();

		}

		// The default picture goes in first, so a recycled row never keeps another user's avatar.
		// Only a non-null bitmap is applied over it.
		imageView.setImageResource(R.drawable.default_image);
		if (!TextUtils.isEmpty(imageUrl)) {
			// Pairs the avatar URI with the image view, and applies only a bitmap that loadImage
			// returns at once.
			ThumbnailManager.Request request = new ThumbnailManager.Request(Uri.parse(imageUrl), imageView);
			Bitmap bitmap = mThumbnailManager.loadImage(request);

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

		// Name and text are set on every bind, even when empty, so a recycled row never keeps the
		// previous message's text.
		holder.username.setText(username);
		holder.message.setText(message.getText());

		return convertView;
	}

	/**
	 * The ViewHolder pattern increases the speed of ListViews by caching
	 * subviews.
	 */
	private static class ViewHolder {
		private ImageView userimage;
		private TextView username;
		private TextView message;
	}
}
