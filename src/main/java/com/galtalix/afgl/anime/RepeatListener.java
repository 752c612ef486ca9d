package com.galtalix.afgl.anime;

/**
 * Called between two passes of a repeating animation.
 */
public interface RepeatListener {
	/**
	 * Runs after the pass count and direction are updated, before the next step.
	 */
	public void onAnimeRepeat();
}
