/*
 * For each of three games, opens it from the menu (choosing Linear when a mode dialog appears) and
 * drives the control bar's children by index: 3 opens help, 1 is the timer and 2 goes home. Pauses
 * are checked both through isPaused and by comparing getTimeLong before and after 1500 ms of
 * steps. Home must drop the game's scene from SceneManager, so each round starts a fresh scene.
 */
package com.galtalix.wordbundle.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.views.SceneManager;
import com.galtalix.wordbundle.AppTestBase;
import com.galtalix.wordbundle.GameSceneTestBase;
import com.galtalix.wordbundle.menu.MenuScene;

import java.util.List;

import org.junit.Test;

/** The top bar of Word Search, Word Jumble and Letter Mix. */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ControlsPanelGameTest extends GameSceneTestBase {

	@Test
	public void barPausesForHelpAndTimerTapAndGoesHome() throws Exception {
		String[][] games = { { "Word Search", "WORD SEARCH" }, { "Word Jumble", "WORD JUMBLE" }, { "Letter mix", "LETTER MIX" } };
		for (String[] game : games) {
			tapGame(game[0]);
			if (dialog() instanceof DialogMode) {
				tapText("Linear");
			}
			// The later clock checks need a running timer, so the wait is for the game scene and
			// an unpaused bar, not the scene alone.
			await(() -> !(scene() instanceof MenuScene) && !((ControlsPanel) field("controls")).isPaused());
			Class<?> type = scene().getClass();
			ControlsPanel bar = field("controls");
			// The first control in the bar's private pause list stands in for all of them when
			// checking enabled state.
			Entity paused = ((List<Entity>) get(ControlsPanel.class, bar, "childrenToPause")).get(0);

			tap(bar.getChild(3));
			assertTrue(bar.isPaused());
			assertTrue(dialog() instanceof DialogHelp);
			assertFalse(paused.isEnabled());
			boolean page = false;
			for (Entity e : AppTestBase.texts(dialog())) {
				page |= AppTestBase.text(e).startsWith(game[1]);
			}
			assertTrue(game[1], page);
			long time = bar.getTimeLong();
			step(1500);
			assertEquals(time, bar.getTimeLong());
			RectF panel = ((Entity) get(BaseDialog.class, dialog(), "bg")).getScreenRect();
			// Taps 40 units in from the top-right corner of the dialog's background panel.
			tap(panel.right - 40, panel.top + 40);
			assertNull(dialog());
			assertFalse(bar.isPaused());
			assertTrue(paused.isEnabled());
			step(1500);
			assertNotEquals(time, bar.getTimeLong());

			tap(bar.getChild(1));
			assertTrue(bar.isPaused());
			assertNotNull(findText("Game paused"));
			tap(bar.getChild(1));
			assertFalse(bar.isPaused());
			assertNull(findText("Game paused"));
			// the resumeTimer of a game's next round ends a pause made by the timer tap too
			tap(bar.getChild(1));
			bar.resumeTimer();
			assertFalse(bar.isPaused());
			assertNull(findText("Game paused"));
			assertTrue(paused.isEnabled());

			tap(bar.getChild(2));
			await(() -> scene() instanceof MenuScene);
			assertNull(SceneManager.getInstance().getScene((Class) type));
			// Lets the menu settle before the next round taps a game button.
			step(1000);
		}
	}
}
