/*
 * A letter tile for the jumble's letter row: a checkbox sprite that uses the cell texture for both
 * states and draws its letter in blue, with green as the pressed text colour, and that runs its
 * click handling on touch-down.
 */
package com.galtalix.wordbundle.wordjumble;

import android.graphics.Color;

import com.galtalix.afgl.entity.CheckBoxSprite;
import com.galtalix.wordbundle.Fonts;

public class LetterSprite extends CheckBoxSprite
{
	private static int BLUE  = Color.parseColor("#002895");
	private static int GREEN = Color.parseColor("#116c17");

	public LetterSprite(WordJumbleGameScene scene, float x, float y, String ch)
	{
		super(x, y, scene.ltxn("gfx/cell.png"), scene.ltxn("gfx/cell.png"), Fonts.agBold, ch, 60, BLUE);
		setTextShadow(1, 1, 1, Color.WHITE);
		setTextXOffset(0);
		setTextYOffset(-10);
		setTextColorPressed(GREEN);
	}

	@Override
	public void onTouchDown(float x, float y)
	{
		// The inherited click handling runs as soon as the tile is touched. The empty onClick
		// below means any other call to this sprite's onClick does nothing.
		super.onClick();
	}

	@Override
	public void onClick()
	{
	}
}
