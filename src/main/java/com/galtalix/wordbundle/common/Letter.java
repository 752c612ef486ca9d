/*
 * Checkable grid tile holding one letter, its row and column, and an optional position in a word.
 * The text is kept in a volatile field, so getText and isEmpty do not read the sprite. Moves are
 * batched: callers add deltas with addDeltaXY, then startAnimeForDeltas plays the total as one 200
 * ms transition.
 */
package com.galtalix.wordbundle.common;

import android.graphics.Color;

import com.galtalix.afgl.anime.AnimeTransition;
import com.galtalix.afgl.entity.CheckBoxSprite;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.wordbundle.Fonts;

public class Letter extends CheckBoxSprite {

	private String[] word;
	private int wordId;
	private volatile String text;
	public int row;
	public int col;
	public int score;
	private volatile boolean empty;
	private AnimeTransition anime;
	private float dX, dY;

	public Letter(Texture texture, Texture textureChecked, String text, float x, float y, int row, int col, int textColor, int textColorPressed) {
		
		super(x, y, texture, textureChecked, Fonts.arialBold, text,
				32, textColor);

		this.text = String.valueOf(text);

		setTextColorPressed(textColorPressed);

		setTextYOffset(-2);
		setTextShadow(1, 1, 1, Color.BLACK);
		
		this.row = row;
		this.col = col;
		empty = "".equals(text);

	}

	public void setWord(String[] word, int wordId) {
		this.word = word;
		this.wordId = wordId;
	}

	public String[] getNextChars() {
		String[] result;

		if (word == null) {
			result = new String[0];
		} else {
			// Copies the word's entries from wordId to the end; with five entries and wordId 2,
			// the result holds entries 2, 3 and 4.
			result = new String[word.length - wordId];
			for (int i = 0; i < result.length; i++)
				result[i] = word[wordId + i];
		}
		return result;
	}

	public synchronized void clear() {
		setText("");
		empty = true;
	}

	@Override
	public synchronized void setText(String text) {
		empty = "".equals(text);
		this.text = String.valueOf(text);
		super.setText(text);
	}

	@Override
	public String getText() {
		return text;
	}

	public void addDeltaXY(float deltaX, float deltaY) {
		dX += deltaX;
		dY += deltaY;
	}

	public void startAnimeForDeltas(SceneView scene) {
		
		// Nothing has been added, so no transition starts and any running one continues.
		if (dX == 0f && dY == 0f)
			return;
		
		// An unfinished transition has its listeners cleared and is stopped, so it does not run
		// alongside the new one.
		if (anime != null && !anime.isFinished()) {
			anime.clearAllListteners();
			anime.stop();
		}
		anime = new AnimeTransition(this, dX, dY, 200);
		// Deltas are zeroed so the next batch starts from nothing.
		dX = 0;
		dY = 0;
		scene.addAnime(anime);
	}

	public synchronized boolean isEmpty() {
		return empty;
	}

	@Override
	public String toString() {
		return textSprite.getText();
	}
}
