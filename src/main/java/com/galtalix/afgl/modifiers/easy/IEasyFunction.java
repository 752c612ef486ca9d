package com.galtalix.afgl.modifiers.easy;

/**
 * Easing: turns elapsed time into the fraction of the way done.
 */
public interface IEasyFunction {
	/** Linear; a zero duration is done at once. */
	public static final IEasyFunction DEFAULT = new IEasyFunction() {
		@Override
		public float getPercentage(float elapsed, float duration) {
			return duration == 0 ? 1 : elapsed / duration;
		}
	};

	/**
	 * 0 at the start and 1 at the end. Values may leave that range in between, as with back-out.
	 */
	public float getPercentage(float elapsed, float duration);
}
