package com.galtalix.afgl.engine;

/**
 * Game size in logical units, and the pixels per unit of the screen the game is stretched to.
 */
public class Engine {
	public static int gameWidth;
	public static int gameHeight;
	/** Pixels per logical unit; 1 until a screen is accepted. */
	public static float spriteRatioX = 1;
	public static float spriteRatioY = 1;

	public static boolean debug = true;
	public static boolean tracing = false;
	public static boolean dispatchSystemBar = false;

	public Engine(int width, int height) {
		// These are static, so the last Engine made sets the game size for all.
		gameWidth = width;
		gameHeight = height;
	}

	/**
	 * Each axis is stretched on its own, e.g. 1080x1920 for 600x1024 gives 1.8 and 1.875.
	 */
	public static void acceptScreen(int screenWidth, int screenHeight) {
		// The game size must be set first; with 0 the ratio is infinite.
		spriteRatioX = (float) screenWidth / gameWidth;
		spriteRatioY = (float) screenHeight / gameHeight;
	}
}
