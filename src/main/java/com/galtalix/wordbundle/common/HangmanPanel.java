/*
 * Statistics page for Hangman: games played, wins with win rate, best time, then a high-score list
 * formatted as times.
 */
package com.galtalix.wordbundle.common;

import com.galtalix.afgl.entity.Sprite;
import com.galtalix.wordbundle.Settings;

class HangmanPanel extends StatsPanel {

	public HangmanPanel(Sprite bg) {
		super(bg);

		addText(getWidth() / 2f, 0, "Hangman", 32);

		Settings.Stats s = st.getStats(Settings.Game.HANGMAN);
		addText(50, "Games played: ", s.gamesPlayed);
		// Three wins in four games prints 3 (75%); with no games, 0f/0 is NaN and the int cast
		// gives 0%.
		addText(100, "Games won: ", s.winsCount + " ("
				+ (int) (s.winsCount * 1f / s.gamesPlayed * 100) + "%)");
		addText(150, "Best time: ", time(s.bestTime));

		showTopTen(Settings.Game.HANGMAN, DialogGameOverWithList.ValueFormat.TIME);
	}

}
