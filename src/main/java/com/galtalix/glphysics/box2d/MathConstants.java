package com.galtalix.glphysics.box2d;

public class MathConstants {
	/**
	 * PI rounded to float precision.
	 */
	public static final float PI = 3.1415927f;
	/**
	 * These are not final, so they can be reassigned at runtime.
	 */
	public static float PI_TWICE = PI * 2;
	public static float PI_HALF = PI / 2;

	/**
	 * Define this so we don't have to do the division every time at runtime.
	 */
	public static final float RAD_TO_DEG = 180 / PI;

	/**
	 * Define this so we don't have to do the division every time at runtime.
	 */
	public static final float DEG_TO_RAD = PI / 180;
}
