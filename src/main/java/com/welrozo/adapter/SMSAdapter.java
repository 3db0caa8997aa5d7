/*
 * Renders a chat thread from Message items; each smsitem row holds two layouts, one for the other
 * party and one for the user's own messages. getView shows exactly one of them according to the
 * message's flag. It then fills that side's text and avatar, with the avatar loaded from the
 * sender's image URL through the BaseActivity's ThumbnailManager.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.activity.BaseActivity;
import com.welrozo.bean.Message;
import com.welrozo.imagemgr.ThumbnailManager;

import java.util.List;

public class SMSAdapter extends ArrayAdapter<Message> {

	private LayoutInflater mInflater;
	private ThumbnailManager mThumbnailManager;

	public SMSAdapter(Activity activity, List<Message> messagelist) {
		super(activity,0,messagelist);
		mInflater = activity.getLayoutInflater();
		mThumbnailManager =  ((BaseActivity)activity).getThumbnailManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.smsitem, null);
			holder.itemOtherLayout = (LinearLayout) convertView.findViewById(R.id.sms_item_other_layout);
			holder.itemSelfLayout = (LinearLayout) convertView.findViewById(R.id.sms_item_self_layout);
			holder.textOtherView = (TextView) convertView.findViewById(R.id.sms_TextView01);
			holder.textSelfView = (TextView) convertView.findViewById(R.id.sms_TextView02);
			holder.otherHead = (ImageView) convertView.findViewById(R.id.sms_UserHead01);
			holder.selfHead = (ImageView) convertView.findViewById(R.id.sms_UserHead02);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clamps an index past the end to the last message, e.g. position 10 with 10 messages
		// binds message 9.
		if (position >= getCount()) position = getCount() - 1;
		Message message = getItem(position);
		TextView textview = null;
		ImageView userhead = null;
		// A flag of 0 marks a message from the other party, and any other value draws it on the
		// self side. Both layouts are set on every bind because a recycled row may have shown the
		// other side.
		if(message.getIsmy()==0){
			holder.itemOtherLayout.setVisibility(View.VISIBLE);
			holder.itemSelfLayout.setVisibility(View.GONE);
			textview = holder.textOtherView;
			userhead = holder.otherHead;
		}else{
			holder.itemOtherLayout.setVisibility(View.GONE);
			holder.itemSelfLayout.setVisibility(View.VISIBLE);
			textview = holder.textSelfView;
			userhead = holder.selfHead;
		}
		// textview and userhead now point into whichever side is visible, so the rest of the
		// method needs no branching.
		textview.setText(message.getText());
		// A message without a sender gets no avatar lookup, only the default picture.
		userhead.setImageResource(R.drawable.default_image);
		if(message.getSender()!=null){
			String imageurl = message.getSender().getUserImage();
			if (!TextUtils.isEmpty(imageurl))
			{
				ThumbnailManager.Request request = new ThumbnailManager.Request(Uri.parse(imageurl),
					userhead);
				Bitmap bitmap = mThumbnailManager.loadImage(request);
				if (bitmap != null) {
					userhead.setImageBitmap(bitmap);
				}
			}
		}
		
		
		return convertView;
	}

	/**
	 * Holds the views of both sides, so switching sides on a recycled row needs no lookup.
	 */
	private static class ViewHolder {
		private LinearLayout itemOtherLayout;
		private LinearLayout itemSelfLayout;
		private TextView textOtherView;
		private TextView textSelfView;
		private ImageView otherHead;
		private ImageView selfHead;
	}
	
}
