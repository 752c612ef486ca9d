/*
 * Statistics page for Word Jumble: games played, words guessed and total score, then a high-score
 * list of scores.
 */
package com.galtalix.wordbundle.common;

import com.galtalix.afgl.entity.Sprite;
import com.galtalix.wordbundle.Settings;

class WordJumblePanel extends StatsPanel {

	public WordJumblePanel(Sprite bg) {
		super(bg);

		addText(getWidth() / 2f, 0, "Word Jumble", 32);

		Settings.Stats s = st.getStats(Settings.Game.WORD_JUMBLE);
		addText(50, "Games played: ", s.gamesPlayed);
		addText(100, "Words guessed: ", s.wordsCount);
		addText(150, "Total score: ", s.totalScore);

		showTopTen(Settings.Game.WORD_JUMBLE, DialogGameOverWithList.ValueFormat.SCORE);
	}

}
