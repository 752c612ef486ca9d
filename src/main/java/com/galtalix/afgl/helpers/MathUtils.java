package com.galtalix.afgl.helpers;

/**
 * Math helpers.
 */
public class MathUtils {

	/**
	 * Smallest power of two not below the value: 130 and 200 both give 256, 1 or less gives 1.
	 */
	public static int nextPowerOfTwo(float value) {
		int result = 1;
		// The comparison is in float, so 128.5 gives 256 while 128 gives 128.
		while (result < value) {
			result <<= 1;
		}
		return result;
	}
}
