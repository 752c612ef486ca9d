/*
 * Opens Cryptogram from the menu, checks the code table the Level holds, and plays by dragging
 * letter tiles onto code tiles. The fields game and level are set by open(mode) and read by the
 * helpers: placed() and open() split Level.CHARS against the sentence and the SentencePanel's
 * permanent letters, and tiles() maps a letter to its code tiles. One test runs the whole path:
 * wrong and right drops, hints, a win with its stats, Play again, Give up, and a Challenge
 * timeout.
 */
package com.galtalix.wordbundle.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.wordbundle.AppTestBase;
import com.galtalix.wordbundle.Settings;
import com.galtalix.wordbundle.common.ControlsPanel;
import com.galtalix.wordbundle.common.DialogGameOverWithList;
import com.galtalix.wordbundle.common.DialogLoose;
import com.galtalix.wordbundle.menu.MenuScene;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CryptoGameTest extends AppTestBase {
	private CryptoGameScene game;
	/**
	 * Replaced by each open(mode) and again after Play again, since the new round builds another
	 * level.
	 */
	private Level level;

	@Test
	public void classicIsSolvedAndGivenUpChallengeRunsOutOfTime() throws Exception {
		open("Classic");
		// a distinct code 1..50 per letter, 0 for anything else
		for (int i = 0; i < level.codes.length; i++) {
			// For each pair i, j, a letter position has a code in 1..50, and two positions share a
			// code exactly when they hold the same letter.
			boolean letter = Level.CHARS.contains(level.letters[i]);
			assertEquals(letter, level.codes[i] >= 1 && level.codes[i] <= 50);
			for (int j = 0; j < i; j++) {
				assertEquals(letter && level.letters[i].equals(level.letters[j]), letter && level.codes[i] == level.codes[j]);
			}
		}
		// A new round starts with two letters already placed.
		assertEquals(2, placed().size());

		// a wrong letter fills every tile of the code and stays yellow; the right one turns them green
		String right = open().get(0), wrong = "A";
		// Keeps "A" unless the sentence holds it; otherwise walks down from Z to the first letter
		// absent from the sentence (with A and Z present but not Y, wrong ends as Y).
		for (char c = 'Z'; contains(wrong); c--) {
			wrong = String.valueOf(c);
		}
		drop(wrong, right);
		for (CodeTile t : tiles(right)) {
			assertEquals(wrong, t.getUserLetter());
			assertFalse(t.isPermanent());
		}
		drop(right, right);
		for (CodeTile t : tiles(right)) {
			assertEquals(right, t.getUserLetter());
			assertEquals(Color.parseColor("#07c404"), (int) get(com.galtalix.afgl.entity.TextSprite.class,
					get(CodeTile.class, t, "letterText"), "textColor"));
		}
		// The wrong letter's tile stays visible in the tray after its drop.
		assertTrue(letterTile(wrong).isVisible());

		// one hint per 30 s: the second is refused with its toast
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		int placed = placed().size();
		// (550, 980) is the hint button; one hint places exactly one more letter.
		tap(550, 980);
		assertEquals(placed + 1, placed().size());
		tap(550, 980);
		assertEquals(placed + 1, placed().size());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Next hint will be available after 00:"));

		step(1000);
		// open() is evaluated once, so every letter still unplaced is dropped on its own code
		// tiles.
		for (String l : open()) {
			drop(l, l);
		}
		step(1200);
		Settings.Stats stats = Settings.getInstance().getStats(Settings.Game.CRYPTOGRAM);
		assertEquals(1, stats.winsCount);
		assertTrue(stats.bestScore > 0);
		assertEquals(((ControlsPanel) get(CryptoGameScene.class, game, "controls")).getScore(), stats.bestScore);
		assertTrue(stats.bestTime > 0);
		assertEquals(stats.bestTime, Settings.getInstance().getTopTen(Settings.Game.CRYPTOGRAM)[0]);
		assertTrue(dialog() instanceof DialogGameOverWithList);
		// The Level's toString is the sentence, shown in quotes by the game-over dialog.
		assertNotNull(findText("\"" + level + "\""));

		// Play again, then Give up shows the sentence
		tapText("Play again");
		step(1500);
		// The old level is evaluated as the first argument before the field is read again into
		// level.
		assertNotEquals(level, level = get(CryptoGameScene.class, game, "level"));
		tapText("Give up");
		assertTrue(dialog() instanceof DialogLoose);
		assertNotNull(findText("\"" + level + "\""));
		tapText("Home");
		step(1000);
		assertTrue(scene() instanceof MenuScene);

		open("Challenge");
		// At most 7 × 600 ticks of 100 ms, 420 000 ms of game clock, until a dialog appears.
		for (int i = 0; i < 7 * 600 && dialog() == null; i++) {
			tick(100);
		}
		// The dialog shown must be the scene's own dlgLoose instance.
		assertSame(get(CryptoGameScene.class, game, "dlgLoose"), dialog());
		assertNotNull(findText("\"" + level + "\""));
	}

	private void open(String mode) {
		Entity button = get(Entity.class, findText("Cryptogram"), "parent");
		tap(button.getScreenRect().centerX(), button.getScreenRect().centerY());
		step(100);
		tapText(mode);
		step(1500);
		game = (CryptoGameScene) scene();
		level = get(CryptoGameScene.class, game, "level");
	}

	private boolean contains(String letter) {
		// The sentence is upper-cased, so letters from Level.CHARS are matched regardless of the
		// sentence's case.
		return level.toString().toUpperCase().contains(letter);
	}

	private List<String> placed() {
		List<String> placed = new ArrayList<>();
		// split("") yields one-character strings, one per entry of Level.CHARS.
		for (String l : Level.CHARS.split("")) {
			if (contains(l) && ((SentencePanel) get(CryptoGameScene.class, game, "sentence")).isPermanentLetter(l)) {
				placed.add(l);
			}
		}
		return placed;
	}

	private List<String> open() {
		List<String> open = new ArrayList<>();
		for (String l : Level.CHARS.split("")) {
			if (contains(l) && !placed().contains(l)) {
				open.add(l);
			}
		}
		return open;
	}

	private List<CodeTile> tiles(String letter) {
		List<CodeTile> tiles = new ArrayList<>();
		for (CodeTile t : (List<CodeTile>) get(SentencePanel.class, get(CryptoGameScene.class, game, "sentence"), "tiles")) {
			// A letter's code is the one at its first index in the upper-cased sentence; every
			// tile with that code is returned.
			if (t.getCode() == level.codes[level.toString().toUpperCase().indexOf(letter)]) {
				tiles.add(t);
			}
		}
		return tiles;
	}

	private LetterTile letterTile(String letter) {
		for (LetterTile t : (List<LetterTile>) get(CryptoGameScene.class, game, "letterTiles")) {
			if (t.getLetter().equals(letter)) {
				return t;
			}
		}
		// A letter with no tray tile fails the test here.
		throw new AssertionError(letter);
	}

	/** Drags the letter's tile, in small moves, onto the first tile of the code of target. */
	private void drop(String letter, String target) {
		LetterTile t = letterTile(letter);
		float x = t.getScreenRect().centerX(), y = t.getScreenRect().centerY();
		PointF p = new PointF(tiles(target).get(0).getScreenRect().centerX(), tiles(target).get(0).getScreenRect().centerY());
		touch(MotionEvent.ACTION_DOWN, x, y);
		// n = floor(distance / 20) + 1 moves, so no move is longer than 20 units; a 150-unit path
		// gives 8 moves of 18.75.
		int n = (int) (Math.hypot(p.x - x, p.y - y) / 20) + 1;
		for (int i = 1; i <= n; i++) {
			touch(MotionEvent.ACTION_MOVE, x + (p.x - x) * i / n, y + (p.y - y) * i / n);
		}
		touch(MotionEvent.ACTION_UP, p.x, p.y);
	}
}
