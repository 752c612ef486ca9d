package com.galtalix.afgl.modifiers.easy;

/**
 * Back-out easing: overshoots past 1 on the way and settles at 1 at the end.
 */
public class EasyBackOut implements IEasyFunction {
	private static final float OVERSHOOT = 1.70158f;
	private static EasyBackOut instance;

	public static synchronized EasyBackOut getInstance() {
		if (instance == null) {
			instance = new EasyBackOut();
		}
		return instance;
	}

	@Override
	public float getPercentage(float elapsed, float duration) {
		if (duration == 0) {
			return 1;
		}
		// t runs from -1 to 0, and the result runs from 0 at the start to exactly 1 at the end.
		float t = elapsed / duration - 1;
		return t * t * ((OVERSHOOT + 1) * t + OVERSHOOT) + 1;
	}
}
