package com.galtalix.wordbundle.balloons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.helpers.SyncStorage;
import com.galtalix.wordbundle.AppTestBase;
import com.galtalix.wordbundle.Settings;
import com.galtalix.wordbundle.common.ControlsPanel;
import com.galtalix.wordbundle.common.DialogGameOverWithList;
import com.galtalix.wordbundle.common.SyncSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Balloon Words from the menu's button, played through the scene's own touch paths. */
@Config(qualifiers = "w600dp-h1024dp-mdpi")
public class BalloonWordsTest extends AppTestBase {
	private BaloonGameScene game;
	/**
	 * Boxes solveOne never taps, left to rise and pop.
	 */
	private final List<BoxSprite> spared = new ArrayList<>();

	private void open(String mode) throws Exception {
		// the label sits under the menu's button
		RectF button = findText("Balloon Words").parent.getScreenRect();
		tap(button.centerX(), button.centerY());
		step(500);
		tapText(mode);
		await(() -> scene() instanceof BaloonGameScene);
		game = (BaloonGameScene) scene();
	}

	private <T> T field(String name) {
		return get(BaloonGameScene.class, game, name);
	}

	private int lost() {
		return this.<Integer>field("lostCount");
	}

	/** Taps a box on screen that is not spared, then drags its shuffled letters into the word's order. */
	private void solveOne() {
		SyncStorage<BoxSprite> boxes = field("balloons");
		for (int i = boxes.size() - 1; i >= 0; i--) {
			BoxSprite b = boxes.get(i);
			// Only enabled boxes above y 950 that are not spared are tapped.
			if (b.isEnabled() && b.getY() < 950 && !spared.contains(b)) {
				tap(b.getScreenRect().centerX(), b.getScreenRect().centerY());
				step(300);
				break;
			}
		}
		// No box taken: time passes and the next call tries again.
		if (field("selectedBox") == null) {
			step(100);
			return;
		}
		LettersPanel panel = field("letters");
		SyncSet<LetterSprite> tiles = get(LettersPanel.class, panel, "letters");
		String word = panel.getWord();
		// Tiles before i are already in order, so the letter for place i is looked for from i on.
		for (int i = 0; i < word.length() && !tiles.isEmpty(); i++) {
			int j = i;
			// Letters compare ignoring case; the word's letter must be among the tiles.
			while (!tiles.get(j).getText().equalsIgnoreCase(word.substring(i, i + 1))) {
				j++;
			}
			if (j > i) {
				RectF from = tiles.get(j).getScreenRect();
				RectF to = tiles.get(i).getScreenRect();
				// a box that rose over the tiles takes the touch: wait until it has passed
				for (int k = 0; k < 50 && covered(from.centerX(), from.centerY()); k++) {
					step(100);
				}
				drag(from.centerX(), from.centerY(), to.centerX() - 30, to.centerY());
				step(300);
			}
		}
	}

	private boolean covered(float x, float y) {
		SyncStorage<BoxSprite> boxes = field("balloons");
		for (int i = 0; i < boxes.size(); i++) {
			Entity b = boxes.get(i);
			if (b.isEnabled() && b.getScreenRect().contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	/** Plays on until the words counted reach n, or the game is over. */
	private void solve(long n) {
		// At most 500 tries.
		for (int i = 0; i < 500 && Settings.getInstance().getStats(Settings.Game.BALLOONS).wordsCount < n; i++) {
			solveOne();
		}
		assertEquals(n, Settings.getInstance().getStats(Settings.Game.BALLOONS).wordsCount);
	}

	private void untilOver() {
		// At most 2000 steps of 100 ms.
		for (int i = 0; i < 2000 && !(dialog() instanceof DialogGameOverWithList); i++) {
			step(100);
		}
		assertTrue(findText("Game over") != null);
	}

	@Test
	public void classic() throws Exception {
		open("Classic");
		ControlsPanel controls = field("controls");
		solve(1);
		assertTrue(controls.getScore() >= 30);
		// the solved box falls disabled, and boxes below y 900 stay disabled while a word is built:
		// a pause by the timer keeps them so
		SyncStorage<BoxSprite> boxes = field("balloons");
		List<BoxSprite> off = new ArrayList<>();
		for (int i = 0; i < boxes.size(); i++) {
			if (!boxes.get(i).isEnabled()) {
				off.add(boxes.get(i));
			}
		}
		assertFalse(off.isEmpty());
		RectF timer = controls.getChild(1).getScreenRect();
		tap(timer.centerX(), timer.centerY());
		assertTrue(controls.isPaused());
		tap(timer.centerX(), timer.centerY());
		assertFalse(controls.isPaused());
		for (BoxSprite b : off) {
			assertFalse(b.isEnabled());
		}
		// level 1 ends with its fourth word
		solve(4);
		assertEquals(2, (int) this.<Integer>field("level"));
		long score = controls.getScore();
		untilOver();
		// The final score is stored as the best and tops the classic list.
		assertEquals(score, Settings.getInstance().getStats(Settings.Game.BALLOONS).bestScore);
		assertEquals(score, Settings.getInstance().getTopTen(Settings.Game.BALLOONS_NORMAL)[0]);
	}

	@Test
	public void challenge() throws Exception {
		open("Challenge");
		ControlsPanel controls = field("controls");
		BalloonsPanel lives = field("balloonsPanel");
		SyncStorage<BoxSprite> boxes = field("balloons");
		// the first two boxes rise to the top and pop, each costing one of the three lives
		spared.add(boxes.get(0));
		// The second box appears only after a while.
		while (boxes.size() < 2) {
			step(100);
		}
		spared.add(boxes.get(1));
		// lostCount counts the boxes that popped.
		for (int i = 0; i < 1000 && lost() < 2; i++) {
			solveOne();
		}
		assertEquals(1, (int) get(BalloonsPanel.class, lives, "level"));
		long words = Settings.getInstance().getStats(Settings.Game.BALLOONS).wordsCount;
		// Play until the game clock passes 46 s.
		while (controls.getTimeLong() < 46000) {
			solveOne();
		}
		// one life comes back at 45 s
		assertEquals(1, lost());
		assertEquals(2, (int) get(BalloonsPanel.class, lives, "level"));
		// Challenge gives no points; its result is the time lasted.
		assertEquals(0, controls.getScore());
		// the boxes left alone pop until the lives are gone
		untilOver();
		Settings.Stats stats = Settings.getInstance().getStats(Settings.Game.BALLOONS);
		assertTrue(stats.bestTime > 46000 && words > 0);
		assertEquals(stats.bestTime, Settings.getInstance().getTopTen(Settings.Game.BALLOONS_CHALLENGE)[0]);
	}
}
