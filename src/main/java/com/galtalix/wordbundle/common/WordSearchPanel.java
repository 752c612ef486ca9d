/*
 * Statistics page for Word Search: games played, total score and best time, while its high-score
 * list shows scores rather than times.
 */
package com.galtalix.wordbundle.common;

import com.galtalix.afgl.entity.Sprite;
import com.galtalix.wordbundle.Settings;

class WordSearchPanel extends StatsPanel {

	public WordSearchPanel(Sprite bg) {
		super(bg);

		addText(getWidth() / 2f, 0, "Word Search", 32);

		Settings.Stats s = st.getStats(Settings.Game.WORD_SEARCH);
		addText(50, "Games played: ", s.gamesPlayed);
		addText(100, "Total score: ", s.totalScore);
		addText(150, "Best time: ", time(s.bestTime));

		showTopTen(Settings.Game.WORD_SEARCH, DialogGameOverWithList.ValueFormat.SCORE);
	}

}
