package com.galtalix.afgl.anime;

import com.galtalix.afgl.entity.Entity;

/**
 * End of an animation, with the entity it animated (null for a timer).
 */
public interface FinishListener {
	/**
	 * entity is the target given when the animation was built.
	 */
	public void onAnimeFinish(Entity entity);
}
