package com.galtalix.afgl.entity.interfaces;

/**
 * Touch callbacks; coordinates are relative to the node's top-left, in logical units.
 */
public interface ITouchable {
	public void onTouchDown(float x, float y);

	public void onTouchUp(float x, float y);

	public void onTouchMove(float x, float y);

	/**
	 * DownSprite rises again on this, as a touch that slides off is not a click.
	 */
	public void onTouchLeave(float x, float y);

	public void onTouchEnter(float x, float y);

	/** Called when a touch is released over the node. */
	public void onClick();
}
