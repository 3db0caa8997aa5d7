/*
 * Reports at most one shake per second and passes every sample to onAccelerationChanged. A sample
 * is a shake when its magnitude differs from the previous sample's by more than 14 minus
 * BuloApplication.getSensorIndex(). It is reported only if the previous over-threshold sample came
 * at least interval earlier and the last report at least conInterval earlier.
 */
package com.welrozo.sensor;

import android.hardware.SensorEvent;

import com.welrozo.app.BuloApplication;
import com.welrozo.sensor.GestureEvent.MaxAxis;

public class ShockOnceGestureRunner extends AccelerometerBase {

	/**
	 * Nanosecond gaps of 0.1 s and 1 s; as statics they hide the base fields the constructor sets.
	 */
	private static int interval = 100000000;
	private static int conInterval = 1000000000;
	private long now = 0;
	private long lastUpdate = 0;
	private long lastShake = 0;
	private long lastNotify = 0;
	private float x = 0;
	private float y = 0;
	private float z = 0;
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;
	private float force = 0;

	GestureEvent eventArgs = new GestureEvent();

	public ShockOnceGestureRunner(AccelerometerBase accelerometerRunner) {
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

			force = (float) Math.abs(Math.sqrt(x * x + y * y + z * z) - Math.sqrt(lastX * lastX + lastY * lastY + lastZ * lastZ));
			// The threshold is read for each sample; a sensor index of 4 gives 14 - 4 = 10.
			if (force > Float.valueOf((14 - BuloApplication.getSensorIndex()) + "") ) {

				if (now - lastShake >= interval) {
					if (now - lastNotify >= conInterval) {

						eventArgs.dx = x - lastX;
						eventArgs.dy = y - lastY;
						eventArgs.dz = z - lastZ;

						MaxAxis max = (Math.abs(eventArgs.dx) > Math.abs(eventArgs.dy)) ? MaxAxis.X : MaxAxis.Y;
						if (max == MaxAxis.X) {
							eventArgs.axis = (Math.abs(eventArgs.dx) > Math.abs(eventArgs.dz)) ? MaxAxis.X : MaxAxis.Z;
						} else {
							eventArgs.axis = (Math.abs(eventArgs.dy) > Math.abs(eventArgs.dz)) ? MaxAxis.Y : MaxAxis.Z;
						}

						// Identity is always 0, and count is never set here.
						listener.onShake(force, 0, eventArgs);

						lastNotify = now;
					}
				}

				// Updated on every over-threshold sample, reported or not, so shake samples
				// arriving less than 0.1 s apart keep postponing a report until a pause.
				lastShake = now;
			}

			lastX = x;
			lastY = y;
			lastZ = z;
			lastUpdate = now;
		}
		listener.onAccelerationChanged(x, y, z);
	}

	@Override
	public void SetListener(AccelerometerListener listener) {
		this.listener = listener;
	}

}
