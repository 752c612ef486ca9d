/*
 * Sets the target's alpha linearly between two values as the animation's progress runs.
 */
package com.galtalix.afgl.anime;

import com.galtalix.afgl.entity.Entity;

/**
 * Fades an entity from one alpha to another.
 */
public class AnimeAlpha extends Anime {
	private final float from;
	private final float to;

	public AnimeAlpha(Entity target, float from, float to, long duration) {
		super(target, duration);
		this.from = from;
		this.to = to;
	}

	@Override
	public void onModify(float progress) {
		// E.g. from 1 to 0 at progress 0.25 gives 0.75.
		target.setAlpha(from + (to - from) * progress);
	}
}
