/*
 * Plays Word Jumble on a five-letter level. A rejected word plays the no sound and scores nothing,
 * shuffle reorders the tiles, and filling every slot wins; after that, Done, Give up and the clock
 * running out each end a replay. awaitLevel waits for a playable level and returns it. spell taps
 * one tile per letter and then Check. A second test checks that a WordSprite made at (0, 0) and
 * then moved draws its cells in the same row as one made in place.
 */
package com.galtalix.wordbundle.wordjumble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.wordbundle.GameSceneTestBase;
import com.galtalix.wordbundle.R;
import com.galtalix.wordbundle.Settings;
import com.galtalix.wordbundle.common.ControlsPanel;
import com.galtalix.wordbundle.common.DialogGameOverWithList;
import com.galtalix.wordbundle.common.DialogLoose;
import com.galtalix.wordbundle.common.TimerAnime;
import com.galtalix.wordbundle.common.TouchGridHelper;
import com.galtalix.wordbundle.menu.MenuScene;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WordJumbleGameTest extends GameSceneTestBase {

	@Test
	public void levelsAreSolvedGivenUpAndTimedOut() throws Exception {
		tapGame("Word Jumble");
		Level level = awaitLevel();
		assertEquals(5, level.letters.size());
		List<WordSprite> slots = field("words");
		assertEquals(5, slots.get(0).getLength());
		ControlsPanel controls = field("controls");

		// The test expects the level's first two letters not to be an accepted word, so the score
		// stays 0.
		spell(level.letters.get(0) + level.letters.get(1));
		assertTrue(played(R.raw.no));
		assertEquals(0, controls.getScore());
		// A copy, so the comparison after the shuffle is against the order from before it.
		List<LetterSprite> tiles = new ArrayList<>(get(LettersPanel.class, field("lettersPanel"), "letters"));
		tap((Entity) field("btnShuffle"));
		assertTrue(played(R.raw.next));
		step(300);
		assertNotEquals(tiles, get(LettersPanel.class, field("lettersPanel"), "letters"));

		// every slot, the top one last
		List<String> left = new ArrayList<>(level.words);
		for (int k = 1; k <= slots.size(); k++) {
			// k runs from 1 to size and i = k % size, so with 5 slots the order is 1, 2, 3, 4, 0
			// and the top slot comes last.
			int i = k % slots.size();
			WordSprite slot = slots.get(i);
			String w = null;
			// Takes the first unused word of the slot's length; removing it stops two slots of one
			// length from getting the same word.
			for (String s : left) {
				if (s.length() == slot.getLength()) {
					w = s;
					break;
				}
			}
			left.remove(w);
			long before = controls.getScore();
			spell(w);
			assertTrue(played(R.raw.ok));
			assertTrue(w, slot.isAnswered());
			long sc = 0;
			for (char c : w.toCharArray()) {
				sc += TouchGridHelper.getScoreForChar(String.valueOf(c));
			}
			// The top slot scores its letter sum times 100 and the others times 10; a sum of 7
			// adds 700 or 70.
			assertEquals(before + sc * (i == 0 ? 100 : 10), controls.getScore());
		}
		// Gives the win dialog time to open.
		step(1200);
		assertTrue(dialog() instanceof DialogGameOverWithList);
		Settings.Stats st = Settings.getInstance().getStats(Settings.Game.WORD_JUMBLE);
		assertEquals(1, st.winsCount);
		assertEquals(slots.size(), st.wordsCount);
		assertEquals(controls.getScore(), st.totalScore);
		assertEquals(controls.getScore(), Settings.getInstance().getTopTen(Settings.Game.WORD_JUMBLE)[0]);

		tapText("Play again");
		awaitLevel();
		// Done ends the level as a win, so the win count becomes 2.
		tapText("Done");
		assertTrue(dialog() instanceof DialogGameOverWithList);
		assertEquals(2, Settings.getInstance().getStats(Settings.Game.WORD_JUMBLE).winsCount);

		tapText("Play again");
		level = awaitLevel();
		tapText("Give up");
		assertTrue(dialog() instanceof DialogLoose);
		assertNotNull(findText("Game over"));
		assertNotNull(findText("\"" + level.words.get(0) + "\""));

		tapText("Play again");
		level = awaitLevel();
		// Runs the clock for its full starting time with the level unsolved.
		runClock(((TimerAnime) get(ControlsPanel.class, controls, "timer")).getInitialTime());
		assertTrue(dialog() instanceof DialogLoose);
		assertNotNull(findText("Time's up"));
		assertNotNull(findText("\"" + level.words.get(0) + "\""));
		assertTrue(played(R.raw.time));
		tapText("Home");
		await(() -> scene() instanceof MenuScene);
	}

	@Test
	public void aWordPanelDrawsItsCellsInItsRowWhateverYItWasMadeAt() throws Exception {
		tapGame("Word Jumble");
		awaitLevel();
		WordJumbleGameScene s = (WordJumbleGameScene) scene();
		WordSprite made = new WordSprite(s, 162, 110, 4, false);
		WordSprite moved = new WordSprite(s, 0, 0, 4, false);
		made.setXY(162, 110);
		moved.setXY(162, 110);
		s.addChilds(made, moved);
		step(100);
		// The first cells' tops may differ by at most half a pixel.
		assertEquals(moved.getChild(0).getScreenRect().top, made.getChild(0).getScreenRect().top, 0.5f);
	}

	private Level awaitLevel() throws InterruptedException {
		// A level is playable once no dialog shows, the game scene is current and Done is visible.
		await(() -> dialog() == null && scene() instanceof WordJumbleGameScene
				&& ((Entity) field("btnDone")).isVisible());
		step(300);
		// The click sound is read off here; the result is ignored.
		played(R.raw.click);
		return field("level");
	}

	/** Taps the tiles of w, then Check. */
	private void spell(String w) {
		for (char c : w.toCharArray()) {
			// Re-read for each letter; the first tile showing the letter is tapped, and step(250)
			// gives the tap time to act.
			List<LetterSprite> tiles = get(LettersPanel.class, field("lettersPanel"), "letters");
			for (LetterSprite t : tiles) {
				if (t.getText().equals(String.valueOf(c))) {
					tap(t);
					break;
				}
			}
			step(250);
		}
		tap((Entity) field("btnCheck"));
		// Gives the check time to score the word and play its sound.
		step(600);
	}
}
