/*
 * Cross-fades two entities: the incoming alpha rises with the elapsed fraction while the outgoing
 * alpha falls, finishing once the full duration has passed.
 */
package com.galtalix.afgl.transitions;

import com.galtalix.afgl.entity.Entity;

public class TransitionAlpha extends BaseTransition {

	public TransitionAlpha(long duration) {
		super(duration);
	}

	public boolean modify(long msElapsed, Entity in, Entity out) {
		float percentage = getPercentage(msElapsed, duration);
		in.setAlpha(percentage);
		out.setAlpha(1-percentage);
		return percentage >= 1;
	}

}
