/*
 * Reuses the single-image layout to load a remote avatar into its large view. The URL comes only
 * from the intent, and nothing else on the screen is set up.
 */
package com.welrozo.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.welrozo.R;

/**
 * Shows a user's avatar full size, from the String extra "imageUrl".
 */
public class ShowUserHeaderImgAct extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimage);
		imgLoader.displayImage(getIntent().getStringExtra("imageUrl"),
				(ImageView) findViewById(R.id.imagelarge), options);
	}
}
