/*
 * Base page for per-game statistics, laid out as a hidden panel that starts 100 px down and is 100
 * px shorter than the background sprite. Subclasses read Settings through st, call the addText
 * helpers for two-column key/value rows and call showTopTen for the ranked list.
 */
package com.galtalix.wordbundle.common;

import android.graphics.Color;

import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.wordbundle.Fonts;
import com.galtalix.wordbundle.Settings;

class StatsPanel extends Panel {

	protected Settings st;

	public StatsPanel(Sprite bgSprite) {
		super(bgSprite.getWidth() / 2f, 100, bgSprite.getWidth(),
				bgSprite.getHeight() - 100);

		setAlign(Align.TOP);
		setVisible(false);

		st = Settings.getInstance();
	}

	protected TextSprite addText(float x, float y, String v, int size) {
		TextSprite t = new TextSprite(Fonts.arialBold, v, size,
				BaseDialog.TEXT_COLOR, x, y);
		t.setShadow(1, 1, 1, Color.BLACK);
		addChild(t);
		return t;
	}

	protected void addText(float y, String k, long v) {
		addText(y, k, String.valueOf(v));
	}

	/**
	 * The key is left-aligned at x 50 and the value at the panel's horizontal middle, which gives
	 * two columns.
	 */
	protected void addText(float y, String k, String v) {
		addText(50, y, k, 24).setAlign(Align.LEFT);
		addText(getWidth() / 2f, y, v, 24)
				.setAlign(Align.LEFT);
	}

	protected String time(long t) {
		return TimerAnime.convertToString(t);
	};

	protected void showTopTen(Settings.Game game, DialogGameOverWithList.ValueFormat vf) {
		float y = 260;
		int j = 1;

		addText(getWidth() / 2f, 220, "10 high score", 28);

		for (long v : Settings.getInstance().getTopTen(game)) {

			String s = "...";

			// A zero entry keeps the ... placeholder whatever the format.
			if (v != 0) {
				switch (vf) {
				case SCORE:
					s = String.valueOf(v);
					break;
				case TIME:
					s = TimerAnime.convertToString(v);
					break;
				}
			}
			// Rows start at y 260, below the heading at 220, and step down by 32, so the third row
			// sits at 324.
			TextSprite t1 = addText(80, y, j + ".", 24);
			TextSprite t2 = addText(200, y, s, 24);

			t1.setAlign(Align.LEFT);
			t2.setAlign(Align.LEFT);
			y += 32;
			j++;
		}
	}
}
