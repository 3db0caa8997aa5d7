/*
 * Shows one picture in the large image view. It decodes a local file or loads a remote URL,
 * depending on the intent extras. It can also hand the picture on to the posting screen.
 */
package com.welrozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welrozo.R;
import com.welrozo.util.ImageUtil;
import com.welrozo.util.Util;

/**
 * Shows one picture: a local file (Util.IMAGELOCAL, a screen grab) or a remote one
 * (Util.IMAGEURL). With Util.SHOW_POST_MESSAGE set, a button posts the grab: it opens
 * PostMessageActivity as a picture post with this screen's extras (tribe, topic, file, channel,
 * image signature).
 */
public class ShowImageDetail extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimage);
		ImageView imageView = (ImageView) findViewById(R.id.imagelarge);

		String localPath = getIntent().getStringExtra(Util.IMAGELOCAL);
		// A local path wins over a URL. The URL extra is read only when no local path was given.
		if (localPath != null) {
			imageView.setImageBitmap(ImageUtil.decodeFile(localPath));
		} else {
			imgLoader.displayImage(getIntent().getStringExtra(Util.IMAGEURL), imageView, options);
		}

		if (getIntent().getBooleanExtra(Util.SHOW_POST_MESSAGE, false)) {
			View post = findViewById(R.id.gototvezu);
			post.setVisibility(View.VISIBLE);
			post.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, PostMessageActivity.class);
		// Copies every extra of this screen, so the posting screen gets the same tribe, topic,
		// file and channel values. POSTTYPE is set afterwards, so it replaces any incoming value.
		intent.putExtras(getIntent());
		intent.putExtra(Util.POSTTYPE, PostMsgType.PostPic.getType());
		startActivity(intent);
		// Removes this viewer from the back stack, so Back from the posting screen skips it.
		finish();
	}
}
