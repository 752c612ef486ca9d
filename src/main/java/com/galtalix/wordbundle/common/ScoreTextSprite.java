/*
 * Framed score display with a score icon near the left edge and a right-aligned number, which
 * setScore replaces with the decimal form of a long.
 */
package com.galtalix.wordbundle.common;

import android.graphics.Color;

import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.wordbundle.Fonts;

public class ScoreTextSprite extends Sprite {

	private TextSprite text;

	public ScoreTextSprite(SceneView scene, float x, float y) {
		super(x, y, scene.ltxn("gfx/frame.png"));

		// Right alignment anchors the number 40 px from the frame's right edge, so longer scores
		// grow leftward toward the icon.
		text = new TextSprite(Fonts.ag, "0", 24, Color.BLACK, getWidth() - 40,
				getHeight() / 2f - 3f);
		text.setAlign(Align.RIGHT);

		Sprite i = new Sprite(50, getHeight() / 2f, scene.ltxn("gfx/score.png"));

		addChild(text);
		addChild(i);
	}

	public void setScore(long score) {
		text.setText(String.valueOf(score));
	}
}
