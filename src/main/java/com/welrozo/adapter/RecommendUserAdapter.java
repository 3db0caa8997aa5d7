/*
 * Binds UserInfo entries to useritem2 rows with a name, an avatar and a checkbox, taking each
 * checked state from a parallel Boolean list by position. The row for the signed-in user is found
 * by comparing against the stored username setting; it shows a "me" label and no checkbox.
 * Checkbox toggles and row taps are forwarded to the context, which must implement
 * OnUserItemCheckClickListener. The adapter only reads the checked list, so a toggle survives a
 * rebind only if the listener records it in that list.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.activity.BaseActivity;
import com.welrozo.bean.UserInfo;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.Util;

import java.util.List;

public class RecommendUserAdapter extends ArrayAdapter<UserInfo> {

	private static final String TAG = "RecommendUserAdapter";
	private LayoutInflater mInflater;
	private ThumbnailManager mThumbnailManager;
	/**
	 * Indexed by the same positions as the user list, so it must hold at least as many entries as
	 * there are users.
	 */
	private List<Boolean> usersCheck;

	public RecommendUserAdapter(Activity activity,
			List<UserInfo> users, ListView listView,List<Boolean> usersCheck) {
		super(activity,0,users);
		this.usersCheck = usersCheck;
		mInflater = activity.getLayoutInflater();
		mThumbnailManager =  ((BaseActivity)activity).getThumbnailManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.useritem2, null);
			holder.text = (TextView) convertView.findViewById(R.id.itemText);
			holder.image = (ImageView) convertView.findViewById(R.id.itemImage);
			holder.check = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position >= getCount()) position = getCount() - 1;
		final UserInfo userInfo = getItem(position);
		// Read on every bind. A missing setting yields null, which equals no name, so every row
		// then counts as another user.
		String myUserName = ((BaseActivity)getContext()).getSettings().getString(Util.OPT_Username,null);
		if(!userInfo.getUserName().equals(myUserName))
		{
			holder.text.setText(userInfo.getUserName());
			// The recycled row's listener still reports its previous position, so it is removed first.
			holder.check.setOnCheckedChangeListener(null);
			holder.check.setChecked(this.usersCheck.get(position));
			holder.check.setVisibility(View.VISIBLE);
			// Final copy for the listener, which reports the clamped position.
			final int myPos = position;
			holder.check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					((OnUserItemCheckClickListener)getContext()).onUserCheckClick(myPos, isChecked);
				}
			});
		}
		else
		{
			holder.text.setText(R.string.me);
			holder.check.setVisibility(View.GONE);
		}
		// Applied in both branches, so the "me" label is bold too.
		holder.text.getPaint().setFakeBoldText(true);
		String imageUrl = userInfo.getUserImage();
		ImageView imageView = holder.image;
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((OnUserItemCheckClickListener)getContext()).onUserImageClick(userInfo);
			}
		});
		// Default picture first, replaced only when the manager returns a bitmap straight away.
		imageView.setImageResource(R.drawable.default_image);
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
	 * Holds the row's child views and is tagged onto the inflated row.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView text;
		CheckBox check;
	}
	
	/**
	 * The hosting context must implement this; both casts in getView run at tap time and throw
	 * ClassCastException otherwise.
	 */
	public interface OnUserItemCheckClickListener
	{
		void onUserCheckClick(int pos,Boolean isChecked);
		void onUserImageClick(UserInfo userInfo);
	}
}
