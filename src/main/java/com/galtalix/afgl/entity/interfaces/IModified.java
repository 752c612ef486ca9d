package com.galtalix.afgl.entity.interfaces;

/**
 * A node updated on the game thread.
 */
public interface IModified {
	/**
	 * @param millisec Time since the last update in ms.
	 */
	public void onModify(long millisec);
}
