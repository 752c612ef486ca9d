package com.galtalix.afgl.helpers;

/**
 * Task for processors.
 * 
 */
public abstract class Task {

	/** Infinite repeat count. */
	public static final int INFINITE = -1;
	/** Repeat count. */
	public int count = 1;
	/** Delay for task. */
	public long delay;
	/** Interval elapsed */
	public long proceed_time;

	/**
	 * Create a task.
	 * 
	 * @param delay Interval in ms.
	 */
	public Task(long delay) {
		// Count stays at 1, so the task runs once.
		this.delay = delay;
	}

	/**
	 * Create a task.
	 * 
	 * @param delay Interval in ms.
	 * @param count Repeat count.
	 */
	public Task(long delay, int count) {
		this.delay = delay;
		this.count = count;
	}

	/**
	 * Update role as waiting task.
	 * 
	 * @param delta amount of time in ms
	 */
	public void onWait(long delta) {
		// Time accumulates across calls until it reaches the delay.
		proceed_time += delta;
	}

	/**
	 * Check if wait time elapsed.
	 * 
	 * @return true if wait time is over.
	 */
	public boolean isReady() {
		return proceed_time >= delay;
	}

	/** Update as running task. */
	public void onRun() {
		if (count != 0) {
			// Subtracting the delay instead of zeroing keeps the overshoot. With a delay of 100
			// and 130 accumulated, the next run is due after 70 more.
			proceed_time -= delay;
			// INFINITE is -1, so the count is never decremented and the task never reaches zero.
			if (count != INFINITE) {
				count--;
			}
		}
	}

	/**
	 * Check if task is finished.
	 * 
	 * @return true if task is finished.
	 */
	public boolean isFinished() {
		return count == 0;
	}

	/** Stop execution. */
	public void stop() {
		// Zero also makes onRun do nothing from then on.
		count = 0;
	}

	/**
	 * Abstract method for task implementation.
	 */
	public abstract void run();
}
