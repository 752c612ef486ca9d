/*
 * Slides the incoming entity in from the right while the outgoing one moves off to the left, both
 * by one game width.
 */
package com.galtalix.afgl.transitions;

import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.entity.Entity;

public class TransitionMoveLeft extends BaseTransition {

	public TransitionMoveLeft(long duration) {
		super(duration);
	}

	public boolean modify(long msElapsed, Entity in, Entity out) {
		float percentage = getPercentage(msElapsed, duration);
		// Clamping stops both entities from overshooting once elapsed time passes the duration.
		if (percentage > 1) {
			percentage = 1;
		}
		// At fraction 0 the incoming x is 1.5 widths and the outgoing 0.5; at fraction 1 they are
		// 0.5 and -0.5.
		in.setX(1.5f*Engine.gameWidth + (-Engine.gameWidth) * percentage);
		out.setX(0.5f*Engine.gameWidth + (-Engine.gameWidth) * percentage);
		return (percentage >= 1);
	}

}
