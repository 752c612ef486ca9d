package com.galtalix.afgl.anime;

import com.galtalix.afgl.entity.Entity;

/**
 * Moves an entity along x by an offset.
 */
public class AnimeTransitionX extends AnimeTransition {

	public AnimeTransitionX(Entity target, float dx, long duration) {
		// y is still set at each step, held at its value from the first step.
		super(target, dx, 0, duration);
	}
}
