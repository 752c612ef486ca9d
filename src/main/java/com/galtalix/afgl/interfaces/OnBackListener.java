package com.galtalix.afgl.interfaces;

/**
 * Interface for onBack hopping.
 * 
 */
public interface OnBackListener {
	/** Method hooking onBack() */
	public void onBack();
}
