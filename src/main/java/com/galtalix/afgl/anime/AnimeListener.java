package com.galtalix.afgl.anime;

/**
 * Start and end of an animation.
 */
public interface AnimeListener {
	/** Called once the delay is over, before the first step. */
	public void onAnimeStart();

	/** Called when the last pass ends or the animation is stopped. */
	public void onAnimeFinish();
}
