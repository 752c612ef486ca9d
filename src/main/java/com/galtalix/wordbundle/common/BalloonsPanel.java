/*
 * Stats page for Balloon Words: a centred title, three lines from the stored BALLOONS stats with
 * best time formatted, then the BALLOONS_NORMAL top-ten list shown as scores.
 */
package com.galtalix.wordbundle.common;

import com.galtalix.afgl.entity.Sprite;
import com.galtalix.wordbundle.Settings;

class BalloonsPanel extends StatsPanel {

	public BalloonsPanel(Sprite bg) {
		super(bg);

		addText(getWidth() / 2, 0, "Balloon Words", 32);

		Settings.Stats s = st.getStats(Settings.Game.BALLOONS);
		addText(50, "Words guessed: ", s.wordsCount);
		addText(100, "Total score: ", s.totalScore);
		addText(150, "Best time: ", time(s.bestTime));

		showTopTen(Settings.Game.BALLOONS_NORMAL, DialogGameOverWithList.ValueFormat.SCORE);
	}

}
