/*
 * Rules for letters traced by touch on a grid. getTouchDirection names the step between two tiles
 * from their row and column difference, and validateTouchPath checks a run of those steps against
 * a mode. validateLettersChain checks that each pair of neighbours in a chain is adjacent, and the
 * Char table gives letter scores and frequency-weighted random letters. Every member is static, so
 * no state is kept.
 */
package com.galtalix.wordbundle.common;

import com.galtalix.afgl.helpers.RND;

import java.util.LinkedList;

public class TouchGridHelper {

	public static enum Mode {
		/**
		 * LINEAR needs each step to go the same way; ZIGZAG allows any straight step but no
		 * diagonal.
		 */
		LINEAR, ZIGZAG
	};

	public static enum Direction {
		NONE, LEFT, RIGHT, TOP, BOTTOM, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
	}

	public static final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/*
	 * Letters with their cumulative frequency (in percent) and score
	 */
	public static enum Char {
		A("A", 8.46d, 1), //
		B("B", 10.77d, 4), //
		C("C", 13.08d, 4), //
		D("D", 17.69d, 2), //
		E("E", 29.23d, 1), //
		F("F", 31.54d, 4), //
		G("G", 35.38d, 3), //
		H("H", 37.69d, 4), //
		I("I", 46.15d, 1), //
		J("J", 46.92d, 8), //
		K("K", 47.69d, 5), //
		L("L", 51.54d, 1), //
		M("M", 53.85d, 3), //
		N("N", 60.0d, 1), //
		O("O", 67.69d, 1), //
		P("P", 70.0d, 4), //
		Q("Q", 70.77d, 10), //
		R("R", 77.69d, 1), //
		S("S", 83.08d, 1), //
		T("T", 88.46d, 1), //
		U("U", 92.31d, 2), //
		V("V", 94.62d, 4), //
		W("W", 96.15d, 4), //
		X("X", 96.92d, 8), //
		Y("Y", 99.23d, 4), //
		Z("Z", 100.0d, 10);//

		public String letter;
		/**
		 * Upper bound of the letter's band on a 0 to 100 scale; its share is the gap to the
		 * previous bound, so E has 29.23 minus 17.69, or 11.54.
		 */
		public double frequency;
		public int score;

		private Char(String letter, double frequency, int score) {
			this.letter = letter;
			this.frequency = frequency;
			this.score = score;
		}
	}

	public static Direction getTouchDirection(Letter currentLetter, Letter letterBefore) {
		Direction result = Direction.NONE;

		// Rows grow downward, so row +1 is BOTTOM: from row 2, col 3 to row 3, col 4 is
		// RIGHT_BOTTOM, while a jump of two or the same tile stays NONE.
		if (letterBefore != null && currentLetter != letterBefore) {

			if (currentLetter.col - letterBefore.col == 1 && currentLetter.row - letterBefore.row == 1)
				result = Direction.RIGHT_BOTTOM;
			else if (currentLetter.col - letterBefore.col == 1 && currentLetter.row - letterBefore.row == -1)
				result = Direction.RIGHT_TOP;
			else if (currentLetter.col - letterBefore.col == -1 && currentLetter.row - letterBefore.row == 1)
				result = Direction.LEFT_BOTTOM;
			else if (currentLetter.col - letterBefore.col == -1 && currentLetter.row - letterBefore.row == -1)
				result = Direction.LEFT_TOP;
			else if (currentLetter.col - letterBefore.col == -1 && currentLetter.row == letterBefore.row)
				result = Direction.LEFT;
			else if (currentLetter.col - letterBefore.col == 1 && currentLetter.row == letterBefore.row)
				result = Direction.RIGHT;
			else if (currentLetter.col == letterBefore.col && currentLetter.row - letterBefore.row == 1)
				result = Direction.BOTTOM;
			else if (currentLetter.col == letterBefore.col && currentLetter.row - letterBefore.row == -1)
				result = Direction.TOP;
		}
		return result;
	}

	public static boolean validateTouchPath(LinkedList<Direction> directions, Mode mode) {
		boolean result = true;

		if (directions.size() == 1 && directions.getFirst() == Direction.NONE)
			return result;

		if (mode == Mode.LINEAR) {
			if (directions.size() >= 2) {
				// Entry 1 sets the direction every other entry must match; NONE entries are
				// skipped, so [NONE, RIGHT, RIGHT] passes and [NONE, RIGHT, BOTTOM] fails.
				Direction d1 = directions.get(1);

				for (Direction d2 : directions) {
					if (d2 != Direction.NONE && d2 != d1) {
						result = false;
						break;
					}
				}
			}
		} else if (mode == Mode.ZIGZAG) {
			for (Direction d : directions) {
				if (d == Direction.LEFT_BOTTOM || //
						d == Direction.LEFT_TOP || //
						d == Direction.RIGHT_BOTTOM || //
						d == Direction.RIGHT_TOP)
					return false;
			}
		}

		return result;
	}

	public static boolean validateLettersChain(LinkedList<Letter> list) {

		boolean result = true;

		if (list.isEmpty() || list.size() == 1)
			return result;

		Letter l1, l2;
		int size = list.size();
		for (int i = 1; i < size; i++) {
			l1 = list.get(i);
			l2 = list.get(i - 1);

			// Each step may move at most one row and one column, diagonals included, and a
			// repeated tile also passes.
			if (Math.abs(l1.row - l2.row) > 1 || Math.abs(l1.col - l2.col) > 1)
				return false;
		}
		return result;
	}

	public static int getScoreForChar(String string) {
		Char[] chars = Char.values();

		for (int i = 0; i < chars.length; i++) {
			// Matching ignores case, so q gives 10, and anything outside A to Z gives 0.
			if (chars[i].letter.equalsIgnoreCase(string))
				return chars[i].score;
		}
		return 0;
	}

	public static String getRandomChar() {
		int idx = RND.getRandomBetweenIncluded(0, chars.length() - 1);
		return chars.substring(idx, idx + 1);

	}

	public static Char getRandomCharWithScore() {
		double number = RND.getRandom(0f, 1f) * 100d;
		double freq0;
		Char[] chars = Char.values();

		// Each letter from B onward owns the band above the previous bound up to its own. So 20.0
		// falls between 17.69 and 29.23 and returns E, while any value up to 8.46 finds no band
		// and falls through to A.
		for (int i = 1; i < chars.length; i++) {

			freq0 = chars[i - 1].frequency;

			if (number > freq0 && number <= chars[i].frequency)
				return chars[i];
		}
		return Char.A;
	}
}
