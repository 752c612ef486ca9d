/*
 * Shared log tag and the positions of x and y within a vertex's coordinate pair.
 */
package com.galtalix.glphysics.box2d;

public class Constants {
	public static final String DEBUGTAG = "Agilengine";
	public static final int VERTEX_INDEX_X = 0;
	public static final int VERTEX_INDEX_Y = 1;
}
