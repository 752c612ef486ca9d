/*
 * Builds the game-over dialog that shows the player's result beside a table of stored best results
 * for one game, formatting each value either as a plain number or, through TimerAnime, as a time.
 * The constructor does all the work: it lays out the title, a Home touch area, the "Your
 * score/time" pair, then one numbered row per value from the Settings top list, tinting the first
 * row that equals the current result. The Home and Play again buttons carry STATUS_HOME and
 * STATUS_OK, and the back key dismisses with STATUS_HOME.
 */
package com.galtalix.wordbundle.common;

import android.graphics.Color;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.lib.AFAds;
import com.galtalix.wordbundle.Settings;

public class DialogGameOverWithList extends BaseDialog {
	public enum ValueFormat {
		SCORE, TIME
	};

	protected TextSprite ttext;
	protected TextSprite tvalue;

	public DialogGameOverWithList(BaseGameActivity context, String title,
			Settings.Game game, ValueFormat format, long currentValue) {
		// The default heading y of 220 puts the first list row at 280.
		this(context, title, game, format, currentValue, 220);
	}

	public DialogGameOverWithList(BaseGameActivity context, String title,
			Settings.Game game, ValueFormat format, long currentValue, float listY) {
		super(context);

		disableBgClick();

		/* Header */
		bg.updateTexture(ltxn("gfx/dlg/d4-panel.png"));

		bg.addChild(createText(bg.getWidth() / 2, 55, title, 48));

		// Home
		Panel x = new Panel(bg.getWidth(), 0f, 80f, 80);
		x.setAlign(Align.RIGHT_TOP);
		bg.addChild(x);
		x.setId(STATUS_HOME);
		addTouchArea(x);
		x.setOnClickListener(this);

		/* Stats */
		String tmp;

		// Your
		ttext = createText(50, 140,
				format == ValueFormat.SCORE ? "Your score:" : "Your time:",
				32);

		if (format == ValueFormat.SCORE)
			tmp = String.valueOf(currentValue);
		else
			tmp = TimerAnime.convertToString(currentValue);

		// Value
		tvalue = createText(bg.getWidth() / 2, 140, tmp, 32);

		// Align them to the left
		ttext.setAlign(Align.LEFT);
		tvalue.setAlign(Align.LEFT);

		bg.addChilds(ttext, tvalue);

		// "10 high score"
		bg.addChild(createText(bg.getWidth() / 2, listY, "10 high score",
				32));

		// Top 10 values
		long[] list = Settings.getInstance().getTopTen(game);

		// Some geometry
		float y = listY + 60;

		// Rank printed in front of each row, counting from 1.
		int n = 1;

		// Only the first row equal to currentValue is tinted, so a result tied with an earlier
		// entry lights that earlier row.
		boolean found = false;

		for (long value : list) {
			String s = "...";

			// A zero entry counts as an empty slot and keeps the "..." text.
			if (value != 0)
				switch (format) {
				case SCORE:
					s = String.valueOf(value);
					break;
				case TIME:
					s = TimerAnime.convertToString(value);
					break;
				}

			TextSprite t1, t2;

			// Numbers
			t1 = createText(80, y, (n++) + ".", 24);
			t2 = createText(200, y, s, 24);

			t1.setAlign(Align.LEFT);
			t2.setAlign(Align.LEFT);

			// Highlight the current result
			if (!found) {
				if (value == currentValue) {
					found = true;
					t1.setTextColor(Color.WHITE);
					t2.setTextColor(Color.WHITE);
				}
			}

			bg.addChilds(t1, t2);

			// Rows are 32 apart, so with listY 220 they sit at 280, 312, 344 and so on.
			y += 32;
		}

		/* Bottom buttons */
		createButtonSmall(140, 680, "Home", STATUS_HOME);
		createButtonSmall(350, 680, "Play again", STATUS_OK);

		AFAds.showBannerFullscreen();
	}

	@Override
	public boolean onBack() {
		this.dismiss(STATUS_HOME);
		return true;
	}
}
