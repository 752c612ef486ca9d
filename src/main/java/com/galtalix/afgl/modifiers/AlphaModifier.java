/*
 * Animates an entity's alpha between two values over a duration, easing by IEasyFunction.DEFAULT
 * unless another function is given.
 */
package com.galtalix.afgl.modifiers;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.modifiers.easy.IEasyFunction;

/**
 * Add an alpha modifier.
 * 
 */
public class AlphaModifier extends SingleModifier {
    public AlphaModifier(final float duration, final float fromAlpha,
            final float toAlpha) {
        super(duration, fromAlpha, toAlpha, IEasyFunction.DEFAULT);
    }

    public AlphaModifier(final float duration, final float fromAlpha,
            final float toAlpha, final IEasyFunction easyFunction) {
        super(duration, fromAlpha, toAlpha, easyFunction);
    }

    /**
     * Writes the interpolated value received from SingleModifier straight to the entity and
     * ignores the percentage.
     */
    @Override
    public void onSetValue(final Entity entity,
            final float percentageDone, final float alphaValue) {
        entity.setAlpha(alphaValue);
    }
}
