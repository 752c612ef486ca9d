/*
 * Unit tests of Task's wait-and-run bookkeeping, stepped by hand without an engine.
 */
package com.galtalix.afgl.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TaskTest {

	private static Task task(long delay, int count) {
		return new Task(delay, count) {
			@Override
			public void run() {
			}
		};
	}

	@Test
	public void waitsForItsDelayAndKeepsTheOvershoot() {
		Task t = task(100, 2);
		t.onWait(60);
		assertFalse(t.isReady());
		t.onWait(70);
		assertTrue(t.isReady());
		t.onRun();
		// Worked: 60 + 70 = 130 ms against a 100 ms delay leaves 30 ms toward the next run.
		assertEquals(30, t.proceed_time);
		assertFalse(t.isReady());
		assertFalse(t.isFinished());
		t.onWait(70);
		t.onRun();
		assertTrue(t.isFinished());
	}

	@Test
	public void infiniteRunsUntilStopped() {
		Task t = task(0, Task.INFINITE);
		for (int i = 0; i < 5; i++) {
			t.onRun();
		}
		assertFalse(t.isFinished());
		t.stop();
		assertTrue(t.isFinished());
		// Running after stop does not undo the finished state.
		t.onRun();
		assertTrue(t.isFinished());
	}
}
