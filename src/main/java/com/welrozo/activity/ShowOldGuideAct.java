/*
 * Shows a guide screen; tapping it opens the tribe screen with group id 1158, closes the guide and
 * records "issecshow" as true in the "tvbuluo" preferences.
 */
package com.welrozo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.welrozo.R;
import com.welrozo.util.Util;

public class ShowOldGuideAct extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showsecondguide);
		
		findViewById(R.id.showsecondguide).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowOldGuideAct.this,BuluoActivity.class);
				intent.putExtra(Util.BULUOID, 1158);
				
				startActivity(intent);
				finish();
				// finish() only asks for the close, so this write still runs.
				SharedPreferences settings = getSharedPreferences("tvbuluo", MODE_PRIVATE);
				settings.edit().putBoolean("issecshow", true).commit();
				
			}
		});
	}
}
