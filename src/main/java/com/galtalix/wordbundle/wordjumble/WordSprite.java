/*
 * An answer slot made of len cells laid left to right, each using the texture tx("cell" + len),
 * with the slot's width as the sum of the cell widths. Cells start with their letters hidden.
 * setAnswered fills every cell with its letter, shows it, and marks the slot answered. When isTop
 * is set, each cell carries a star that stays visible until its letter is shown. showScoreAnime
 * floats a "+score" label up from the slot and adds it to the scene only while the animation runs.
 */
package com.galtalix.wordbundle.wordjumble;

import android.graphics.Color;

import com.galtalix.afgl.anime.AnimeListener;
import com.galtalix.afgl.anime.AnimeTransition;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.CheckBoxSprite;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.wordbundle.Fonts;

public class WordSprite extends Panel
{
	private WordJumbleGameScene scene;
	private int length;
	private boolean isAnswered = false;
	/**
	 * word stays "" until setAnswered stores it, so getText returns "" for an unanswered slot.
	 */
	private String word;
	private AnimeTransition scoreAnime;

	private class CharSprite extends CheckBoxSprite
	{
		private Sprite star;
		private String ch;

		public CharSprite(float x, float y, int type, boolean gold)
		{
			super(x, y, scene.tx("cell" + type), scene.tx("cell" + type), Fonts.agBold, "", 24, Color.WHITE);
			setTextStroke(1, 2, Color.BLACK);
			setTextYOffset(-5);
			if (gold)
			{
				star = new Sprite(getWidth() / 2f - 3, getHeight() / 2f, scene.ltxn("gfx/star.png"));
				addChild(star);
			}
		}

		@Override
		public void setText(String text)
		{
			// ch keeps the letter so that setChecked can hide it and bring it back later.
			ch = text + "";
			super.setText(text);
		}

		@Override
		public void setChecked(boolean checked)
		{
			super.setChecked(checked);
			// An unchecked cell hides its letter, keeping it in ch, and shows the star if it has one.
			super.setText(checked ? ch : "");
			if (star != null)
				star.setVisible(!checked);
		}
		
		
	}

	public WordSprite(WordJumbleGameScene scene, float x, float y, int len, boolean isTop)
	{
		super(x, y);
		this.scene = scene;
		word = "";
		this.length = len;

		float f = 0;
		for (int i = 0; i < len; i++)
		{
			// f adds up the cell widths, so each cell starts where the last one ended.
			CharSprite sp = new CharSprite(f, 0, len, isTop);
			sp.setAlign(Align.LEFT);
			sp.setChecked(false);
			addChild(sp);
			f += sp.getWidth();
			// Height is taken from the cells, which all use the same texture.
			height = sp.getHeight();
		}
		width = f;
		invalidateCoordinates();
	}

	public void setAnswered(String word)
	{
		int cnt = getChildCount();
		this.word = word;
		// Rejects a word longer than the slot; checkWord only passes words whose length equals
		// getLength().
		if (cnt < word.length())
			throw new RuntimeException("incorrect word");
		for (int i = 0; i < cnt; i++)
		{
			CharSprite e = (CharSprite) getChild(i);
			e.setText(word.substring(i, i + 1));
			e.setChecked(true);
		}
		isAnswered = true;
	}

	public boolean isAnswered()
	{
		return isAnswered;
	}

	public String getText()
	{
		return word;
	}

	public int getLength()
	{
		return length;
	}

	public void showScoreAnime(int score)
	{
		// A new score stops the previous slot animation if it is still running.
		if (scoreAnime != null)
			scoreAnime.stop();
		final TextSprite text = new TextSprite(Fonts.agBold, "+" + score, 32, Color.parseColor("#009900"), getScreenRect().centerX(), getScreenRect().bottom);
		text.setStroke(1, 3, Color.BLACK);
		text.setAlign(Align.LEFT_TOP);
		// The label starts at the bottom centre of the slot's screen rectangle and moves 50 right
		// and 30 up over 1500 ms.
		scoreAnime = new AnimeTransition(text, 50, -30, 1500);
		scoreAnime.setAnimeListener(new AnimeListener()
		{
			@Override
			public void onAnimeStart()
			{
				scene.addChild(text);
			}
			@Override
			public void onAnimeFinish()
			{
				scene.removeChild(text);
			}
		});
		scene.addAnime(scoreAnime);
	}
}
