package com.galtalix.wordbundle.wordpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.views.SceneManager;
import com.galtalix.lib.AFAds;
import com.galtalix.lib.WordsDb;
import com.galtalix.wordbundle.AppTestBase;
import com.galtalix.wordbundle.common.ControlsPanel;
import com.galtalix.wordbundle.common.DialogGameDone;
import com.galtalix.wordbundle.common.Letter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Word Path, started by a caller through the scene manager as the menu starts the other games. */
@Config(qualifiers = "w600dp-h1024dp-mdpi")
public class WordPathTest extends AppTestBase {
	/**
	 * Rows 0 to 13 and columns 0 to 10.
	 */
	private LettersPanel panel;
	private Letter[][] board;

	private boolean onBoard(int i, int j) {
		// A letter left in the array but no longer in the panel counts as off the board.
		return i >= 0 && j >= 0 && i < 14 && j < 11 && board[i][j] != null && panel.getChilds().contains(board[i][j]);
	}

	/** A path of neighbouring letters on the board whose text is (or, for words false, is not) a word. */
	private List<Letter> find(List<Letter> path, int i, int j, boolean words) {
		if (!onBoard(i, j) || path.contains(board[i][j])) {
			return null;
		}
		path.add(board[i][j]);
		String text = "";
		for (Letter l : path) {
			text += l.getText();
		}
		// Only paths of exactly three letters are tested against the word list.
		if (path.size() == 3 && WordsDb.checkWord(text) == words) {
			return path;
		}
		// d = 0..8 gives offsets -1..1 in both axes; d = 5 is (i, j + 1), and d = 4, the cell
		// itself, is refused by contains.
		for (int d = 0; d < 9 && path.size() < 3; d++) {
			if (find(path, i + d / 3 - 1, j + d % 3 - 1, words) != null) {
				return path;
			}
		}
		// Backtracks so the caller can try its next neighbour.
		path.remove(path.size() - 1);
		return null;
	}

	private List<Letter> find(boolean words) {
		// i / 11 is the row and i % 11 the column; i = 23 gives (2, 1).
		for (int i = 0; i < 14 * 11; i++) {
			List<Letter> path = find(new ArrayList<>(), i / 11, i % 11, words);
			if (path != null) {
				return path;
			}
		}
		throw new AssertionError("no path");
	}

	/** Touches each letter's text in turn; up unless it is left held. */
	private void trace(List<RectF> cells, boolean up) {
		// The down is followed by a move over every cell, the first one included.
		touch(MotionEvent.ACTION_DOWN, cells.get(0).centerX(), cells.get(0).centerY());
		for (RectF r : cells) {
			touch(MotionEvent.ACTION_MOVE, r.centerX(), r.centerY());
		}
		if (up) {
			touch(MotionEvent.ACTION_UP, cells.get(cells.size() - 1).centerX(), cells.get(cells.size() - 1).centerY());
			step(500);
		}
	}

	private List<RectF> rects(List<Letter> path) {
		List<RectF> r = new ArrayList<>();
		for (Letter l : path) {
			r.add(new RectF(l.textSprite.getScreenRect()));
		}
		return r;
	}

	@Test
	public void wordPath() throws Exception {
		int banners = get(AFAds.class, null, "bannersRequested");
		activity.loadScene(new WordPathGameScene(activity));
		SceneManager.getInstance().startScene(WordPathGameScene.class, null);
		step(500);
		WordPathGameScene game = (WordPathGameScene) scene();
		panel = get(WordPathGameScene.class, game, "lettersPanel");
		board = get(LettersPanel.class, panel, "letters");
		ControlsPanel controls = get(WordPathGameScene.class, game, "controls");
		// Twelve cut corner cells start empty.
		assertEquals(14 * 11 - 12, panel.getChildCount());
		// a cut corner's text, left where it was made (the left edge of the cell above it), is no letter of a chain
		RectF corner = board[13][0].textSprite.getScreenRect();
		float x = Math.max(corner.left, panel.getScreenRect().left) + 1;
		// A zero-size rectangle serves as a point inside the panel at the corner's height.
		trace(List.of(rects(List.of(board[12][1])).get(0), new RectF(x, corner.centerY(), x, corner.centerY())), false);
		assertEquals(1, ((TextSprite) get(WordPathGameScene.class, game, "wordText")).getText().length());
		// The release lands away from the board.
		touch(MotionEvent.ACTION_UP, 0, 0);

		// a word: its letters go, the columns drop and the score is the letters' scores times three
		List<Letter> word = find(true);
		int score = 0;
		for (Letter l : word) {
			score += l.score * 3;
		}
		trace(rects(word), true);
		assertEquals(score, controls.getScore());
		// The three matched letters are gone.
		assertEquals(14 * 11 - 15, panel.getChildCount());
		for (int j = 0; j < 11; j++) {
			for (int i = 1; i < 14; i++) {
				// In each column no gap lies below a letter, as the letters above dropped down.
				assertTrue(board[i - 1][j] == null || board[i][j] != null);
				if (onBoard(i, j)) {
					// Row i sits at y = 26 + 52 * i, so row 3 is at 182.
					assertEquals(26 + 52 * i, board[i][j].getY(), 0.01f);
				}
			}
		}
		// a non-word is undone
		List<Letter> other = find(false);
		trace(rects(other), true);
		assertEquals(score, controls.getScore());
		// A refused path leaves its first and last letters unchecked.
		assertFalse(other.get(0).isChecked() || other.get(2).isChecked());
		assertEquals(14 * 11 - 15, panel.getChildCount());

		// No banner is requested during play; finishing requests one.
		assertEquals(banners, (int) get(AFAds.class, null, "bannersRequested"));
		// Tapping (550, 45) brings up the Finished? prompt.
		tap(550, 45);
		step(300);
		assertTrue(findText("Finished?") != null);
		tapText("YES");
		step(300);
		assertTrue(dialog() instanceof DialogGameDone);
		assertTrue(findText("Score:       " + score) != null);
		assertEquals(banners + 1, (int) get(AFAds.class, null, "bannersRequested"));
		tapText("Play again");
		step(300);
		assertEquals(14 * 11 - 12, panel.getChildCount());
		assertEquals(0, controls.getScore());
	}
}
