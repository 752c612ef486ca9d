/*
 * An 11 by 11 word-search board of Letter sprites that places words, fills the remaining cells
 * with random letters, and lets the player drag across cells to pick a word. addWord splits a word
 * into upper-case one-character strings and asks one of two random searches for a path: a straight
 * run in one Direction, or a zigzag of orthogonal steps. Its characters are then written into
 * those cells, and fillRandom fills whatever is still empty. While dragging, touchedLetters and
 * touchDirections grow together and are checked by TouchGridHelper, and green segments on bgLayer
 * trace the selection. On release the joined text goes to the listener, whose answer decides
 * whether the selection stays checked and a score floats up.
 */
package com.galtalix.wordbundle.wordsearch;

import android.graphics.Color;

import com.galtalix.afgl.anime.AnimeListener;
import com.galtalix.afgl.anime.AnimeTransition;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.entity.primitives.GLSimpleLine;
import com.galtalix.afgl.helpers.RND;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.wordbundle.Fonts;
import com.galtalix.wordbundle.SoundPlayer;
import com.galtalix.wordbundle.common.Letter;
import com.galtalix.wordbundle.common.TouchGridHelper;
import com.galtalix.wordbundle.common.TouchGridHelper.Direction;

import java.util.LinkedList;
import java.util.Locale;

public class LettersPanel extends Panel {

	/**
	 * Used for the rows, the columns, every bounds check and the limit of twelve counted placement
	 * attempts per word.
	 */
	private static final int GRID_SIZE = 11;

	private class Path {
		public final int row;
		public final int col;

		public Path(int row, int col) {
			this.row = row;
			this.col = col;
		}
	}

	/**
	 * Indexed [row][col]; every cell holds a Letter for the panel's lifetime, so the loops never
	 * meet null here.
	 */
	private Letter[][] letters;
	private LettersPanelListener listener;
	/**
	 * Kept the same length as touchDirections; the first entry of touchDirections is NONE for the
	 * starting cell.
	 */
	private LinkedList<Letter> touchedLetters;
	private LinkedList<TouchGridHelper.Direction> touchDirections;
	private Letter lastTouchedLetter;
	private Panel bgLayer;
	/**
	 * The last element is the segment currently being stretched; accepted words leave their
	 * segments on bgLayer but drop them from this list.
	 */
	private LinkedList<GLSimpleLine> bgLines;
	private TouchGridHelper.Mode mode = TouchGridHelper.Mode.LINEAR;
	private SceneView scene;
	private AnimeTransition scoreAnime;

	public LettersPanel(SceneView scene, float x, float y) {
		super(x, y, 580f, 650f);
		this.scene = scene;
		bgLayer = new Panel(getWidth() / 2.0f, getHeight() / 2.0f, width, height);
		addChild(bgLayer);
		letters = new Letter[GRID_SIZE][GRID_SIZE];
		bgLines = new LinkedList<GLSimpleLine>();
		touchedLetters = new LinkedList<Letter>();
		touchDirections = new LinkedList<TouchGridHelper.Direction>();
		// Cell centres start at x 40, y 70 and step 50 units (70 - 20), so cell row 2, column 3
		// sits at x 190, y 170.
		float y0 = 70;
		for (int i = 0; i < GRID_SIZE; i++) {
			float x0 = 40;
			for (int j = 0; j < GRID_SIZE; j++) {
				letters[i][j] = new Letter(scene.ltxn("gfx/wordsearch/letter2.png"), scene.ltxn("gfx/wordsearch/letter1.png"), "0", x0, y0, i, j,
						Color.parseColor("#ce81ff"), Color.WHITE);
				addChild(letters[i][j]);
				x0 += 70 - 20;
			}
			y0 += 70 - 20;
		}
	}

	public void setListener(LettersPanelListener l) {
		this.listener = l;
	}

