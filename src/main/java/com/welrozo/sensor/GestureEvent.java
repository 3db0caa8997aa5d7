/*
 * Shake details passed to onShake: axis deltas, dominant axis and count.
 */
package com.welrozo.sensor;

public class GestureEvent {
	public enum MaxAxis {X , Y ,Z};
	public float dx;
	public float dy;
	public float dz;
	
	public MaxAxis axis;
	public int count;
}
