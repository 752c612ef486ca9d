package com.galtalix.afgl.engine;

/**
 * Which point of an entity's box its x, y name.
 */
public enum Align {
	/**
	 * Nine anchors, row by row from top-left to bottom-right.
	 */
	LEFT_TOP, TOP, RIGHT_TOP, LEFT, CENTER, RIGHT, LEFT_BOTTOM, BOTTOM, RIGHT_BOTTOM
}
