package com.galtalix.afgl;

import android.os.SystemClock;

import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.helpers.SyncStorage;
import com.galtalix.afgl.views.SceneView;

/**
 * The update loop: about 60 times a second it ticks its own animations and those of the scene and
 * the dialog scene, and updates the scene's entities. It stands still while the window has no
 * focus, and the time away is not made up.
 */
public class GameThread extends Thread {
	/**
	 * Ms slept between ticks (about 60 a second). Each tick passes the time actually measured, so
	 * a slow sleep is still counted in full.
	 */
	private static final long FRAME = 16;

	private final SyncStorage<Anime> animes = new SyncStorage<Anime>();
	private volatile SceneView scene;
	private volatile SceneView dialogScene;
	private volatile boolean focused = true;
	private volatile boolean running = true;

	public GameThread() {
		super("GameThread");
		// A daemon thread does not keep the process alive if requestExitAndWait is never called.
		setDaemon(true);
	}

	public void setScene(SceneView scene) {
		this.scene = scene;
	}

	public void setDialogScene(SceneView dialogScene) {
		this.dialogScene = dialogScene;
	}

	public void onFocusChange(boolean hasFocus) {
		focused = hasFocus;
	}

	public void addGameAnime(Anime anime) {
		animes.add(anime);
	}

	public void requestExitAndWait() {
		running = false;
		// The interrupt cuts the sleep short, so join returns within one tick.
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
			// last moves on even without focus, so the time away is dropped instead of landing in
			// one huge tick.
			last = now;
			try {
				Thread.sleep(FRAME);
			} catch (InterruptedException e) {
				// woken to exit
			}
		}
	}

	/**
	 * One update of ms milliseconds.
	 */
	public synchronized void tick(long ms) {
		tick(animes, ms);
		SceneView s = scene;
		if (s != null) {
			tick(s.animes, ms);
			s.onModify(ms);
		}
		SceneView d = dialogScene;
		// A dialog scene that is also the current scene is ticked only once.
		if (d != null && d != s) {
			tick(d.animes, ms);
			d.onModify(ms);
		}
	}

	private static void tick(SyncStorage<Anime> list, long ms) {
		for (int i = 0; i < list.size(); i++) {
			Anime anime = list.get(i);
			if (anime != null && anime.tick(ms)) {
				list.remove(anime);
				// Visits index i again after the removal.
				i--;
			}
		}
	}
}
