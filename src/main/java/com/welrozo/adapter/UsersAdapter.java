/*
 * Binds UserInfo entries to useritem rows with a name, an avatar and a description line. Avatars
 * go through the shared Universal Image Loader singleton with the app's default display options.
 * The signed-in user's row is labelled "me". Row taps are passed to the context, which must
 * implement OnUserItemButtonClickListener.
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
import com.welrozo.bean.UserInfo;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.ImageUtil;
import com.welrozo.util.Util;

import java.util.List;

public class UsersAdapter extends ArrayAdapter<UserInfo> {

	private static final String TAG = "UsersAdapter";
	private LayoutInflater mInflater;
	private ThumbnailManager mThumbnailManager;
	ImageLoader imgLoader;
	/**
	 * Display options shared by every avatar request from this adapter.
	 */
	DisplayImageOptions options = ImageUtil.getDefaultOption();
	private Activity activity;
	
	public UsersAdapter(Activity activity,
			List<UserInfo> users, ListView listView) {
		super(activity,0,users);
		this.activity = activity;
		// Runs after the activity field is set, since it reads the inflater and the thumbnail
		// manager through that field.
		initAdapter();
	}
	
	private void initAdapter()
	{
		mInflater = activity.getLayoutInflater();
		mThumbnailManager =  ((BaseActivity)activity).getThumbnailManager();
		imgLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.useritem, null);
			holder.name = (TextView) convertView.findViewById(R.id.itemtName);
			holder.image = (ImageView) convertView.findViewById(R.id.itemImage);
			holder.description = (TextView) convertView.findViewById(R.id.followButton);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position >= getCount()) position = getCount() - 1;
		final UserInfo userInfo = getItem(position);
		String myUserName = ((BaseActivity)getContext()).getSettings().getString(Util.OPT_Username,null);
		// The current user is found by comparing the nickname with the stored username setting. A
		// missing setting gives null, so every row is then treated as another user.
		if(!userInfo.getNickName().equals(myUserName))
		{
			holder.name.setText(userInfo.getUserName());
			holder.description.setVisibility(View.VISIBLE);
			// The literal word null and an empty string both leave the description line blank,
			// e.g. a description of null-as-text shows nothing.
			if("null".equals(userInfo.getDescription())|"".equals(userInfo.getDescription())){
				holder.description.setText("");
			}else{
				holder.description.setText(userInfo.getDescription());
			}
		}
		else
		{
			holder.name.setText(R.string.me);
			// The user's own row shows its description as it is, without the blanking rule above.
			holder.description.setText(userInfo.getDescription());
		}
		String imageUrl = userInfo.getUserImage();
		ImageView imageView = holder.image;
		// The cast runs at tap time and throws if the context does not implement the listener.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((OnUserItemButtonClickListener)getContext()).onUserImageClick(userInfo);
			}
		});
		// The default picture goes in first, so a recycled row never keeps another user's avatar.
		imageView.setImageResource(R.drawable.default_image);
		if (!TextUtils.isEmpty(imageUrl))
		{
			// The library loads and displays the image outside this call. An empty URL skips the
			// request and cancels the one still running for this view.
			imgLoader.displayImage(imageUrl, imageView, options);
		}
		else
			imgLoader.cancelDisplayTask(imageView);
			
		return convertView;
	}

	/**
	 * Child views found once for each inflated row.
	 */
	private static class ViewHolder {
		TextView name;
		ImageView image;
		TextView description;
	}
	
	/**
	 * getView here calls only onUserImageClick.
	 */
	public interface OnUserItemButtonClickListener
	{
		void onUserButtonClick(UserInfo userInfo);
		void onUserImageClick(UserInfo userInfo);
	}
}
