/*
 * Interpolates one float between a start and an end value. On each BaseModifier update it asks the
 * easing function for a fraction and passes start plus that fraction of the difference to
 * onSetValue.
 */
package com.galtalix.afgl.modifiers;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.modifiers.easy.IEasyFunction;

/**
 * Modifier animating a single value.
 * 
 */
public abstract class SingleModifier extends BaseModifier {

	/** Start value of animation. */
	protected float fromValue;
	/** End value of animation. */
	protected float toValue;
	/** Value difference. */
	protected float valueDiff;
	/** Animation modifier function */
	protected final IEasyFunction easyFunction;

	public SingleModifier(final float duration, final float fromValue,
			final float toValue, final IEasyFunction easyFunction) {
		super(duration);
		this.fromValue = fromValue;
		this.toValue = toValue;
		this.easyFunction = easyFunction;
		this.valueDiff = toValue - fromValue;
	}

	@Override
	public void onModifierUpdate(final float secondsElapsed, final Entity entity) {
		// Uses the total elapsed time, not the frame step, so values are absolute. For example,
		// going from 0 to 100 at an eased fraction of 0.25 gives 25.
		final float percentageDone = this.easyFunction.getPercentage(
				this.getSecondsElapsed(), this.duration);
		this.onSetValue(entity, percentageDone, this.fromValue
				+ (this.valueDiff * percentageDone));
	}

	public abstract void onSetValue(final Entity entity,
			final float percentageDone, final float value);

	@Override
	public void onRevert() {
		// Swapping the endpoints and resetting the time makes each repeat run backwards from where
		// the last one ended.
		final float temp = this.fromValue;
		this.fromValue = this.toValue;
		this.toValue = temp;
		this.valueDiff = this.toValue - this.fromValue;
		this.reset();
	}

}
