/*
 * Displays one program's name, time span, description, poster, watcher count and check-in count.
 * The program comes from the first available of three sources: the instance retained across a
 * configuration change, a Program parcel in the intent, or a background fetch by id.
 * updateProgramInfo is the single path that stores the program and fills the views, so the
 * retained instance stays current. A shake detector shared by all instances listens between
 * onResume and onPause and answers a shake only with a toast.
 */
package com.welrozo.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrozo.R;
import com.welrozo.bean.Program;
import com.welrozo.http.BuloError;
import com.welrozo.http.BuloException;
import com.welrozo.imagemgr.ThumbnailManager.Request;
import com.welrozo.sensor.AccelerometerListener;
import com.welrozo.sensor.AccelerometerManager;
import com.welrozo.sensor.AccelerometerManager.GestureMode;
import com.welrozo.sensor.GestureEvent;
import com.welrozo.util.DialogUtils;
import com.welrozo.util.Util;

public class ProgramActivity extends BaseActivity implements OnClickListener ,AccelerometerListener {

	private final static String TAG = "ProgramActivity";
	
	private TextView timeView;
	private TextView descriptionView;
	private TextView watcherView;
	private TextView checkinView;
	private ImageView programImage; 
	
	private Program program;
    
	/**
	 * Static, so it is built once with the first instance as its context and reused by later
	 * instances.
	 */
	private static AccelerometerManager accelerometerManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.program);
        setShake(true);
        
        if (accelerometerManager == null) {
        	accelerometerManager = new AccelerometerManager(this);
        	// The ShockOnce mode is set only at creation; later instances keep whatever mode the
        	// shared manager has.
        	accelerometerManager.SetMode(GestureMode.ShockOnce);
        	
        }
        timeView = (TextView) findViewById(R.id.programtime);
        programImage = (ImageView) findViewById(R.id.programposter);
        descriptionView = (TextView) findViewById(R.id.program_des);
        watcherView = (TextView) findViewById(R.id.program_watch);
        checkinView = (TextView) findViewById(R.id.program_checkinnum);
        
        // Non-null after a configuration change, because onRetainNonConfigurationInstance hands
        // back the current program.
        Program p = (Program) getLastNonConfigurationInstance();
        if(p != null){
        	updateProgramInfo(p);
        }else{
    		program = getIntent().getParcelableExtra(Util.PROGRAM);
    		if(program != null){
    			updateProgramInfo(program);
    		}else{
    			// Without a parcel, the id extra is fetched; a missing extra yields id 0.
    			new GetProgramInfoTask(getIntent().getIntExtra(Util.PROGRAMID, 0)).execute();
    		}
        }
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	// Pairs with startListening in onResume, so shakes are handled only while the screen is in
    	// the foreground.
    	if (accelerometerManager != null) {
			accelerometerManager.stopListening();
		}
    }

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Null if no program was received yet or the fetch failed; the next onCreate then falls
		// back to the intent.
		return program;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() runs first, and the key still goes to the default handler, whose result is
		// returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void updateProgramInfo(Program p) {
		// Stored first, because the lines below read the field rather than the parameter.
		this.program = p;
		setHeadTitle(p.getProgramName());
		// With no start time, the time row keeps its layout text; the end time is passed through
		// as is.
		if (p.getStartTime() != null) {
			timeView.setText(Util.getHourMinute(program.getStartTime(), program.getEndTime()));
		}
		
		if (!TextUtils.isEmpty(program.getDescription())) {
			descriptionView.setText(program.getDescription());	
		}else{
			descriptionView.setText(R.string.nodescription);
		}
		if(!TextUtils.isEmpty(program.getPoster())){
			Uri uri = Uri.parse(program.getPoster());
			Request rt = new Request(uri, programImage);
			// Only a bitmap the thumbnail manager returns right away is set here; a null return
			// leaves the view unchanged in this method.
			Bitmap poster = getThumbnailManager().loadImage(rt);
			if(poster != null){
				programImage.setImageBitmap(poster);
			}
		}
		watcherView.setText(String.valueOf(program.getWatchers()));
		checkinView.setText(String.valueOf(program.getCheckinnum()));
	}
	
	private class GetProgramInfoTask extends AsyncTask<Integer, Void, Program> {
		Dialog dialog;
		BuloError error;
		int pid;
		
		GetProgramInfoTask(int pid){
			this.pid = pid;
		}
		
		@Override
		public void onPreExecute() {
			dialog = DialogUtils.showProgressDialog(ProgramActivity.this, R.string.waiting, null);
		}
	
		@Override
		protected Program doInBackground(Integer... params) {
			Program result = null;
			try {
				// A BuloException is kept in error and result stays null; onPostExecute picks its
				// branch on error, not on result.
				result = getBuloAPI().getProgramInfo(pid);
			} catch (BuloException e) {
				error = e.getError();
			}
			
			return result;
		}
		
		@Override
		public void onPostExecute(Program result) {
			DialogUtils.dismissProgressDialog(dialog);
			if (error != null) {
				DialogUtils.toastBuloError(getApplication(), error);
			} else {
				updateProgramInfo(result);
			}
		}
	}

	@Override
	public void onAccelerationChanged(float x, float y, float z) {
		
	}

	@Override
	public void onShake(float force, int guid, GestureEvent msg) {
		showToast(R.string.cannotshots);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listening starts only when setShake(true) from onCreate is in effect and the manager
		// reports an accelerometer.
		if (isShake()) {
            if (accelerometerManager.isSupported()) {
            	accelerometerManager.startListening(this);
            }
        }
	}

}
