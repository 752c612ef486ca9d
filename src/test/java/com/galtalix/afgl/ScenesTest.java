/*
 * Checks scene navigation and input routing. Scenes registered with loadScene are started by class
 * and kept in a history unless started without one, and back leaves them. A shown dialog takes
 * taps and keys until it dismisses itself, and activity pause and resume reach the current scene.
 * Each Home-derived scene writes its callbacks into its own log, so the assertions read the order
 * in which calls arrived.
 */
package com.galtalix.afgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.galtalix.afgl.entity.Scene;
import com.galtalix.afgl.entity.primitives.GLRect;
import com.galtalix.afgl.views.SceneManager;
import com.galtalix.afgl.views.SceneView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScenesTest extends EngineTest {

	/** Records what reaches it. */
	public static class Home extends SceneView {
		final StringBuilder log = new StringBuilder();

		public Home(BaseGameActivity context) {
			super(context);
			GLRect area = new GLRect(300, 512, 600, 1024, 0xff336699);
			addChild(area);
			addTouchArea(area);
			// The taps at (300, 500) below land on this area, as the "click" entries show.
			area.setOnClickListener(e -> log.append("click "));
		}

		@Override
		public void onResume() {
			log.append("resume ");
		}

		@Override
		public void onPause() {
			log.append("pause ");
		}

		@Override
		public boolean onBack() {
			log.append("back ");
			return super.onBack();
		}
	}

	public static class Level extends Home {
		public Level(BaseGameActivity context) {
			super(context);
		}
	}

	public static class Intro extends Home {
		public Intro(BaseGameActivity context) {
			super(context);
		}
	}

	public static class Dialog extends Home {
		public Dialog(BaseGameActivity context) {
			super(context);
		}

		@Override
		public boolean onBack() {
			log.append("back ");
			// Returning true after dismissing keeps back from also reaching the scene underneath,
			// whose log gets no "back" entry.
			dismissDialogScene();
			return true;
		}
	}

	/** A game whose first scene comes from onLoadScene. */
	public static class Opening extends GameHost {
		@Override
		public Scene onLoadScene() {
			return new Home(this);
		}
	}

	@Test
	public void theLoadedSceneIsTheSceneFromTheStart() {
		ActivityController<Opening> opening = Robolectric.buildActivity(Opening.class).setup();
		assertTrue(opening.get().getScene() instanceof Home);
		opening.pause().stop().destroy();
	}

	@Test
	public void scenesRunThroughHistoryDialogsKeysAndPause() {
		Home home = new Home(game);
		Intro intro = new Intro(game);
		Level level = new Level(game);
		Dialog dialog = new Dialog(game);
		game.loadScene(home);
		game.loadScene(intro);
		game.loadScene(level);
		SceneManager scenes = SceneManager.getInstance();

		home.startScene(Home.class);
		home.startSceneNoHistory(Intro.class);
		intro.startScene(Level.class);
		// The switch to Level is only checked after a frame has run.
		game.frame();
		assertSame(level, game.getScene());

		// Back from the level skips the intro, which has no history
		game.onBackPressed();
		assertSame(home, scenes.getCurrentScene());
		assertTrue(level.log.toString().contains("back"));

		// a dialog takes the touches and the keys while shown
		home.showDialogScene(dialog);
		game.frame();
		game.tap(300, 500);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both the tap and the back key reached the dialog rather than Home.
		assertEquals("click back ", dialog.log.toString());
		game.tap(300, 500);
		// After the dialog dismissed itself, Home was resumed and took the next tap.
		assertTrue(home.log.toString().endsWith("resume click "));

		// Pausing and resuming the activity calls the current scene's onPause and then its
		// onResume.
		controller.pause();
		controller.resume();
		assertTrue(home.log.toString().endsWith("click pause resume "));
	}
}
