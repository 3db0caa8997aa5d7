/*
 * Treats every sample whose acceleration magnitude differs from the previous sample's by more than
 * 12 as a shake, and groups shakes into bursts. Shakes in one burst share a random identity and a
 * rising count. A gap longer than one second between shakes starts a new burst. One GestureEvent
 * is reused and overwritten for each callback.
 */
package com.welrozo.sensor;

import android.hardware.SensorEvent;

import com.welrozo.sensor.GestureEvent.MaxAxis;

import java.util.Random;

public class IntensityGestureRunner extends AccelerometerBase {

	/**
	 * InternalRun reads these private values, not the base-class fields the constructor sets;
	 * conInterval is in nanoseconds, like event.timestamp.
	 */
	private float threshold = 12;
	private int conInterval = 1000000000;
	private long now = 0;
	private long lastUpdate = 0;
	private long lastShake = 0;
	private float x = 0,y = 0,z = 0;
	private float lastX = 0,lastY = 0,lastZ = 0;
	private float force = 0;
	private int indentity = 0;
	private Random mrandom = new Random();
	
	GestureEvent eventArgs = new GestureEvent();
	
	public IntensityGestureRunner(AccelerometerBase accelerometerRunner) {
		super.conInterval = accelerometerRunner.conInterval;
		super.threshold = accelerometerRunner.threshold;
		this.listener = accelerometerRunner.listener;
	}

	@Override
	public void InternalRun(SensorEvent event) {
		now = event.timestamp;
		
		x = event.values[0];
		y = event.values[1];
		z = event.values[2];
		
		if (lastUpdate == 0) {
			lastUpdate = now;
			lastShake = now;
			lastX = x;
			lastY = y;
			lastZ = z;
		} else {
			
			// This is a difference of magnitudes: after (0,0,9.8), a sample of (0,0,25) gives a
			// force of 15.2, a shake, while a rotation of equal magnitude gives 0.
			force = (float) Math.abs(Math.sqrt(x * x + y * y + z * z) - Math.sqrt(lastX * lastX + lastY *lastY + lastZ * lastZ));

			if (force > threshold) {
				if (indentity == 0) {
					indentity = mrandom.nextInt();
				}
				if (now - lastShake > conInterval) {
					indentity = mrandom.nextInt();
					eventArgs.count = 0;
				}
				
				eventArgs.count ++;
				eventArgs.dx = x - lastX;
				eventArgs.dy = y - lastY;
				eventArgs.dz = z - lastZ;
				
				// Picks the axis with the largest change, with ties going to Y, then Z; dx=3,
				// dy=-5, dz=4 gives Y.
				MaxAxis max = (Math.abs(eventArgs.dx) > Math.abs(eventArgs.dy)) ? MaxAxis.X : MaxAxis.Y;
				if (max == MaxAxis.X) {
					eventArgs.axis = (Math.abs(eventArgs.dx) > Math.abs(eventArgs.dz)) ? MaxAxis.X : MaxAxis.Z;
				} else {
					eventArgs.axis = (Math.abs(eventArgs.dy) > Math.abs(eventArgs.dz)) ? MaxAxis.Y : MaxAxis.Z;
				}
				
				listener.onShake(force, indentity, eventArgs);
				
				lastShake = now;
			}
			lastX = x;
			lastY = y;
			lastZ = z;
			lastUpdate = now;
		}
	}

	@Override
	public void SetListener(AccelerometerListener listener) {
		this.listener = listener;
	}
	
}
