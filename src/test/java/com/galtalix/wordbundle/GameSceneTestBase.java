package com.galtalix.wordbundle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.galtalix.afgl.audio.SoundEngine;
import com.galtalix.afgl.entity.Entity;

/**
 * Starts a game as the player does, by tapping its button on the menu.
 */
public abstract class GameSceneTestBase extends AppTestBase {

	/** Taps the menu button labelled name (the label is drawn under the button). */
	protected void tapGame(String name) {
		Entity e = findText(name);
		assertTrue("no game " + name, e != null);
		// The label hangs under the button, so its parent is tapped.
		tap(e.parent.getScreenRect().centerX(), e.parent.getScreenRect().centerY());
	}

	/** Taps the centre of e. */
	protected void tap(Entity e) {
		tap(e.getScreenRect().centerX(), e.getScreenRect().centerY());
	}

	/** A private field of the current scene. */
	protected static <T> T field(String name) {
		// Only fields declared on the scene's own class are found, not those of its superclasses.
		return get(scene().getClass(), scene(), name);
	}

	/** Whether the sound effect res played since the last call. */
	protected static boolean played(int res) {
		SoundPool pool = get(SoundEngine.class, SoundEngine.getInstance(), "pool");
		boolean played = shadowOf(pool).wasResourcePlayed(res);
		// Cleared so the next call sees only later plays.
		shadowOf(pool).clearPlayed();
		return played;
	}

	/** Lets the game clock run ms in 100 ms ticks, then a frame. */
	protected void runClock(long ms) {
		// Only the game thread runs here; ms is rounded up to 100 ms ticks.
		for (long t = 0; t < ms; t += 100) {
			tick(100);
		}
		// One step more lets the tasks, main looper and a frame catch up.
		step(100);
	}
}
