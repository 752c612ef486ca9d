package com.galtalix.afgl;

import android.os.SystemClock;

import com.galtalix.afgl.entity.Scene;
import com.galtalix.afgl.helpers.SyncStorage;
import com.galtalix.afgl.helpers.Task;

/**
 * Runs tasks off the UI and GL threads: each waits out its delay and runs as often as its count
 * says. A change of scene keeps the tasks that are pending. It stands still without focus.
 */
public class TaskThread extends Thread {
	private static final long FRAME = 16;

	private final SyncStorage<Task> tasks = new SyncStorage<Task>();
	private volatile boolean focused = true;
	private volatile boolean running = true;

	public TaskThread() {
		super("TaskThread");
		setDaemon(true);
	}

	/**
	 * Tasks do not belong to a scene: the pending ones run on after a change.
	 */
	public void setScene(Scene scene) {
	}

	public void addTask(Task task) {
		tasks.add(task);
	}

	public void onFocusChange(boolean hasFocus) {
		focused = hasFocus;
	}

	public void requestExitAndWait() {
		running = false;
		interrupt();
		try {
			join();
		} catch (InterruptedException e) {
			Debug.print(e);
		}
	}

	@Override
	public void run() {
		long last = SystemClock.uptimeMillis();
		while (running) {
			long now = SystemClock.uptimeMillis();
			if (focused) {
				tick(now - last);
			}
			// last moves on without focus too, so tasks do not catch up on the time away.
			last = now;
			try {
				Thread.sleep(FRAME);
			} catch (InterruptedException e) {
				// woken to exit
			}
		}
	}

	/**
	 * Lets ms milliseconds pass for every task and runs those that are due.
	 */
	public synchronized void tick(long ms) {
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.get(i);
			if (task == null) {
				continue;
			}
			task.onWait(ms);
			if (task.isReady() && !task.isFinished()) {
				// A task that throws is logged and stopped, so one failure does not end the loop
				// for the others.
				try {
					task.run();
					task.onRun();
				} catch (Exception e) {
					Debug.e("TaskThread", e);
					task.stop();
				}
			}
			if (task.isFinished()) {
				tasks.remove(task);
				// Visits index i again after the removal.
				i--;
			}
		}
	}
}
