/*
 * Base for the engine tests: each test gets a fresh GameHost activity whose threads do not run by
 * themselves, plus helpers for making textures and moving the clock.
 */
package com.galtalix.afgl;

import android.graphics.Bitmap;

import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.views.SceneManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts a GameHost for each test; the scene manager, a process-wide singleton, starts empty.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EngineTest {
	protected ActivityController<GameHost> controller;
	protected GameHost game;

	@Before
	public void startGame() throws Exception {
		// Clearing the private singleton field by reflection keeps scenes loaded by an earlier
		// test from carrying over into this one.
		Field instance = SceneManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		controller = Robolectric.buildActivity(GameHost.class).setup();
		game = controller.get();
		// Called after setup so the tests advance animations only through tick.
		game.holdThreads();
	}

	@After
	public void endGame() {
		controller.pause().stop().destroy();
	}

	protected Texture texture(int width, int height) {
		return game.loadTextureNative(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	/**
	 * Moves the Robolectric system clock, which the frame-driven transitions read.
	 */
	protected static void advanceClock(long ms) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
	}
}
