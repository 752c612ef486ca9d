/*
 * Adds a second value B that is interpolated in lockstep with SingleModifier's value A, so each
 * update hands subclasses both values through onSetValues.
 */
package com.galtalix.afgl.modifiers;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.modifiers.easy.IEasyFunction;

public abstract class DoubleModifier extends SingleModifier {

    protected float fromValueB;
    protected float toValueB;
    protected float valueDiffB;

    public DoubleModifier(final float duration, final float fromValueA,
            final float toValueA, final float fromValueB, final float toValueB,
            final IEasyFunction easyFunction) {
        super(duration, fromValueA, toValueA, easyFunction);

        this.fromValueB = fromValueB;
        this.toValueB = toValueB;

        this.valueDiffB = this.toValueB - this.fromValueB;
    }

    @Override
    public void onSetValue(final Entity entity,
            final float percentageDone, final float valueA) {
        // B uses the same eased percentage as A. With B going from 10 to 30 at 0.5 done, it gets
        // 10 + 20 * 0.5 = 20.
        this.onSetValues(entity, percentageDone, valueA, this.fromValueB
                + (this.valueDiffB * percentageDone));
    }

    public abstract void onSetValues(final Entity entity,
            final float percentageDone, final float valueA, final float valueB);

    @Override
    public void onRevert() {
        // Swaps B's endpoints before super.onRevert swaps A's and resets the time, so a repeat
        // plays both values backwards.
        float temp = this.fromValueB;
        this.fromValueB = this.toValueB;
        this.toValueB = temp;
        this.valueDiffB = this.toValueB - this.fromValueB;
        super.onRevert();
    }

}
