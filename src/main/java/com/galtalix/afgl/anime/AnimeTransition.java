package com.galtalix.afgl.anime;

import com.galtalix.afgl.entity.Entity;

/**
 * Moves an entity by an offset from where it stands when the animation starts.
 */
public class AnimeTransition extends Anime {
	private final float dx;
	private final float dy;
	private float startX;
	private float startY;
	private boolean captured;

	public AnimeTransition(Entity target, float dx, float dy, long duration) {
		super(target, duration);
		this.dx = dx;
		this.dy = dy;
	}

	@Override
	public void onModify(float progress) {
		// The start is read at the first step, not at construction, and kept for every later pass.
		if (!captured) {
			startX = target.getX();
			startY = target.getY();
			captured = true;
		}
		target.setXY(startX + dx * progress, startY + dy * progress);
	}
}
