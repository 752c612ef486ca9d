package com.galtalix.afgl.anime;

import com.galtalix.afgl.entity.Entity;

/**
 * Moves an entity along y by an offset.
 */
public class AnimeTransitionY extends AnimeTransition {

	public AnimeTransitionY(Entity target, float dy, long duration) {
		// x is still set at each step, held at its value from the first step.
		super(target, 0, dy, duration);
	}
}
