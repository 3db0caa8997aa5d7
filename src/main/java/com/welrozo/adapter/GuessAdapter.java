/*
 * Binds a list of Guess items to rows of the homeobjectview layout, each showing the guess
 * picture, its title and a badge that tells whether the end date has passed. getView reuses a
 * row's ViewHolder when the recycled view carries one, and otherwise inflates the layout and
 * caches its three subviews. Pictures come from the ThumbnailManager owned by the hosting
 * BaseActivity. Tapping a row opens GuessActivity for that guess.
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
import com.welrozo.activity.GuessActivity;
import com.welrozo.bean.Guess;
import com.welrozo.imagemgr.ThumbnailManager;
import com.welrozo.util.Util;

import java.util.List;

public class GuessAdapter extends ArrayAdapter<Guess> {
	private static final String TAG = "VoteAdapter";
	private Activity activity;
	private ThumbnailManager mThumbnailManager;
	private LayoutInflater mInflater;
	private ListView listView;

	/**
	 * The activity must be a BaseActivity, because its ThumbnailManager is fetched through a cast;
	 * any other Activity fails here with a ClassCastException.
	 */
	public GuessAdapter(final Activity activity, List<Guess> objectlist, ListView listview) {
		super(activity, 0, objectlist);

		this.activity = activity;
		this.listView = listview;
		mInflater = activity.getLayoutInflater();
		mThumbnailManager = ((BaseActivity) activity).getThumbnailManager();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled view without a tag is treated as new and inflated again, so only tagged views
		// reuse their holder.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.homeobjectview, null);
			holder.commentText = (TextView) convertView.findViewById(R.id.objectComment);
			holder.objectImage = (ImageView) convertView.findViewById(R.id.objectImage);
			holder.guessingBadge = (ImageView) convertView.findViewById(R.id.isvoting);
			convertView.setTag(holder);
		}

		// Positions past the end are clamped to the last item, so with 5 items a request for
		// position 7 binds item 4.
		final Guess guess = getItem(position >= getCount() ? getCount() - 1 : position);

		// Request a image loading.
		ImageView imageView = holder.objectImage;
		// A new listener is set on every bind, so a recycled row opens the guess it currently
		// shows, captured through the final local.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, GuessActivity.class);
				// Only the guess id travels to GuessActivity, under the Util.GUESSID key.
				intent.putExtra(Util.GUESSID, guess.getId());
				activity.startActivity(intent);
			}
		});

		// Show whether guessing is still open, based on the end date
		long timeLeft = Util.StringToDate(guess.getEnddate()).getTime() - System.currentTimeMillis();
		// timeLeft is in milliseconds, so an end date equal to or earlier than now shows
		// the closed marker.
		if (timeLeft > 0) {
			holder.guessingBadge.setImageResource(R.drawable.voting);
		} else {
			holder.guessingBadge.setImageResource(R.drawable.voted);
		}

		String imageUrl = guess.getPicture();
		if (!TextUtils.isEmpty(imageUrl)) {
			// The request pairs the parsed URI with the target view; only a bitmap that loadImage
			// returns at once is set here.
			ThumbnailManager.Request request = new ThumbnailManager.Request(Uri.parse(imageUrl), imageView);
			Bitmap bitmap = mThumbnailManager.loadImage(request);

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}

		}

		if (!TextUtils.isEmpty(guess.getTitle())) {
			holder.commentText.setText(guess.getTitle());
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
		private ImageView guessingBadge;
	}
}
