/*
 * Callbacks for raw accelerometer readings and for detected shake gestures.
 */
package com.welrozo.sensor;

public interface AccelerometerListener {

	public void onAccelerationChanged(float x, float y, float z);
	
	public void onShake(float force, int indentity, GestureEvent gestureEventArgs);
	
}
