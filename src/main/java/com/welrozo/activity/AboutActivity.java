/*
 * Shows the about screen: onCreate loads the layout and sets a BitmapDrawable decoded from a raw
 * resource as the layout's background. It then appends the package's version name to the version
 * label's existing text. onDestroy undoes the background work so the decoded image memory is freed
 * when the screen goes away.
 */
package com.welrozo.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrozo.R;

public class AboutActivity extends BaseActivity{
	private static final String TAG = "AboutActivity";
	private LinearLayout backgroundLayout = null;
	private BitmapDrawable bmpDrawImg = null;
	
	@Override
	protected void onDestroy() {
		if (backgroundLayout != null) {
			// Detaching the callback stops the drawable from keeping a reference back to the
			// layout after the activity is destroyed.
			backgroundLayout.getBackground().setCallback(null);
		}
		// The isRecycled check keeps the bitmap from being recycled twice.
		if (bmpDrawImg != null && !bmpDrawImg.getBitmap().isRecycled()){
			bmpDrawImg.getBitmap().recycle();
			Log.d(TAG,"background recycled");
		}
		
		
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"onCreate");
		setContentView(R.layout.about);
		findSetBackgound();
		TextView version = (TextView)findViewById(R.id.version);
		// If the package lookup fails, getVersionName returns null and the label ends in ": null".
		version.setText(version.getText() + ": " + getVersionName());

	}
	
	private void findSetBackgound(){
		backgroundLayout = (LinearLayout)findViewById(R.id.about_background);
		bmpDrawImg = new BitmapDrawable(getResources().openRawResource(R.drawable.loading_newyear));
		backgroundLayout.setBackgroundDrawable(bmpDrawImg);
	}
	
	private String getVersionName(){
		String versionName = null;
		try {
			// The package is looked up by a fixed name; NameNotFoundException leaves versionName
			// null.
			PackageInfo pinfo = getPackageManager().getPackageInfo("com.welrozo", 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			//do nothing
		}
		return versionName;
	}
}
