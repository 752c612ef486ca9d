package com.galtalix.afgl.interfaces;

/**
 * Interface for watching frame changes.
 * 
 */
public interface FrameListener {
	/**
	 * Method called when a frame is changed.
	 * 
	 * @param frame Current frame.
	 */
	public void onFrameChanged(final int frame);
}
