/*
 * Listens to the first accelerometer and forwards every sensor event to a gesture runner chosen by
 * SetMode, which detects shakes and calls the app's AccelerometerListener. The constructor selects
 * ShockOnce mode. startListening registers the sensor and hands the listener to the current
 * runner, and stopListening unregisters it. The private sensor, sensorManager and listener fields
 * hide the base-class fields of the same names, so runners built from this object see only the
 * base-class values.
 */
package com.welrozo.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class AccelerometerManager extends AccelerometerBase{
	
	private Context mCtx;
	private Sensor sensor;
	private SensorManager sensorManager;
	private boolean running = false;
	/**
	 * Null until isSupported first runs; after that it caches whether any accelerometer exists.
	 */
	private Boolean supported;
	private AccelerometerListener listener;
	private AccelerometerBase mRunner;
	public enum GestureMode {ShockOnce, IntesityShock};
	private  GestureMode mMode  = GestureMode.ShockOnce;
	public boolean isListening(){
		return running;
	}
	
	/**
	 * Each call builds a new runner with fresh timing state, so any shake in progress is
	 * forgotten.
	 */
	public void SetMode(GestureMode mode){
		if (mode == GestureMode.ShockOnce) {
			mRunner = new ShockOnceGestureRunner(this);
		}
		if(mode == GestureMode.IntesityShock){
			mRunner = new IntensityGestureRunner(this);
		}
		// The runners copy the base class's listener, which stays null, so the current one is
		// handed on here.
		mRunner.SetListener(listener);
	}
	
	public void stopListening(){
		// Cleared first so isListening reports false even if unregistering throws; any exception
		// is swallowed.
		running = false;
		try {
			if (sensorManager != null && sensorEventListener!= null) {
				sensorManager.unregisterListener(sensorEventListener);
			}
		} catch (Exception e) {
		}
	}
	
	
	public boolean isSupported(){
		if (supported == null) {
			if (mCtx != null) {
				sensorManager = (SensorManager) mCtx.getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				
				supported = new Boolean(sensors.size() > 0);
			} else {
				supported = Boolean.FALSE;
			}
		}
		return supported;
	}

	public void configure(int nThreshold, int nInterval){
		
	}
	
	public AccelerometerManager(Context context) {
		this.mCtx = context;
		// Field initializers run before this body, so mMode is already ShockOnce and
		// sensorEventListener already exists.
		SetMode(mMode);
		Log.w("test", "brand:" + Build.BRAND + "   board:" + Build.BOARD +"       device:" + Build.DEVICE +
				"     model:" + Build.MODEL +"   product:" + Build.PRODUCT +"   version:");
	}

	public void startListening(AccelerometerListener accelerometerListener){
		sensorManager = (SensorManager) mCtx.getSystemService(Context.SENSOR_SERVICE);
		
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		
		// With no accelerometer nothing is registered, running stays false and the listener is not
		// stored.
		if (sensors.size() > 0) {
			sensor = sensors.get(0);
			running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
		
			this.listener = accelerometerListener;
			mRunner.SetListener(accelerometerListener);
		}
	}
	
	public void startListening(AccelerometerListener accelerometerListener,int nThreshold, int nInterval) {
		this.configure(nThreshold, nInterval);
		this.startListening(accelerometerListener);
	}
		
	/**
	 * Reads mRunner on each event, so a later SetMode takes effect without registering again.
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		@Override
		public void onSensorChanged(SensorEvent event) {
			mRunner.InternalRun(event);
		}
	};
}
