/*
 * Base for timed transitions between an incoming and an outgoing entity, measured as a fraction of
 * the duration.
 */
package com.galtalix.afgl.transitions;

import com.galtalix.afgl.entity.Entity;

public abstract class  BaseTransition {

	protected long duration;
	protected int msElapsed;

	public BaseTransition(long duration) {
		super();
		this.duration = duration;
		msElapsed = 0;
	}
	
	public abstract boolean modify(long msElapsed, Entity in, Entity out);

	public float getPercentage(long msElapsed, long duration) {
		if (duration != 0) {
			return ((float) msElapsed) / duration;
		} else {
			// A zero duration counts as already complete, so the transition finishes on its first
			// call.
			return 1;
		}
	}
}
