/*
 * Keeps the level's letter tiles in two lists: letters, the unused row at y 0, and checkedLetters,
 * the picked tiles in pick order, drawn smaller at y 130. Clicking an unused tile moves it to the
 * picked list and lays out both rows again with 200 ms move and scale animations. getWord joins
 * the picked tiles' text, reset sends them back to the row, and shuffle reorders the row. setLevel
 * creates the tiles and clear drops them; the methods that change the lists are synchronized on
 * the panel.
 */
package com.galtalix.wordbundle.wordjumble;

import com.galtalix.afgl.anime.AnimeScale;
import com.galtalix.afgl.anime.AnimeTransition;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.interfaces.EntityClickListener;

import java.util.ArrayList;
import java.util.Collections;

public class LettersPanel extends Panel implements EntityClickListener
{
	private WordJumbleGameScene scene;
	/**
	 * Once setLevel has run, each tile sits in exactly one of these lists; only onClick and reset
	 * move tiles between them.
	 */
	private ArrayList<LetterSprite> letters, checkedLetters;

	public LettersPanel(WordJumbleGameScene scene, float x, float y, float width, float height)
	{
		super(x, y, width, height);
		this.scene = scene;
		letters = new ArrayList<>();
		checkedLetters = new ArrayList<>();
	}

	public void setLevel(Level level)
	{
		clear();
		for (String ch : level.letters)
		{
			// Tiles are created at x -150, so the first arrange animates them in from there to
			// their slots.
			LetterSprite l = new LetterSprite(scene, -150, 0, ch);
			letters.add(l);
			addChild(l);
			scene.addTouchArea(l);
			l.setChecked(false);
			l.setOnClickListener(this);
		}
		arrange();
	}

	@Override
	public Entity setEnabled(boolean enabled)
	{
		for (LetterSprite l : letters)
		{
			l.setEnabled(enabled);
		}
		return super.setEnabled(enabled);
	}

	public synchronized void clear()
	{
		removeChilds();
		letters.clear();
		checkedLetters.clear();
	}

	public synchronized void shuffle()
	{
		ArrayList<LetterSprite> tmp = new ArrayList<>(letters);
		int cnt = 0;
		do
		{
			// The loop reshuffles until the order differs from the old one, comparing tile
			// objects, so two tiles with the same letter still count as different. The cnt cap
			// stops it after 51 tries, which keeps a row of zero or one tile from looping forever.
			Collections.shuffle(letters);
		} while (tmp.equals(letters) && cnt++ < 50);
		arrange();
	}

	public synchronized void reset()
	{
		for (LetterSprite sprite : checkedLetters)
		{
			sprite.setChecked(false);
		}
		// Returned tiles go to the end of the row, after the ones that were never picked, not back
		// to their earlier slots.
		letters.addAll(checkedLetters);
		checkedLetters.clear();
		arrange();
	}

	public synchronized void markGreen()
	{
		for (LetterSprite sprite : checkedLetters)
		{
			sprite.setChecked(true);
		}
	}

	public synchronized String getWord()
	{
		// Returns an empty string when nothing is picked, and checkWord then does nothing.
		String w = "";
		for (LetterSprite l : checkedLetters)
		{
			w += l.getText();
		}
		return w;
	}

	private synchronized void arrange()
	{
		float y = 0;
		int count = letters.size();
		// Centres the row on x 300 with a step of 109. With 5 tiles, x starts at 300 - 4*109/2 =
		// 82, giving slots at 82, 191, 300, 409 and 518.
		float x = 300 - (count - 1) * 109 / 2;
		for (LetterSprite l : letters)
		{
			scene.addAnime(new AnimeTransition(l, x - l.getX(), y - l.getY(), 200));
			scene.addAnime(new AnimeScale(l, l.getScaleX(), 1f, 200));
			x += 109;
		}
	}
	private synchronized void arrangeChecked()
	{
		float y = 130;
		float scale = 0.6f;
		float w = 109f * scale;
		// Picked tiles are scaled to 0.6, so the step is 65.4. With 3 picked, x starts at 300 -
		// 2*65.4/2 = 234.6, giving slots at 234.6, 300 and 365.4.
		float x = 300 - (checkedLetters.size() - 1) * w / 2f;
		for (LetterSprite l : checkedLetters)
		{
			scene.addAnime(new AnimeTransition(l, x - l.getX(), y - l.getY(), 200));
			scene.addAnime(new AnimeScale(l, l.getScaleX(), scale, 200));
			x += w;
		}
	}

	@Override
	public synchronized void onClick(Entity entity)
	{
		LetterSprite sp = (LetterSprite) entity;
		// Clicks on tiles that are already picked are ignored, so a tile is never added twice.
		// After a pick, both rows are laid out again: the picked row grows by one and the
		// remaining row closes the gap.
		if (letters.contains(sp))
		{
			bringToFront(sp);
			letters.remove(sp);
			checkedLetters.add(sp);
			arrangeChecked();
			arrange();
		}
	}
}
