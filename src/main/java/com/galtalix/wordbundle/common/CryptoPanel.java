/*
 * Stats page for Cryptogram: a title, games played, total and top score from the stored stats,
 * then the top-ten list with time formatting.
 */
package com.galtalix.wordbundle.common;

import com.galtalix.afgl.entity.Sprite;
import com.galtalix.wordbundle.Settings;

class CryptoPanel extends StatsPanel {

	public CryptoPanel(Sprite bg) {
		super(bg);

		addText(getWidth() / 2, 0, "Cryptogram", 32);

		Settings.Stats s = st.getStats(Settings.Game.CRYPTOGRAM);
		addText(50, "Games played: ", s.gamesPlayed);
		addText(100, "Total score: ", s.totalScore);
		addText(150, "Top score: ", s.bestScore);

		showTopTen(Settings.Game.CRYPTOGRAM, DialogGameOverWithList.ValueFormat.TIME);
	}

}
