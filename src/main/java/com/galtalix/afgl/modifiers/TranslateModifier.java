/*
 * Moves an entity in x and y together, with x as DoubleModifier's value A and y as its value B.
 */
package com.galtalix.afgl.modifiers;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.modifiers.easy.IEasyFunction;

/**
 * Add a translate modifier.
 * 
 */
public class TranslateModifier extends DoubleModifier {
	/**
	 * The start point is the entity's position when this modifier is constructed, so any move made
	 * before the first update is overwritten by that start.
	 */
	public TranslateModifier(float duration, Entity entity, float toValueX,
			float toValueY) {
		super(duration, entity.getX(), toValueX, entity.getY(), toValueY,
				IEasyFunction.DEFAULT);
	}

	public TranslateModifier(final float duration, final Entity entity,
			final float toValueX, final float toValueY,
			final IEasyFunction easyFunction) {
		super(duration, entity.getX(), toValueX, entity.getY(), toValueY,
				easyFunction);
	}

	/**
	 * Here the start point is given explicitly, in the order x from, x to, y from, y to.
	 */
	public TranslateModifier(final float duration, final float fromValueX,
			final float toValueX, final float fromValueY, final float toValueY) {
		super(duration, fromValueX, toValueX, fromValueY, toValueY,
				IEasyFunction.DEFAULT);
	}

	public TranslateModifier(final float duration, final float fromValueX,
			final float toValueX, final float fromValueY,
			final float toValueY, final IEasyFunction easyFunction) {
		super(duration, fromValueX, toValueX, fromValueY, toValueY, easyFunction);
	}

	@Override
	public void onSetValues(final Entity entity,
			final float percentageDone, final float valueA, final float valueB) {
		// Sets both coordinates in one call on each update.
		entity.setXY(valueA, valueB);
	}
}
