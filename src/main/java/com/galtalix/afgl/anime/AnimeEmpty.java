package com.galtalix.afgl.anime;

/**
 * A timer: an animation with no target that only runs its listeners.
 */
public class AnimeEmpty extends Anime {

	public AnimeEmpty(long duration) {
		// No target, so finish listeners receive null.
		super(null, duration);
	}

	@Override
	public void onModify(float progress) {
	}
}
