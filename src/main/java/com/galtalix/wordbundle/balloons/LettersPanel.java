/*
 * Holds the scrambled letters of one word as LetterSprite children, lays them out and tells a
 * LettersPanelListener once their order spells the word. setWord builds the sprites, shuffles them
 * and calls arrange. When a letter is pressed it leaves the shared letters list. On release, reset
 * or resume it goes back in at a computed index, and arrange runs again. holdingLetter and
 * movedLetterPos carry the dragged letter and its old index from onLetterDown to those later
 * callbacks.
 */
package com.galtalix.wordbundle.balloons;

import android.os.SystemClock;

import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.anime.AnimeEmpty;
import com.galtalix.afgl.anime.AnimeTransition;
import com.galtalix.afgl.anime.FinishListener;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.wordbundle.SoundPlayer;
import com.galtalix.wordbundle.common.SyncSet;

import java.util.ArrayList;
import java.util.Random;

public class LettersPanel extends Panel implements LetterSprite.LetterListener {

	public interface LettersPanelListener {
		void onWordReady(String word);
	}

	/**
	 * Current order of the letters in the panel; a letter being dragged is out of this list until
	 * it is dropped or reset.
	 */
	private SyncSet<LetterSprite> letters;
	private String word;
	private BaloonGameScene scene;
	private LettersPanelListener listener;
	/**
	 * Seeded from elapsed realtime, so shuffles differ from one run to the next.
	 */
	private Random rnd = new Random(SystemClock.elapsedRealtime());
	/**
	 * Move animations started by the latest arrange; the next arrange stops the unfinished ones so
	 * two layouts never pull a letter at once.
	 */
	private ArrayList<Anime> arrangeAnimes = new ArrayList<Anime>();
	/**
	 * Index the dragged letter had before it was lifted, or -1 when onLetterDown did not find it
	 * in the list.
	 */
	private int movedLetterPos;
	/**
	 * Set in onLetterDown and cleared once the letter is back in the list or the panel is cleared.
	 */
	private volatile LetterSprite holdingLetter;

	public LettersPanel(BaloonGameScene scene, LettersPanelListener listener, float x, float y, float width,
			float height) {
		super(x, y, width, height);
		this.scene = scene;
		letters = new SyncSet<LetterSprite>();
		this.listener = listener;
	}

	public void setWord(String str) {
		clear();

		// Kept for every later comparison, all of which ignore case.
		word = String.valueOf(str); // copy

		for (int i = 0; i < str.length(); i++) {
			// Each sprite starts at x -100, left of the panel, so the first arrange slides it into
			// place.
			LetterSprite l = new LetterSprite(scene, this, -100, 0, str.substring(i, i + 1));
			letters.add(l);
			addChild(l);
			scene.addTouchArea(l);
		}

		// Reshuffles until the order no longer spells the word; after 51 shuffles it gives up,
		// which ends the loop for words like "aa" that read the same in every order.
		int cnt = 0;
		while (true) {
			// shuffle letters
			letters.shuffle(rnd);
			// check if not guessed yet
			String w = "";
			for (int i = 0, n = letters.size(); i < n; i++) {
				LetterSprite l = letters.get(i);
				w += l.getText();
			}
			if (!w.equalsIgnoreCase(str))
				break;

			if (cnt >= 50)
				break;
			cnt++;
		}

		arrange();
	}

	public String getWord() {
		return word;
	}

	public synchronized void clear() {
		removeChilds();
		letters.clear();
		holdingLetter = null;
	}

	/**
	 * Letters get a particle effect and leave the list, but stay as children of the panel.
	 */
	public synchronized void clearWithParticles() {
		for (int i = 0, n = letters.size(); i < n; i++) {
			LetterSprite l = letters.get(i);
			l.showParticles();
		}
		letters.clear();
		if (holdingLetter != null)
			holdingLetter.showParticles();
		holdingLetter = null;
	}

	public synchronized void clearWithAnime() {
		// Copied first because letters is emptied at once, while the delayed callbacks still need
		// the sprites.
		final ArrayList<LetterSprite> tmp = new ArrayList<LetterSprite>();
		for (int i = 0, n = letters.size(); i < n; i++) {
			LetterSprite l = letters.get(i);
			tmp.add(l);
		}
		letters.clear();
		holdingLetter = null;

		// After 500 the letters slide in 200 to x 800 (each moves by 800 minus its x), and 700
		// later they are removed from the panel.
		scene.addAnime(new AnimeEmpty(500).setFinishListener(new FinishListener() {
			@Override
			public void onAnimeFinish(Entity entity) {
				for (LetterSprite l : tmp) {
					scene.addAnime(new AnimeTransition(l, 800 - l.getX(), 0, 200));
				}
				SoundPlayer.playSwap();
				AnimeEmpty ae = new AnimeEmpty(700);
				ae.setFinishListener(new FinishListener() {
					@Override
					public void onAnimeFinish(Entity entity) {
						for (LetterSprite l : tmp)
							removeChild(l);
					}
				});
				scene.addAnime(ae);
			}
		}));
	}

