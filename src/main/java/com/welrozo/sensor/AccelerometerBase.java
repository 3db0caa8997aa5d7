/*
 * Common state for the accelerometer manager and its gesture runners; runners override the empty
 * InternalRun and SetListener hooks to process sensor events and receive the listener.
 */
package com.welrozo.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class AccelerometerBase {
	protected Sensor sensor;
	protected float threshold;
	protected int interval;
	protected int conInterval;
	protected SensorManager sensorManager;
	protected AccelerometerListener listener;
	
	protected void InternalRun(SensorEvent event) {}
	
	protected void SetListener(AccelerometerListener listener){}

}
