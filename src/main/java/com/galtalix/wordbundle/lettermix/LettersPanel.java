/*
 * Holds the tiles of a letter-mix round in an ordered set whose order is the player's current
 * guess. init splits the word into tiles, shuffles them and places four LetterSprites. A drag then
 * runs onLetterDown, which lifts the tile out of the set, and then onLetterUp or onLetterReset,
 * which puts it back. Each reinsertion calls arrange, which animates the tiles into slots and
 * reports a score to the scene once the tiles spell the word.
 */
package com.galtalix.wordbundle.lettermix;

import android.os.SystemClock;
import android.util.Log;

import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.anime.AnimeTransition;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.helpers.RND;
import com.galtalix.wordbundle.SoundPlayer;
import com.galtalix.wordbundle.common.SyncSet;
import com.galtalix.wordbundle.common.TouchGridHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class LettersPanel extends Panel implements LetterSprite.LetterListener {
	private SyncSet<LetterSprite> letters;

	private LetterMixGameScene scene;

	private Random rnd = new Random(SystemClock.elapsedRealtime());
	private String word;
	private ArrayList<Anime> arrangeAnimes = new ArrayList<Anime>();

	/**
	 * The tile being dragged is held outside letters while the finger is down; movedLetterPos is
	 * the index it came from, or -1.
	 */
	private volatile LetterSprite holdingLetter;
	private volatile int movedLetterPos;

	public LettersPanel(LetterMixGameScene scene, float x, float y, float width, float height) {
		super(x, y, width, height);
		this.scene = scene;
		letters = new SyncSet<LetterSprite>();
	}

	public synchronized void clear() {
		letters.clear();
		removeChilds();
		holdingLetter = null;
		movedLetterPos = -1;
	}

	/**
	 * A tile still held when the panel resumes goes back to the index it was lifted from, so the
	 * round does not lose a tile.
	 */
	public synchronized void onResume() {
		if (holdingLetter != null) {
			letters.add(movedLetterPos, holdingLetter);
			holdingLetter = null;
			arrange();
		}
	}

	/**
	 * Removes a two-character pair starting at a random even index, adds it to l as one tile text
	 * and returns the rest. An even index with no partner, such as 4 in a 5-letter string, falls
	 * back to 0. Each cut starts at an even index and is two long, so later cuts still follow the
	 * original pairs: removing cd from abcdef leaves abef, whose pairs are ab and ef.
	 */
	private String getLettersPair(String str, ArrayList<String> l) {
		int pos;
		do {
			pos = RND.getRandomBetweenIncluded(0, str.length() - 1);
		} while (pos % 2 == 1);
		if (pos + 1 >= str.length()) {
			pos = 0;
		}
		String letter = str.substring(pos, pos + 2);
		l.add(letter);
		str = str.substring(0, pos) + str.substring(pos + 2);
		return str;
	}

	public synchronized void init(String word) {
		clear();

		this.word = word;
		Log.d("word", word);

		ArrayList<String> wl = new ArrayList<String>();
		int len = word.length();
		// Each case yields four tiles: 5 letters give one pair and three singles, 6 letters give
		// two pairs and two singles, and 4 letters give four singles.
		switch (len) {
		case 5:
			word = getLettersPair(word, wl);
			break;
		case 6:
			word = getLettersPair(word, wl);
			word = getLettersPair(word, wl);
			break;
		}

		for (int i = 0; i < word.length(); i++) {
			wl.add(word.substring(i, i + 1));
		}

		int cnt = 0;
		while (true) {
			String w = "";
			Collections.shuffle(wl, rnd);

			for (String s : wl) {
				w += s;
			}
			// The shuffle only counts as done if the joined order differs from the word, or after
			// 50 retries so that a word like "aaaa" cannot loop forever.
			if (!w.equals(this.word) || cnt++ >= 50) {
				break;
			}
		}

		float y = getHeight() / 2;
		float x = 100;

		for (int i = 0; i < 4; i++) {
			LetterSprite l = new LetterSprite(scene, this, x, y, wl.get(i));

			letters.add(l);
			addChild(l);
			scene.addTouchArea(l);
			x += l.getWidth();
		}

		invalidateChildCoordinates();
	}

	private synchronized void stopAnimes() {
		for (Anime a : arrangeAnimes) {
			if (!a.isFinished()) {
				a.stop();
			}
		}
		arrangeAnimes.clear();
	}

	private synchronized void arrange() {
		float w = 130;
		float y = getHeight() / 2;
		stopAnimes();

		// Slots are 130 apart and centred on x = 300. For four tiles the first slot is at 300 - 3
		// * 65 = 105, then 235, 365 and 495.
		float x = 300 - ((letters.size() - 1) * w / 2);
		for (int i = 0, n = letters.size(); i < n; i++) {
			LetterSprite l = letters.get(i);
			Anime a = new AnimeTransition(l, x - l.getX(), y - l.getY(), 200);
			arrangeAnimes.add(a);
			x += w;
		}

		for (Anime a : arrangeAnimes) {
			scene.addAnime(a);
		}

		String curWord = "";

		for (int i = 0, n = letters.size(); i < n; i++) {
			LetterSprite l = letters.get(i);
			curWord += l.getText();
		}

		if (curWord.equalsIgnoreCase(word)) {
			long score = 0;

			for (int i = 0, len = curWord.length(); i < len; i++) {
				String s = curWord.substring(i, i + 1);
				score += TouchGridHelper.getScoreForChar(s);
			}

			// The reward is the sum of the per-character scores times the word length: a 4-letter
			// word whose characters score 1, 2, 3 and 4 earns 10 * 4 = 40.
			scene.onWordReady(curWord.length() * score);
		}
	}

	@Override
	public synchronized void onLetterDown(LetterSprite letter) {
		bringToFront(letter);

		// The tile leaves letters while it is dragged, so arrange and the drop search skip it, but
		// it stays a child of the panel.
		movedLetterPos = letters.indexOf(letter);

		if (movedLetterPos != -1) {
			holdingLetter = letters.get(movedLetterPos);
			letters.remove(holdingLetter);
		}
	}

	@Override
	public synchronized void onLetterUp(LetterSprite letter) {
		if (holdingLetter != null) {
			SoundPlayer.playOk();

			// The first tile within 60% of the dropped tile's size on both axes decides the slot:
			// the dropped tile goes before that tile, or after it when dropped to its right.
			int pos = -1;
			float x = letter.getX();
			float y = letter.getY();

			for (int i = 0, n = letters.size(); i < n; i++) {
				LetterSprite l = letters.get(i);

				if (Math.abs(x - l.getX()) <= letter.getWidth() * 0.6f && Math.abs(y - l.getY()) <= letter.getHeight() * 0.6f) {
					pos = letters.indexOf(l);

					if (x > l.getX()) {
						pos++;
					}
					break;
				}
			}

			// When no tile is close, a drop left of both end tiles goes first; any other drop is
			// appended.
			if (pos == -1 && !letters.isEmpty()) {
				LetterSprite first = letters.get(0);
				LetterSprite last = letters.get(letters.size() - 1);

				if (x < last.getX() && x < first.getX()) {
					pos = 0;
				}
			}

			if (pos != -1) {
				letters.add(pos, letter);
			} else {
				letters.add(letter);
			}

			arrange();
			holdingLetter = null;
		} else {
			removeChild(letter);
		}
	}

	@Override
	public void onLetterLeavePanel(LetterSprite letter) {
		arrange();
	}

	@Override
	public synchronized void onLetterReset(LetterSprite letter) {
		if (movedLetterPos != -1) {
			letters.add(movedLetterPos, letter);
		} else {
			letters.add(letter);
		}
		holdingLetter = null;

		arrange();
	}

}
