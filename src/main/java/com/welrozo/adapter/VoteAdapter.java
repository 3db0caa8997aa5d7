/*
 * Fills homeobjectview rows with each Vote's picture, title and a badge that shows whether voting
 * is still open. Tapping a row starts ShowVoteActivity with the vote's id. Pictures come from the
 * hosting BaseActivity's ThumbnailManager, and the open or closed state is decided at bind time
 * against the current clock.
 */
package com.welrozo.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.welrozo.activity.ShowVoteActivity;
import com.welrozo.bean.Vote;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.Util;

import java.util.List;

public class VoteAdapter extends ArrayAdapter<Vote> {

	private static final String TAG = "VoteAdapter";
	private LayoutInflater mInflater;
	private ThumbnailManager mThumbnailManager;
	private ListView listView;
	private Activity activity;

	public VoteAdapter(Activity activity,
			List<Vote> objectlist, ListView listview) {
		super(activity,0,objectlist);
		this.activity = activity;
		listView = listview;
		mInflater = activity.getLayoutInflater();
		mThumbnailManager =  ((BaseActivity)activity).getThumbnailManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.homeobjectview, null);
			holder.commentText = (TextView) convertView.findViewById(R.id.objectComment);
			holder.objectImage = (ImageView) convertView.findViewById(R.id.objectImage);
			holder.votingBadge = (ImageView) convertView.findViewById(R.id.isvoting);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An index past the end binds the last vote, e.g. position 5 with 5 votes binds vote 4.
		if (position >= getCount()) position = getCount() - 1;
		
		// Final so the click listener below can read it.
		final Vote vote = getItem(position);

		ImageView imageView = holder.objectImage;
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				Intent intent = new Intent(activity,ShowVoteActivity.class);
				// Only the id is passed, not the Vote object.
				intent.putExtra(Util.VOTEID, vote.getId());
				activity.startActivity(intent);
			}
		});
		String imageUrl = vote.getPicture();
		
		// A null or empty picture URL makes no request; a bitmap returned at once is shown.
		if (!TextUtils.isEmpty(imageUrl))
		{
			ThumbnailManager.Request request = new ThumbnailManager.Request(Uri.parse(imageUrl),
				imageView);
			Bitmap bitmap = mThumbnailManager.loadImage(request);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		if(!TextUtils.isEmpty(vote.getTitle())){
			holder.commentText.setText(vote.getTitle());
		}
		
		// The end date is parsed on each bind and compared with the system clock in milliseconds.
		// A positive gap shows the voting badge, e.g. an end one hour ahead gives 3,600,000. A gap
		// of zero or less shows the voted badge.
		if(Util.StringToDate(vote.getEnddate()).getTime()-System.currentTimeMillis()>0){
			holder.votingBadge.setImageResource(R.drawable.voting);
		}else{
			holder.votingBadge.setImageResource(R.drawable.voted);
		}
		return convertView;
	}

	/**
	 * Child views found once at inflation.
	 */
	private static class ViewHolder {
		private TextView commentText;
		private ImageView objectImage;
		private ImageView votingBadge;
	}
}
