package com.galtalix.afgl.helpers;

import android.graphics.Color;

import java.util.Random;

/**
 * Generate random things.
 * 
 */
public class RND {

	/** Random generator */
	private static Random random;

	static {
		// Seeded from the wall clock, so two generators created in the same millisecond give the
		// same sequence.
		random = new Random(System.currentTimeMillis());
	}

	/**
	 * Generate random boolean.
	 * 
	 * @return Random value.
	 */
	public static boolean getRandomBoolean() {
		return random.nextBoolean();
	}

    /**
     * Generate random integer between min and max (included).
     * 
     * @param min Minimum value of result.
     * @param max Maximum value of result.
     * @return Random value in it's interval.
     */
    public static int getRandomBetweenIncluded(final int min, final int max) {
        // The span is max - min + 1 so that max itself can be drawn; with min 100 and max 255 the
        // result is one of 156 values from 100 to 255. If max is below min, the result is still
        // offset from min and can exceed max.
        return (Math.abs(random.nextInt(Math.abs(max - min) + 1)))
            + min;
    }

    /**
     * Generate random integer between min and max (excluded).
     * 
     * @param min Minimum value of result.
     * @param max Maximum value of result.
     * @return Random value in it's interval.
     */
    public static int getRandomBetweenExcluded(final int min, final int max) {
        // Draws from the open interval between min and max; with min 2 and max 5 the result is 3
        // or 4. If max - min is 1 or less, nextInt gets a bound of zero or below and throws.
        return min + 1 + (Math.abs(random.nextInt(Math.abs(max - min) - 1)));
    }

    /**
     * Generate random float between min and max (excluded).
     * 
     * @param min Minimum value of result.
     * @param max Maximum value of result.
     * @return Random value in it's interval.
     */
    public static float getRandom(final float min, final float max) {
        // Can return min but never max, because nextFloat is below 1.
        return random.nextFloat() * (max - min) + min;
    }

    /**
     * Generate random color (without zero values for channels).
     * 
     * @return Random color.
     */
    public static int getRandomColor() {
        // Each channel stays at 100 or above, so the color is never darker than rgb(100, 100,
        // 100).
        final int r = getRandomBetweenIncluded(100, 255);
        final int g = getRandomBetweenIncluded(100, 255);
        final int b = getRandomBetweenIncluded(100, 255);
        return Color.rgb(r, g, b);
    }

    /**
     * Generate '+' or '-'.
     * 
     * @return '+' or '-'.
     */
    public static int plusMinus() {
        return random.nextBoolean() ? 1 : -1;
    }

    /**
     * Generate "true" or "false".
     * 
     * @return "true" or "false".
     */
    public static boolean trueFalse() {
        return random.nextBoolean();
    }

}
