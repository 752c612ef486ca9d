package com.galtalix.wordbundle;

import static org.junit.Assert.assertTrue;

import com.galtalix.afgl.entity.Entity;

/**
 * Starts a game as the player does, by tapping its button on the menu.
 */
public abstract class GameSceneTestBase extends AppTestBase {

	/** Taps the menu button labelled name (the label is drawn under the button). */
	protected void tapGame(String name) {
		Entity e = findText(name);
		assertTrue("no game " + name, e != null);
		tap(e.parent.getScreenRect().centerX(), e.parent.getScreenRect().centerY());
	}

	/** Taps the centre of e. */
	protected void tap(Entity e) {
		tap(e.getScreenRect().centerX(), e.getScreenRect().centerY());
	}

	/** A private field of the current scene. */
	protected static <T> T field(String name) {
		return get(scene().getClass(), scene(), name);
	}
}
