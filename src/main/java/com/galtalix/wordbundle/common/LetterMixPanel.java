/*
 * Statistics page for Letter mix: words guessed, total score and best time, then a high-score list
 * of scores.
 */
package com.galtalix.wordbundle.common;

import com.galtalix.afgl.entity.Sprite;
import com.galtalix.wordbundle.Settings;

class LetterMixPanel extends StatsPanel {

	public LetterMixPanel(Sprite bg) {
		super(bg);

		addText(getWidth() / 2f, 0, "Letter mix", 32);

		Settings.Stats s = st.getStats(Settings.Game.LETTER_MIX);
		addText(50, "Words guessed: ", s.winsCount);
		addText(100, "Total score: ", s.totalScore);
		addText(150, "Best time: ", time(s.bestTime));

		showTopTen(Settings.Game.LETTER_MIX, DialogGameOverWithList.ValueFormat.SCORE);
	}

}
