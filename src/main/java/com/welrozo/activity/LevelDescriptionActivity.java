/*
 * Shows a fixed layout describing the user levels; it reads nothing from the intent and wires up
 * no views.
 */
package com.welrozo.activity;

import android.os.Bundle;

import com.welrozo.R;

/**
 * Static page that explains the user levels.
 */
public class LevelDescriptionActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leveldescription);
	}
}
