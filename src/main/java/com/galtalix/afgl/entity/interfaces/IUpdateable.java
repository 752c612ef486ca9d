package com.galtalix.afgl.entity.interfaces;

/**
 * Something updated with the seconds elapsed.
 */
public interface IUpdateable {
	/**
	 * Seconds, unlike the milliseconds of IModified.onModify.
	 */
	public void onUpdate(float secondsElapsed);

	public void reset();
}