	public boolean isEmpty() {
		return letters.isEmpty();
	}

	/**
	 * A letter still held when the game went away goes back to its old slot.
	 */
	public void onResume() {
		if (holdingLetter != null) {
			letters.add(movedLetterPos, holdingLetter);
			holdingLetter = null;
			arrange();
		}
	}

	// arrange letters
	private synchronized void arrange() {
		// Cell width and row height used by both layouts.
		float w = 109, h = 115;

		// Stops the previous layout's moves so they do not fight the new ones.
		for (Anime a : arrangeAnimes) {
			if (!a.isFinished())
				a.stop();
		}
		arrangeAnimes.clear();
		float x = 85;
		// Up to five letters form one row at y 200 centred on x 300; with 3 letters x = 300 - 2 *
		// 109 / 2 = 191, giving 191, 300 and 409.
		float y = letters.size() <= 5 ? 200 : 80;
		if (letters.size() <= 5) {
			x = 300 - (letters.size() - 1) * w / 2;
			for (int i = 0, n = letters.size(); i < n; i++) {
				LetterSprite l = letters.get(i);
				Anime a = new AnimeTransition(l, x - l.getX(), y - l.getY(), 200);
				arrangeAnimes.add(a);
				scene.addAnime(a);
				x += w;
			}
		}
		else {
			// Longer words wrap: x runs 85, 194, 303, 412, 521, then 630 passes 550, so x returns
			// to 85 and y drops by 115, giving five letters a row.
			for (int i = 0, n = letters.size(); i < n; i++) {
				LetterSprite l = letters.get(i);
				Anime a = new AnimeTransition(l, x - l.getX(), y - l.getY(), 200);
				arrangeAnimes.add(a);
				scene.addAnime(a);
				x += w;
				if (x > 550) {
					x = 85;
					y += h;
				}
			}
		}

		// check word
		String str = "";
		// Marks each letter checked when the letters up to it match the same prefix of the word.
		// The length guard keeps substring in range if the list ever holds more letters than the
		// word has.
		int cnt = 0;
		for (int i = 0, n = letters.size(); i < n; i++) {
			LetterSprite l = letters.get(i);
			str += l.getText();
			cnt++;
			if (cnt <= word.length()) {
				l.setChecked(word.substring(0, cnt).equalsIgnoreCase(str));
			}
		}

		// check if ready
		if (str.equalsIgnoreCase(word) && listener != null) {
			for (int i = 0, n = letters.size(); i < n; i++) {
				LetterSprite l = letters.get(i);
				l.setEnabled(false);
			}
			listener.onWordReady(word);
		}
	}

	@Override
	synchronized public void onLetterDown(LetterSprite letter) {
		letter.setChecked(false);
		movedLetterPos = letters.indexOf(letter);
		if (movedLetterPos != -1) {
			holdingLetter = letters.get(movedLetterPos);
			letters.remove(holdingLetter);
		}

	}

	@Override
	synchronized public void onLetterUp(LetterSprite letter) {
		// The drop slot is the first letter whose position is within 60% of the dropped letter's
		// width and height; dropping to its right inserts after it. For example, width 100 and 50
		// right of the letter at index 2 gives index 3.
		if (holdingLetter != null) {
			int pos = -1;
			float x = letter.getX();
			float y = letter.getY();
			for (int i = 0, n = letters.size(); i < n; i++) {
				LetterSprite l = letters.get(i);
				// offset sensitive up to 60%
				if (Math.abs(x - l.getX()) <= letter.getWidth() * 0.6f && Math.abs(y - l.getY()) <= letter.getHeight() * 0.6f) {
					pos = letters.indexOf(l);
					if (x > l.getX())
						pos++; // insert after
					break;
				}
			}

			// case when dropped too left, should be at the first pos then
			if (pos == -1 && !letters.isEmpty()) {
				LetterSprite first = letters.get(0);
				LetterSprite last = letters.get(letters.size() - 1);
				if (x < last.getX() && x < first.getX()) {
					pos = 0;
				}
			}

			if (pos != -1)
				letters.add(pos, letter);
			else
				letters.add(letter);
			arrange();
			holdingLetter = null;
		}
		else {
			removeChild(letter);
		}
	}

	@Override
	synchronized public void onLetterLeavePanel(LetterSprite letter) {
		arrange();
	}

	@Override
	synchronized public void onLetterReset(LetterSprite letter) {
		if (movedLetterPos != -1)
			letters.add(movedLetterPos, letter);
		else
			letters.add(letter);
		holdingLetter = null;
		arrange();
	}

}
