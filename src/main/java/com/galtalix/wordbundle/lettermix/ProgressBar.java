/*
 * Draws a progress frame with an inner bar that is left-aligned, so setProgress, which uses pct as
 * the bar's x scale, stretches the bar from its left end.
 */
package com.galtalix.wordbundle.lettermix;

import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Sprite;

public class ProgressBar extends Sprite {
	private Sprite bar;

	public ProgressBar(LetterMixGameScene scene, float x, float y) {
		super(x, y, scene.tx("progress-1"));

		bar = new Sprite(18, getHeight() / 2 - 4, scene.tx("progress-2"));
		bar.setAlign(Align.LEFT);
		addChild(bar);

	}

	public void setProgress(float pct) {
		bar.setScaleX(pct);
	}
}