	public synchronized void clear() {
		for (int i = 0; i < GRID_SIZE; i++) {
			for (int j = 0; j < GRID_SIZE; j++) {
				letters[i][j].setText("");
				letters[i][j].setChecked(false);
				letters[i][j].setWord(null, 0);
			}
		}
		// Removes the segments of found words left on bgLayer by earlier rounds.
		bgLayer.removeChilds();
		lastTouchedLetter = null;
	}

	/**
	 * Returns false when the search gives up, leaving every letter's text as it was.
	 */
	public synchronized boolean addWord(String word) {
		String[] w = splitWord(word);
		Path[] path = null;
		switch (mode) {
		case LINEAR:
			path = searchPathLinear(w);
			break;
		case ZIGZAG:
			path = searchPathZigzag(w);
			break;
		}
		if (path != null) {
			for (int i = 0; i < path.length; i++) {
				letters[path[i].row][path[i].col].setText(w[i]);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each empty cell gets up to 50 random picks, rejecting one that equals a letter within
	 * isSameLetterAround's neighbourhood; if all 50 are rejected, the 50th pick is written anyway,
	 * so the cell is never left empty.
	 */
	public synchronized void fillRandom() {
		for (int i = 0; i < GRID_SIZE; i++) {
			for (int j = 0; j < GRID_SIZE; j++) {
				if (letters[i][j].isEmpty()) {
					boolean found = false;
					String c = "A";
					int cnt = 0;
					while (!found) {
						if (cnt++ < 50) {
							found = true;
							c = TouchGridHelper.getRandomChar();
							if (isSameLetterAround(i, j, c)) {
								found = false;
							}
						} else {
							break;
						}
					}
					letters[i][j].setText(c);
				}
			}
		}
	}

	public void setMode(TouchGridHelper.Mode mode) {
		this.mode = mode;
	}

	/**
	 * Splits per UTF-16 char and upper-cases with Locale.US, so the result is independent of the
	 * device locale.
	 */
	private String[] splitWord(String word) {
		String[] s = new String[word.length()];
		for (int i = 0; i < s.length; i++) {
			s[i] = word.substring(i, i + 1).toUpperCase(Locale.US);
		}
		return s;
	}

	/**
	 * Picks a random empty start cell and a random value from all Direction values, then steps
	 * once per remaining character; any step off the board or onto a filled cell abandons that
	 * start and draws a new one.
	 */
	private Path[] searchPathLinear(String[] word) {
		Path[] path = new Path[word.length];
		boolean found = false;
		int cnt = 0;
		while (!found) {
			int row = RND.getRandomBetweenIncluded(0, GRID_SIZE - 1);
			int col = RND.getRandomBetweenIncluded(0, GRID_SIZE - 1);
			if (letters[row][col].isEmpty()) {
				path[0] = new Path(row, col);
				// If NONE is among the values, row and col stay put, testPathNotIncludeCell then
				// sees path[0]'s row again and the attempt breaks at its first step.
				int rnd = RND.getRandomBetweenIncluded(0, TouchGridHelper.Direction.values().length - 1);
				Direction dir = TouchGridHelper.Direction.values()[rnd];
				for (int i = 1; i < word.length; i++) {
					switch (dir) {
					case LEFT:
						col--;
						break;
					case RIGHT:
						col++;
						break;
					case TOP:
						row--;
						break;
					case BOTTOM:
						row++;
						break;
					case LEFT_TOP:
						col--;
						row--;
						break;
					case LEFT_BOTTOM:
						col--;
						row++;
						break;
					case RIGHT_TOP:
						col++;
						row--;
						break;
					case RIGHT_BOTTOM:
						col++;
						row++;
						break;
					}
					if (testPathNotIncludeCell(dir, path, i, row, col) && col >= 0 && row >= 0 && col < GRID_SIZE && row < GRID_SIZE
							&& letters[row][col].isEmpty()) {
						path[i] = new Path(row, col);
						if (i == word.length - 1) {
							found = true;
						}
					} else {
						break;
					}
				}
				// Only attempts that began on an empty cell are counted. The twelfth such attempt
				// makes the method return null unless it placed the word.
				if (!found && cnt++ > GRID_SIZE - 1) {
					return null;
				}
			}
		}
		return path;
	}

	/**
	 * Like the linear search, but each step picks one of four orthogonal directions at random, and
	 * cells are refused when they repeat a nearby letter or sit beside a placed word that this
	 * word could continue.
	 */
	private Path[] searchPathZigzag(String[] word) {
		Path[] path = new Path[word.length];
		boolean found = false;
		int cnt = 0;
		int skipped = 0;
		TouchGridHelper.Direction[] validDirs = { TouchGridHelper.Direction.LEFT, TouchGridHelper.Direction.RIGHT, TouchGridHelper.Direction.TOP,
				TouchGridHelper.Direction.BOTTOM };
		while (!found) {
			int row = RND.getRandomBetweenIncluded(0, GRID_SIZE - 1);
			int col = RND.getRandomBetweenIncluded(0, GRID_SIZE - 1);
			if (letters[row][col].isEmpty()) {
				path[0] = new Path(row, col);
				// skip starting cells that would extend a neighbouring word or repeat a nearby letter
				if (!testPathCanCompleteAnotherWord(row, col, 0, word) && !isSameLetterAround(row, col, word[0])) {
					for (int i = 1; i < word.length; i++) {
						Direction dir = validDirs[RND.getRandomBetweenIncluded(0, validDirs.length - 1)];
						switch (dir) {
						case LEFT:
							col--;
							break;
						case RIGHT:
							col++;
							break;
						case TOP:
							row--;
							break;
						case BOTTOM:
							row++;
							break;
						}
						if (testPathNotIncludeCell(dir, path, i, row, col) && col >= 0 && row >= 0 && col < GRID_SIZE && row < GRID_SIZE
								&& letters[row][col].isEmpty()) {
							String c = word[i];
							if (isSameLetterAround(row, col, c)) {
								break;
							} else {
								path[i] = new Path(row, col);
								if (testPathCanCompleteAnotherWord(row, col, i, word)) {
									break;
								}
								if (i == word.length - 1) {
									found = true;
								}
							}

						} else {
							break;
						}
					}
					// Uses the same limit as the linear search: after twelve counted attempts,
					// null is returned unless the twelfth placed the word.
					if (!found && cnt++ > GRID_SIZE - 1) {
						return null;
					}
				} else if (skipped++ > 10000) {
					// no empty cell can start the word, so the search gives up instead of going on
					// for ever
					return null;
				}
			}
		}
		// Only a successful path is recorded with setWord; test later reads these cells'
		// getNextChars when placing further zigzag words.
		for (int i = 0; i < path.length; i++) {
			letters[path[i].row][path[i].col].setWord(word, i);
		}
		return path;
	}

	/**
	 * Checks only the four orthogonal neighbours of the cell, passing the index of the character
	 * being placed there.
	 */
	private boolean testPathCanCompleteAnotherWord(int row, int col, int charNum, String[] word) {
		if (test(row, col - 1, charNum, word)) {
			return true;
		}
		if (test(row, col + 1, charNum, word)) {
			return true;
		}
		if (test(row - 1, col, charNum, word)) {
			return true;
		}
		if (test(row + 1, col, charNum, word)) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the neighbour has a non-empty getNextChars and every entry matches the word
	 * from charNum on, ignoring case; running past the word's end gives false.
	 */
	private boolean test(int row, int col, int charNum, String[] word) {
		if (row >= 0 && col >= 0 && row < GRID_SIZE && col < GRID_SIZE) {
			String[] chars = letters[row][col].getNextChars();
			if (chars.length != 0) {
				int index = charNum;
				for (int i = 0; i < chars.length; i++) {
					if (index >= word.length) {
						return false;
					}
					if (!chars[i].equalsIgnoreCase(word[index++])) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * For a horizontal step the new column must not equal any earlier path column, otherwise the
	 * new row must not equal any earlier path row. Example: (5,5), RIGHT to (5,6), BOTTOM to
	 * (6,6), then LEFT to (6,5) is refused because column 5 is already used, so the path cannot
	 * fold back.
	 */
	private boolean testPathNotIncludeCell(Direction dir, Path[] path, int charNum, int row, int col) {
		boolean result = true;
		for (int j = 0; j < charNum; j++) {
			if (dir == Direction.LEFT || dir == Direction.RIGHT) {
				if (path[j].col == col) {
					result = false;
					break;
				}
			} else {
				if (path[j].row == row) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Looks at twelve cells: the four orthogonal neighbours, the four cells two steps away
	 * orthogonally, and the four diagonals.
	 */
	private boolean isSameLetterAround(int i, int j, String c) {
		if (test(i, j - 1, c)) {
			return true;
		}
		if (test(i, j + 1, c)) {
			return true;
		}
		if (test(i - 1, j, c)) {
			return true;
		}
		if (test(i + 1, j, c)) {
			return true;
		}
		if (test(i, j - 2, c)) {
			return true;
		}
		if (test(i, j + 2, c)) {
			return true;
		}
		if (test(i - 2, j, c)) {
			return true;
		}
		if (test(i + 2, j, c)) {
			return true;
		}
		if (test(i + 1, j - 1, c)) {
			return true;
		}
		if (test(i + 1, j + 1, c)) {
			return true;
		}
		if (test(i - 1, j + 1, c)) {
			return true;
		}
		if (test(i - 1, j - 1, c)) {
			return true;
		}
		return false;
	}

	/**
	 * Cells off the board count as not matching.
	 */
	private boolean test(int row, int col, String c) {
		if (row >= 0 && col >= 0 && row < GRID_SIZE && col < GRID_SIZE) {
			return letters[row][col].getText().equalsIgnoreCase(c);
		}
		return false;
	}

	/**
	 * x and y are panel-local; adding the panel's screen origin makes them comparable with each
	 * letter's screen rect. Returns null when no cell contains the point.
	 */
	private Letter getLetter(float x, float y) {
		x += getScreenRect().left;
		y += getScreenRect().top;
		for (int i = 0; i < GRID_SIZE; i++) {
			for (int j = 0; j < GRID_SIZE; j++) {
				if (letters[i][j].getScreenRect().contains(x, y)) {
					return letters[i][j];
				}
			}
		}
		return null;
	}

	@Override
	public void onTouchDown(float x, float y) {
		// Only the touch lists are reset; checked letters and lines from found words stay.
		clearTouch();
	}

	@Override
	public void onTouchLeave(float x, float y) {
		// Sliding off the panel ends the gesture exactly like lifting the finger.
		onTouchUp(x, y);
	}

	@Override
	public void onTouchMove(float x, float y) {
		Letter l = getLetter(x, y);
		if (l != lastTouchedLetter && l != null) {
			// A checked letter inside the current selection means the finger moved back:
			// everything after it is unchecked and the last segment is pulled back. A checked
			// letter from an already found word ends the gesture instead.
			if (l.isChecked()) {
				if (touchedLetters.contains(l)) {
					int pos = touchedLetters.indexOf(l);
					while (touchedLetters.size() > pos + 1) {
						Letter ll = touchedLetters.removeLast();
						touchDirections.removeLast();
						if (!touchedLetters.isEmpty()) {
							moveLastLineTo(touchedLetters.getLast());
						}
						ll.setChecked(false);
					}
					lastTouchedLetter = l;
				} else {
					onTouchUp(x, y);
				}
			} else {
				// The first letter gets the NONE direction and a zero-length segment that later
				// moves stretch.
				if (touchDirections.isEmpty()) {
					touchDirections.add(Direction.NONE);
					startNewLine(l);
					l.setChecked(true);
					touchedLetters.add(l);
					lastTouchedLetter = l;
				} else {
					Direction dir = TouchGridHelper.getTouchDirection(l, lastTouchedLetter);
					// NONE from getTouchDirection means no usable direction from the last letter,
					// so the move is ignored.
					if (dir != Direction.NONE) {
						boolean isNewDirection = (touchDirections.isEmpty() || touchDirections.getLast() != dir);
						// The letter and direction are appended first so both validators see the
						// candidate chain, and removed again if either rejects it.
						touchedLetters.add(l);
						touchDirections.add(dir);
						boolean validLetter = TouchGridHelper.validateLettersChain(touchedLetters);
						boolean validPath = TouchGridHelper.validateTouchPath(touchDirections, mode);
						if (validLetter && validPath) {
							l.setChecked(true);
							lastTouchedLetter = l;
							if (isNewDirection) {
								// A change of direction starts the new segment at the previous
								// letter, so consecutive segments join at the corner cell.
								startNewLine(touchedLetters.size() == 1 ? l : touchedLetters.get(touchedLetters.size() - 2));
							}
							moveLastLineTo(l);
						} else {
							touchedLetters.removeLast();
							touchDirections.removeLast();
						}
					}
				}
			}
		}
	}

	private void startNewLine(Letter l) {
		GLSimpleLine line = new GLSimpleLine(l.getX(), l.getY(), l.getX(), l.getY(), 20, Color.parseColor("#427d29"));
		bgLayer.addChild(line);
		bgLines.add(line);
	}

	private void moveLastLineTo(Letter l) {
		if (!bgLines.isEmpty()) {
			GLSimpleLine line = bgLines.getLast();
			line.setX2Y2(l.getX(), l.getY());
			// A segment pulled back to its own start, for example when backtracking to a corner,
			// has zero length and is discarded so the previous segment becomes the one stretched.
			if (line.getX() == line.getX2() && line.getY() == line.getY2()) {
				bgLines.remove(line);
				bgLayer.removeChild(line);
			}
		}
	}

	/**
	 * Without a listener only the touch lists are cleared; checks and segments remain.
	 */
	@Override
	public void onTouchUp(float x, float y) {
		if (listener != null) {
			String word = "";
			for (Letter l : touchedLetters) {
				word += l.getText();
			}
			boolean result = listener.checkWord(word);
			if (result) {
				SoundPlayer.playOk();
				// Scores 10 points per character, so a five-letter word shows +50.
				showScoreAnime(x + getScreenRect().left, y + getScreenRect().top, word.length() * 10);
			} else {
				// A single-letter selection is dropped silently; longer ones play a click.
				if (touchedLetters.size() > 1) {
					SoundPlayer.playClick();
				}
				for (Letter l : touchedLetters) {
					l.setChecked(false);
				}
				for (GLSimpleLine line : bgLines) {
					bgLayer.removeChild(line);
				}
			}
			// After an accepted word the segments stay drawn but are no longer tracked, so later
			// moves cannot stretch them.
			bgLines.clear();
		}
		clearTouch();
	}

	private void clearTouch() {
		touchedLetters.clear();
		lastTouchedLetter = null;
		touchDirections.clear();
	}

	private void showScoreAnime(float x, float y, int score) {
		// Only the newest score animation is kept; stopping the previous one happens before a new
		// sprite is created.
		if (scoreAnime != null) {
			scoreAnime.stop();
		}
		final TextSprite text = new TextSprite(Fonts.arialBold, "+" + score, 32, Color.parseColor("#009900"), x, y);
		text.setStroke(1, 3, Color.BLACK);
		text.setAlign(Align.LEFT_TOP);
		scoreAnime = new AnimeTransition(text, +50, -30, 1500);
		// The sprite is attached to the scene only while its animation runs.
		scoreAnime.setAnimeListener(new AnimeListener() {
			@Override
			public void onAnimeStart() {
				scene.addChild(text);
			}

			@Override
			public void onAnimeFinish() {
				scene.removeChild(text);
			}
		});
		scene.addAnime(scoreAnime);
	}

	/**
	 * checkWord returning true keeps the selected letters checked and their segments drawn, and
	 * plays the score animation.
	 */
	public interface LettersPanelListener {
		boolean checkWord(String word);
	}
}
