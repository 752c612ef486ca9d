package com.galtalix.afgl.entity.interfaces;

import javax.microedition.khronos.opengles.GL10;

/**
 * A node drawn on the GL thread.
 */
public interface IDrawable {
	/**
	 * The implementations here return at once while the node is hidden.
	 */
	public void onDraw(GL10 gl);
}
