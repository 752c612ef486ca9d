package com.galtalix.afgl.interfaces;

import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView interface lisneter methods.
 * 
 */
public interface IGLSurfaceView {
	/**
	 * Call this method if your GLSurfaceView is created.
	 * 
	 * @param gl OpenGLES 10.
	 */
	public void onGLCreated(final GL10 gl);
}
