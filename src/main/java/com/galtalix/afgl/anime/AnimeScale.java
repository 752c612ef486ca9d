/*
 * Sets the target's scale linearly between two values as the animation's progress runs.
 */
package com.galtalix.afgl.anime;

import com.galtalix.afgl.entity.Entity;

/**
 * Scales an entity from one scale to another.
 */
public class AnimeScale extends Anime {
	private final float from;
	private final float to;

	public AnimeScale(Entity target, float from, float to, long duration) {
		super(target, duration);
		this.from = from;
		this.to = to;
	}

	@Override
	public void onModify(float progress) {
		// E.g. from 0.5 to 1.5 at progress 0.5 gives 1.
		target.setScale(from + (to - from) * progress);
	}
}
