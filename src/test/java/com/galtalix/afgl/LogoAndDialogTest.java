/*
 * Checks the logo scene's timing and key handling, the splash activity's order of init, done and
 * game start, and how the message dialog lays out its panel, title, message and buttons and
 * answers taps and the back key. The dialog tests draw a few frames before reading screen
 * rectangles and take the panel, title and message from children 1 to 3.
 */
package com.galtalix.afgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.KeyEvent;

import com.galtalix.afgl.entity.ButtonTextSprite;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.MessageDialogScene;
import com.galtalix.afgl.logo.GLLogoSplashActivity;
import com.galtalix.afgl.logo.LogoScene;
import com.galtalix.afgl.views.SceneManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LogoAndDialogTest extends EngineTest {

	/** A splash as a game writes one. */
	public static class Splash extends GLLogoSplashActivity {
		/**
		 * Records the callbacks in order so the test can see init come before done.
		 */
		final StringBuilder log = new StringBuilder();

		@Override
		protected void onInit() {
			log.append("init ");
		}

		@Override
		protected void onDone() {
			log.append("done ");
			// Starts the game activity; the test expects the splash to be finishing afterwards.
			startMainActivity(this, GameHost.class);
		}
	}

	@Test
	public void logoFadesInSlidesAndIgnoresKeys() {
		LogoScene logo = new LogoScene(game);
		game.loadScene(logo);
		logo.startScene(LogoScene.class);
		// The label is the logo's first child, and the sliding text is the label's first child.
		Entity label = logo.getChild(0);
		Entity studios = label.getChild(0);
		assertEquals(320, label.getWidth(), 0);
		game.tick(600);
		assertEquals(0.5f, label.getAlpha(), 0.01f);
		// At 600 ms the label is half faded in and its child is still at 600; by 1450 ms the label
		// is fully shown and the child has slid to 87.
		assertEquals(600, studios.getX(), 0);
		game.tick(600);
		game.tick(250);
		assertEquals(1, label.getAlpha(), 0);
		assertEquals(87, studios.getX(), 0.01f);
		game.frame();

		// The back key is consumed, and onBackPressed neither changes the scene nor finishes the
		// activity.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		game.onBackPressed();
		assertSame(logo, SceneManager.getInstance().getCurrentScene());
		assertFalse(game.isFinishing());
	}

	@Test
	public void splashInitsThenStartsTheGame() {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		// The main looper is run by hand: 250 ms reach onInit only, and 350 ms also reach onDone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals("init ", splash.get().log.toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("init done ", splash.get().log.toString());
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(GameHost.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		// The splash has its own controller, so it is torn down here; the base class only ends the
		// game activity.
		splash.pause().stop().destroy();
	}

	@Test
	public void messageDialogLaysOutAndAnswers() {
		StringBuilder log = new StringBuilder();
		MessageDialogScene dialog = new MessageDialogScene(game, "gfx/dlg/d2-panel.png", 500, 20);
		dialog.setTitle("Quit", null, Color.WHITE, 40);
		dialog.setMessage("Leave the game now?", null, Color.WHITE, 20);
		ButtonTextSprite yes = new ButtonTextSprite(0, 0, texture(120, 50), texture(120, 50), null, "Yes", 20, Color.WHITE);
		ButtonTextSprite no = new ButtonTextSprite(0, 0, texture(120, 50), texture(120, 50), null, "No", 20, Color.WHITE);
		yes.setId(1);
		no.setId(2);
		dialog.addTextButton(yes);
		dialog.addTextButton(no);
		dialog.setOnClickListener(e -> log.append("click ").append(e.getId()).append(' '));
		dialog.setOnBackListener(() -> log.append("back "));
		dialog.showDialogScene(dialog);
		game.frame();
		game.frame();
		game.frame();

		RectF panel = dialog.getChild(1).getScreenRect();
		RectF title = dialog.getChild(2).getScreenRect();
		RectF message = dialog.getChild(3).getScreenRect();
		assertEquals(500, panel.width(), 0.01f);
		// The expected order from the top is the panel's top edge, then title, message and
		// buttons.
		assertTrue(panel.top < title.top && title.bottom <= message.top && message.bottom <= yes.getScreenRect().top);
		// The buttons sit side by side in the order added, within the panel's width.
		assertTrue(yes.getScreenRect().right <= no.getScreenRect().left);
		assertTrue(panel.left <= yes.getScreenRect().left && no.getScreenRect().right <= panel.right);
		assertTrue(no.getScreenRect().bottom <= panel.bottom);

		// Tapping the centre of the second button reports its id 2, and back goes to the back
		// listener.
		game.tap(no.getScreenRect().centerX(), no.getScreenRect().centerY());
		game.onBackPressed();
		assertEquals("click 2 back ", log.toString());
	}

	@Test
	public void narrowDialogKeepsItsTextAndVisibleButtonsInside() {
		MessageDialogScene dialog = new MessageDialogScene(game, "gfx/dlg/d2-panel.png", 300, 20);
		dialog.setMessage("A message long enough to take a few lines in a narrow panel", null, Color.WHITE, 20);
		ButtonTextSprite[] buttons = new ButtonTextSprite[3];
		for (int i = 0; i < 3; i++) {
			buttons[i] = new ButtonTextSprite(0, 0, texture(120, 50), texture(120, 50), null, "B" + i, 20, Color.WHITE);
			dialog.addTextButton(buttons[i]);
		}
		// Hiding one of three 120-wide buttons leaves 240 units, which fit in the 300-wide panel
		// where 360 would not.
		dialog.setButtonVisibility(buttons[0], false);
		dialog.showDialogScene(dialog);
		game.frame();
		game.frame();
		game.frame();

		RectF panel = dialog.getChild(1).getScreenRect();
		RectF message = dialog.getChild(3).getScreenRect();
		assertEquals(300, panel.width(), 0.01f);
		// The long message stays within the panel's width.
		assertTrue(panel.left <= message.left && message.right <= panel.right);
		assertTrue(panel.left <= buttons[1].getScreenRect().left && buttons[2].getScreenRect().right <= panel.right);
	}
}
