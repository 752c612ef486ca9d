package com.galtalix.afgl.modifiers;

import com.galtalix.afgl.entity.Entity;

/**
 * Modifiers for modify entities.
 * 
 */
public abstract class BaseModifier {
    /** Duration of animation or any other modification in seconds */
    protected final float duration;
    /** Mark as finished */
    private boolean finished = false;
    /** Elapsed time for current animation */
    private float timeElapsed = 0;
    /** Listener for action events */
    protected IModifierListener modifierListener = null;
    /** Flag for auto removing from animation process. */
    public boolean autoRemove = true;

    /** Number of repeats for this animation */
    private int repeatCount = 1;
    /** Number of repeats left */
    private int repeatsLeft = this.repeatCount;

    /**
     * Constructor.
     * 
     * @param duration Duration of modifier.
     */
    public BaseModifier(final float duration) {
        // A modifier with no listener; start and finish then notify no one.
        this(duration, null);
    }

    /**
     * Constructor.
     * 
     * @param duration Duration of modifier.
     * @param modifierListener Animation listener.
     */
    public BaseModifier(final float duration, final IModifierListener modifierListener) {
        super();
        this.duration = duration;
        this.modifierListener = modifierListener;
    }

    /**
     * Set repeat count for this modifier.
     * 
     * @param count Number of repeats.
     */
    public void setRepeatCount(final int count) {
        this.repeatCount = count;
        // Setting a count also restores the remaining repeats, so call this before the modifier
        // starts running.
        this.repeatsLeft = this.repeatCount;
    }

    /**
     * Flag for auto removing modifiers.
     * 
     * @param autoRemove Auto remove or not.
     */
    public void setAutoRemove(final boolean autoRemove) {
        this.autoRemove = autoRemove;
    }

    /**
     * Set listener for this object.
     * 
     * @param modifierListener Animation listener.
     */
    public void setModifierListener(final IModifierListener modifierListener) {
        this.modifierListener = modifierListener;
    }

    /**
     * Get elapsed seconds in current animation
     * 
     * @return elapsed seconds
     */
    public float getSecondsElapsed() {
        return this.timeElapsed;
    }

    /**
     * Get anime duration
     * 
     * @return duration
     */
    public float getDuration() {
        return this.duration;
    }

    /**
     * Check if the animation is finished
     * 
     * @return true if finished
     */
    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Call this as many as you want
     * 
     * @param secondsElapsed
     * @param entity
     */
    public void onUpdate(float secondsElapsed, final Entity entity) {
        if (!this.finished) {
            // The start callback fires only on the first frame of the first repeat, not again
            // after each revert.
            if (this.timeElapsed == 0 && this.repeatsLeft == this.repeatCount) {
                this.onModifierStarted();
            }

            float secondsElapsedUsed;
            // The step is clamped so the elapsed time never passes the duration. With a duration
            // of 1.0, 0.9 elapsed and a step of 0.3, only 0.1 is used.
            if (this.timeElapsed + secondsElapsed < this.duration) {
                secondsElapsedUsed = secondsElapsed;
            } else {
                // cut it
                secondsElapsedUsed = this.duration - this.timeElapsed;
            }

            this.timeElapsed += secondsElapsedUsed;

            // Subclasses read the already updated getSecondsElapsed, so the last frame reaches
            // exactly 100 %.
            this.onModifierUpdate(secondsElapsedUsed, entity);

            if (this.timeElapsed >= this.duration) {
                // if it's done
                this.timeElapsed = this.duration;
                this.repeatsLeft--;

                // A repeat count of zero or less still plays once and finishes after the first
                // pass.
                if (this.repeatsLeft <= 0) {
                    this.finished = true;
                    this.onModifierFinished();
                } else {
                    // For the single-value modifiers, a revert swaps the from and to values and
                    // resets the time, so each repeat plays in the opposite direction.
                    this.onRevert();
                }
            }
        }
    }

    /**
     * Reset the animation.
     */
    public void reset() {
        // Does not restore repeatsLeft. After a finished run, reset plays only one more pass, and
        // the start callback does not fire again unless the count is set again.
        this.finished = false;
        this.timeElapsed = 0;
    }

    /**
     * Method for modifier starting. Call anime listener if it not null.
     */
    public void onModifierStarted() {
        if (this.modifierListener != null) {
            this.modifierListener.onModifierStarted();
        }
    }

    /**
     * Method for modifier finishing. Call anime listener if it not null.
     */
    public void onModifierFinished() {
        if (this.modifierListener != null) {
            this.modifierListener.onModifierFinished();
        }
    }

    /**
     * Method modifier update.
     * 
     * @param secondsElapsed
     * @param entity
     */
    public abstract void onModifierUpdate(float secondsElapsed, final Entity entity);

    /** Method for modifier revering */
    public abstract void onRevert();

}
