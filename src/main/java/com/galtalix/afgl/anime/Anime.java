package com.galtalix.afgl.anime;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.modifiers.easy.IEasyFunction;

/**
 * Time based animation of an entity, ticked by the game thread. Times are in ms. Each step hands
 * onModify the progress of the current pass, 0 to 1, and the last step of a pass gives exactly 1
 * (0 on a reversed pass).
 */
public abstract class Anime {
	/** Repeat mode: every pass runs forward. */
	public static final int RESTART = 2002;
	/** Repeat mode: passes go forward and back in turn. */
	public static final int REVERSE = 2003;
	/** Repeat count: repeat for ever. */
	public static final int INFINITE = 2004;

	protected Entity target;
	private final long duration;
	private volatile long delayLeft;
	private long passTime;
	private int passes;
	private int repeatCount = 1;
	private int repeatMode = RESTART;
	private boolean reversed;
	private boolean started;
	private volatile boolean paused;
	private volatile boolean finished;
	private IEasyFunction easy = IEasyFunction.DEFAULT;

	private AnimeListener animeListener;
	private FinishListener finishListener;
	private RepeatListener repeatListener;

	protected Anime(Entity target, long duration) {
		this.target = target;
		this.duration = duration;
	}

	/**
	 * Waits this long before the next pass; set from onAnimeRepeat it delays the pass to come.
	 */
	public Anime setDelay(long delay) {
		delayLeft = delay;
		return this;
	}

	public Anime setAnimeListener(AnimeListener listener) {
		animeListener = listener;
		return this;
	}

	public Anime setFinishListener(FinishListener listener) {
		finishListener = listener;
		return this;
	}

	public void setRepeatListener(RepeatListener listener) {
		repeatListener = listener;
	}

	/**
	 * Total passes; INFINITE (2004) repeats until stopped.
	 */
	public void setRepeatCount(int count) {
		repeatCount = count;
	}

	/**
	 * RESTART (2002) or REVERSE (2003).
	 */
	public void setRepeatMode(int mode) {
		repeatMode = mode;
	}

	public void setEasy(IEasyFunction easy) {
		this.easy = easy;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public boolean isFinished() {
		return finished;
	}

	public void clearAllListteners() {
		animeListener = null;
		finishListener = null;
		repeatListener = null;
	}

	/**
	 * Halts where it is, without a last step, and tells the finish listeners.
	 */
	public void stop() {
		finish();
	}

	/**
	 * @return ms elapsed in the current pass.
	 */
	public long getTime() {
		return passTime;
	}

	/**
	 * One step with the given progress of the pass.
	 */
	public abstract void onModify(float progress);

	/**
	 * Advances the clock; called by the game thread.
	 *
	 * @return true once finished, so the caller can drop it.
	 */
	public boolean tick(long ms) {
		// While paused the clock stands, and the time that passes is not counted.
		if (finished || paused) {
			return finished;
		}
		// The delay is waited out first. With 30 ms of delay and 16 ms steps, the second step
		// leaves 2 ms for the pass.
		if (delayLeft > 0) {
			delayLeft -= ms;
			if (delayLeft > 0) {
				return false;
			}
			// the part of the step left over after the delay counts
			ms = -delayLeft;
			delayLeft = 0;
		}
		if (!started) {
			started = true;
			if (animeListener != null) {
				animeListener.onAnimeStart();
			}
		}
		passTime += ms;
		// a long step may end several passes
		while (passTime >= duration) {
			step(duration);
			passes++;
			// A repeatCount of 1, or of 0 or less, finishes at the end of the first pass.
			if (repeatCount != INFINITE && passes >= repeatCount) {
				finish();
				return true;
			}
			// The remainder is kept: a 250 ms step on a 100 ms pass ends two passes and leaves 50
			// ms.
			passTime -= duration;
			if (repeatMode == REVERSE) {
				reversed = !reversed;
			}
			if (repeatListener != null) {
				repeatListener.onAnimeRepeat();
			}
			// With a zero duration every passTime reaches it, so this stops after one pass per
			// tick instead of spinning.
			if (finished || delayLeft > 0 || duration == 0) {
				// a delay set between the passes is waited out before the next one
				passTime = 0;
				return finished;
			}
		}
		step(passTime);
		return false;
	}

	private void step(long time) {
		// A zero-length pass happens all at once, with progress 1.
		float progress = duration > 0 ? easy.getPercentage(time, duration) : 1;
		onModify(reversed ? 1 - progress : progress);
	}

	/**
	 * Tells the listeners once, whichever thread stops it.
	 */
	private void finish() {
		// Only the flag is set under the lock; the listeners are called outside it.
		synchronized (this) {
			if (finished) {
				return;
			}
			finished = true;
		}
		if (animeListener != null) {
			animeListener.onAnimeFinish();
		}
		if (finishListener != null) {
			finishListener.onAnimeFinish(target);
		}
	}
}
