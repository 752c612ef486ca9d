/*
 * Enters Letter mix from the menu and wins it by dragging four tiles into answer order. It then
 * checks the score formula and the stats, and on a replay lets the 30-second clock run out for a
 * loss. order finds, by backtracking, which tile goes in each place; the drag loop then moves
 * tiles until their order spells the answer.
 */
package com.galtalix.wordbundle.lettermix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galtalix.wordbundle.GameSceneTestBase;
import com.galtalix.wordbundle.Settings;
import com.galtalix.wordbundle.common.ControlsPanel;
import com.galtalix.wordbundle.common.DialogGameOverWithList;
import com.galtalix.wordbundle.common.DialogLoose;
import com.galtalix.wordbundle.common.SyncSet;
import com.galtalix.wordbundle.common.TouchGridHelper;
import com.galtalix.wordbundle.menu.MenuScene;

import org.junit.Test;

public class LetterMixGameTest extends GameSceneTestBase {

	@Test
	public void tilesDraggedIntoOrderWinAndTheClockLoses() throws Exception {
		tapGame("Letter mix");
		await(() -> scene() instanceof LetterMixGameScene);
		step(1500);
		String answer = field("answer");
		SyncSet<LetterSprite> tiles = get(LettersPanel.class, field("panel"), "letters");
		assertEquals(4, tiles.size());
		String shown = "";
		int pairs = 0;
		for (int i = 0; i < 4; i++) {
			shown += tiles.get(i).getText();
			// A tile of k letters adds k - 1, so the sum equals the answer's length minus 4 only
			// if the four tiles hold exactly its letters.
			pairs += tiles.get(i).getText().length() - 1;
		}
		assertEquals(answer.length() - 4, pairs);
		// The tiles must start out of order.
		assertNotEquals(answer, shown);

		int[] order = order(tiles, answer, new int[4], 0, 0);
		LetterSprite[] want = new LetterSprite[4];
		for (int i = 0; i < 4; i++) {
			want[i] = tiles.get(order[i]);
		}
		// each tile in turn is dropped just left of the one now in its place
		for (int i = 0; i < 3 && dialog() == null; i++) {
			if (tiles.get(i) != want[i]) {
				LetterSprite at = tiles.get(i);
				drag(want[i].getScreenRect().centerX(), want[i].getScreenRect().centerY(),
						at.getScreenRect().centerX() - 10, at.getScreenRect().centerY());
				step(400);
			}
		}
		long score = 0;
		for (char c : answer.toCharArray()) {
			score += TouchGridHelper.getScoreForChar(String.valueOf(c));
		}
		// Letter scores are summed and then multiplied by the word's length; three letters of
		// score 1 give 9.
		score *= answer.length();
		assertTrue(dialog() instanceof DialogGameOverWithList);
		assertNotNull(findText("\"" + answer + "\""));
		ControlsPanel controls = field("controls");
		long used = controls.getDownTimeLong();
		assertTrue(used > 0);
		// The time bonus is 250 scaled by the unused part of 30000 ms; 6000 ms used gives 250 ×
		// 0.8 = 200.
		assertEquals(score + (long) (250 * ((30000 - used) * 1f / 30000)), controls.getScore());
		Settings.Stats st = Settings.getInstance().getStats(Settings.Game.LETTER_MIX);
		assertEquals(1, st.winsCount);
		assertEquals(controls.getScore(), st.totalScore);
		assertEquals(controls.getScore(), Settings.getInstance().getTopTen(Settings.Game.LETTER_MIX)[0]);
		assertEquals(used, st.bestTime);

		tapText("Play again");
		step(300);
		assertEquals(4, tiles.size());
		// The whole 30000 ms runs out with the puzzle unsolved.
		runClock(30000);
		assertTrue(dialog() instanceof DialogLoose);
		assertNotNull(findText("\"" + field("answer") + "\""));
		// The loss clears every tile from the panel.
		assertEquals(0, ((LettersPanel) field("panel")).getChildCount());
		tapText("Home");
		await(() -> scene() instanceof MenuScene);
	}

	/** The tile indexes spelling answer from position p on. */
	private static int[] order(SyncSet<LetterSprite> tiles, String answer, int[] order, int n, int p) {
		// All four tiles are placed; this succeeds only if they used the answer up exactly.
		if (n == 4) {
			return p == answer.length() ? order : null;
		}
		for (int i = 0; i < 4; i++) {
			boolean used = false;
			for (int j = 0; j < n; j++) {
				used |= order[j] == i;
			}
			// Takes a tile not already placed whose text matches the answer at position p.
			if (!used && answer.startsWith(tiles.get(i).getText(), p)) {
				order[n] = i;
				// The recursion shares one array. After a failure the next i overwrites order[n],
				// and null comes back when no arrangement fits. For "PLANET" with tiles AN, P, ET,
				// L: P at 0, L at 1, AN at 2, ET at 4, ending at 6.
				if (order(tiles, answer, order, n + 1, p + tiles.get(i).getText().length()) != null) {
					return order;
				}
			}
		}
		return null;
	}
}
