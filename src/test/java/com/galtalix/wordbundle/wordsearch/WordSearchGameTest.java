/*
 * Plays Word Search in Linear and then Zigzag mode through to the win. It checks the score
 * formula, the stats, the layout of the word list and that a half-finished drag is undone. A
 * second test checks that the zigzag placer gives up instead of looping when a word cannot fit.
 * find, line and walk locate each word on the grid as a player would trace it, and drag replays
 * touch events over those cells.
 */
package com.galtalix.wordbundle.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.galtalix.wordbundle.GameSceneTestBase;
import com.galtalix.wordbundle.Settings;
import com.galtalix.wordbundle.common.ControlsPanel;
import com.galtalix.wordbundle.common.DialogGameOverWithList;
import com.galtalix.wordbundle.common.DialogMode;
import com.galtalix.wordbundle.common.Letter;
import com.galtalix.wordbundle.common.TouchGridHelper;
import com.galtalix.wordbundle.menu.MenuScene;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WordSearchGameTest extends GameSceneTestBase {

	@Test
	public void linearAndZigzagGamesArePlayedThroughToTheirEnd() throws Exception {
		tapGame("Word Search");
		// Choosing Word Search first opens the mode dialog.
		assertTrue(dialog() instanceof DialogMode);
		assertNotNull(findText("Zigzag"));
		tapText("Linear");
		List<String> words = playAll(false);
		long score = Settings.getInstance().getTopTen(Settings.Game.WORD_SEARCH)[0];
		Settings.Stats st = Settings.getInstance().getStats(Settings.Game.WORD_SEARCH);
		assertEquals(1, st.winsCount);
		assertEquals(words.size(), st.wordsCount);
		assertEquals(score, st.totalScore);
		long time = ((ControlsPanel) field("controls")).getTimeLong();
		// The game took some time but less than 180000 ms.
		assertTrue(time > 0 && time < 180000);
		assertEquals(time, st.bestTime);
		int letters = 0;
		for (String w : words) {
			letters += w.length();
		}
		// 10 points per letter, plus a 5000 bonus that shrinks in step with the time out of 180000
		// ms; 40 letters in 36000 ms give 400 + 5000 - 1000 = 4400.
		assertEquals(letters * 10 + 5000 - (int) (5000 * (time * 1f / 180000)), score);
		assertNotNull(findText(String.valueOf(score)));
		tapText("Home");
		// Waits until the menu is current and its dialog is closed before the next game is picked.
		await(() -> scene() instanceof MenuScene && dialog() == null);
		step(1000);

		tapGame("Word Search");
		tapText("Zigzag");
		playAll(true);
		tapText("Play again");
		await(() -> get(WordSearchGameScene.class, scene(), "wordsPanel") instanceof WordsPanel
				&& ((WordsPanel) get(WordSearchGameScene.class, scene(), "wordsPanel")).isVisible());
		// The replay deals a new word list.
		assertNotEquals(words, get(WordSearchGameScene.class, scene(), "words"));
		assertEquals(2, Settings.getInstance().getStats(Settings.Game.WORD_SEARCH).winsCount);
	}

	@Test
	public void zigzagGivesUpWhenEveryEmptyCellBordersTheFirstLetter() throws Exception {
		// A panel made on its own, outside any game.
		LettersPanel panel = new LettersPanel(scene(), 300, 420);
		panel.setMode(TouchGridHelper.Mode.ZIGZAG);
		Letter[][] grid = get(LettersPanel.class, panel, "letters");
		// a full board but for one cell, next to the word's first letter
		for (Letter[] row : grid) {
			for (Letter l : row) {
				l.setText("A");
			}
		}
		// Cell (5, 5) is the only empty cell.
		grid[5][5].setText("");
		boolean[] placed = { true };
		// addWord runs on a daemon thread joined for up to 10 s, so a placer that never returns
		// fails the test instead of hanging it.
		Thread t = new Thread(() -> placed[0] = panel.addWord("AT"));
		t.setDaemon(true);
		t.start();
		t.join(10000);
		assertFalse(t.isAlive());
		// placed starts true, so false shows that addWord itself returned false.
		assertFalse(placed[0]);
	}

	/** Waits for the grid and drags over each word; a half word first, which must be undone. */
	private List<String> playAll(boolean zigzag) throws Exception {
		await(() -> scene() instanceof WordSearchGameScene
				&& ((LettersPanel) get(WordSearchGameScene.class, scene(), "lettersPanel")).isVisible());
		WordSearchGameScene s = (WordSearchGameScene) scene();
		Letter[][] grid = get(LettersPanel.class, get(WordSearchGameScene.class, s, "lettersPanel"), "letters");
		ControlsPanel controls = get(WordSearchGameScene.class, s, "controls");
		List<String> words = new ArrayList<>(get(WordSearchGameScene.class, s, "words"));
		// up to twelve: placing gives up after 10000 tries with what fits
		assertTrue(words.size() > 6);
		WordsPanel list = get(WordSearchGameScene.class, s, "wordsPanel");
		assertEquals(words.size(), list.getChildCount());
		for (int i = 0; i < words.size(); i++) {
			// The bottom of every entry in the word list must be at or above y = 1024.
			assertTrue(list.getChild(i).getScreenRect().bottom <= 1024);
		}
		step(2000);
		List<Letter> half = find(grid, words.get(0), zigzag);
		// Only the first two letters are dragged; that is not a word, so no letter is checked and
		// the score stays 0.
		drag(half.subList(0, 2));
		assertFalse(half.get(0).isChecked());
		assertEquals(0, controls.getScore());
		for (String w : words) {
			List<Letter> path = find(grid, w, zigzag);
			assertNotNull(w, path);
			long before = controls.getScore();
			drag(path);
			// The last word opens the win dialog, so its score and marks are checked only when no
			// dialog is showing.
			if (dialog() == null) {
				assertEquals(before + w.length() * 10, controls.getScore());
				assertTrue(path.get(0).isChecked() && list.isMarked(w));
			}
		}
		assertTrue(dialog() instanceof DialogGameOverWithList);
		assertNotNull(findText("Well done!"));
		return words;
	}

	private void drag(List<Letter> path) {
		// A down on the first cell, a move over every cell including the first, then an up on the
		// last.
		touch(MotionEvent.ACTION_DOWN, x(path.get(0)), y(path.get(0)));
		for (Letter l : path) {
			touch(MotionEvent.ACTION_MOVE, x(l), y(l));
		}
		Letter last = path.get(path.size() - 1);
		touch(MotionEvent.ACTION_UP, x(last), y(last));
	}

	private static float x(Letter l) {
		return l.getScreenRect().centerX();
	}

	private static float y(Letter l) {
		return l.getScreenRect().centerY();
	}

	/** The cells spelling w: a straight line in any of 8 directions, or (zigzag) right-angle steps. */
	private static List<Letter> find(Letter[][] grid, String w, boolean zigzag) {
		for (Letter[] row : grid) {
			for (Letter l : row) {
				List<Letter> path = new ArrayList<>();
				if (zigzag ? walk(grid, w, l, path) : line(grid, w, l, path)) {
					return path;
				}
			}
		}
		return null;
	}

	/**
	 * Tries all nine (dr, dc) pairs; for (0, 0) the loop condition stops at once, so the path
	 * stays empty. A direction stops at the edge, at a checked cell or at a letter that does not
	 * match, ignoring case. Rows and columns are both bounded by grid.length, so the grid is taken
	 * to be square.
	 */
	private static boolean line(Letter[][] grid, String w, Letter start, List<Letter> path) {
		for (int dr = -1; dr <= 1; dr++) {
			for (int dc = -1; dc <= 1; dc++) {
				path.clear();
				for (int i = 0, r = start.row, c = start.col; i < w.length() && (dr != 0 || dc != 0); i++, r += dr, c += dc) {
					if (r < 0 || c < 0 || r >= grid.length || c >= grid.length || grid[r][c].isChecked()
							|| !grid[r][c].getText().equalsIgnoreCase(w.substring(i, i + 1))) {
						break;
					}
					path.add(grid[r][c]);
				}
				if (path.size() == w.length()) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean walk(Letter[][] grid, String w, Letter l, List<Letter> path) {
		// Rejects a cell already on the path, one already checked, or one that is not the word's
		// next letter.
		if (path.contains(l) || l.isChecked() || !l.getText().equalsIgnoreCase(w.substring(path.size(), path.size() + 1))) {
			return false;
		}
		path.add(l);
		if (path.size() == w.length()) {
			return true;
		}
		// Zigzag moves only right, left, down or up, never diagonally.
		int[][] steps = { { 0, 1 }, { 0, -1 }, { 1, 0 }, { -1, 0 } };
		for (int[] d : steps) {
			int r = l.row + d[0], c = l.col + d[1];
			if (r >= 0 && c >= 0 && r < grid.length && c < grid.length && walk(grid, w, grid[r][c], path)) {
				return true;
			}
		}
		// A dead end removes this cell so that the caller can try its next neighbour.
		path.remove(path.size() - 1);
		return false;
	}
}
