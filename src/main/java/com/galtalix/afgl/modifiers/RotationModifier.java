/*
 * Animates an entity's rotation from one angle to another, easing by IEasyFunction.DEFAULT unless
 * another function is given.
 */
package com.galtalix.afgl.modifiers;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.modifiers.easy.IEasyFunction;

/**
 * Add a rotation modifier.
 * 
 */
public class RotationModifier extends SingleModifier {
	public RotationModifier(final float duration, final float fromAngle,
			final float toAngle) {
		super(duration, fromAngle, toAngle, IEasyFunction.DEFAULT);
	}

	public RotationModifier(final float duration, final float fromAngle,
			final float toAngle, final IEasyFunction easyFunction) {
		super(duration, fromAngle, toAngle, easyFunction);
	}

	/**
	 * Writes the interpolated angle to the entity on each update and ignores the percentage.
	 */
	@Override
	public void onSetValue(final Entity entity,
			final float percentageDone, final float angleValue) {
		entity.setRotation(angleValue);
	}
}
