/*
 * Drives the Hangman scene through a win, a loss and a replay of a category whose words have all
 * been played, checking the shown answer, the gallows sprite, each word's stored status and the
 * saved stats. The test reads private fields by reflection through the base class's get and set,
 * to reach the current puzzle, the answer panel and the letter keys. It also queries the game's
 * SQLite database directly through status and count. The game must be entered from the menu before
 * any of these fields exist.
 */
package com.galtalix.wordbundle.hangman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.widgets.ButtonDownTextSprite;
import com.galtalix.wordbundle.AppTestBase;
import com.galtalix.wordbundle.Settings;
import com.galtalix.wordbundle.common.DialogGameOverWithList;
import com.galtalix.wordbundle.hangman.db.GameDB;
import com.galtalix.wordbundle.hangman.engine.Puzzle;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class HangmanGameTest extends AppTestBase {
	private HangmanGameScene game;

	@Before
	public void freshDatabase() throws Exception {
		// a new process: the shipped database is copied again for this start's storage
		set(GameDB.class, null, "instance", null);
	}

	@Test
	public void winsLosesAndStartsAPlayedOutCategoryOver() throws Exception {
		// the menu's label sits below its button
		Entity button = get(Entity.class, findText("Hangman"), "parent");
		tap(button.getScreenRect().centerX(), button.getScreenRect().centerY());
		// Lets the scene change finish before scene() is read as the game.
		step(1500);
		game = (HangmanGameScene) scene();
		Puzzle p = get(HangmanGameScene.class, game, "puzzle");
		String name = p.name.toUpperCase(Locale.US);
		// Every letter of the upper-cased name becomes an underscore and other characters stay, so
		// "ZOO CAT" is shown as "___ ___".
		assertEquals(name.replaceAll("[A-Z]", "_"), shown());
		assertNotNull(findText(DialogCategory.CATEGORIES[p.category]));

		// a wrong letter hides its key and draws the next step
		Entity wrongKey = key(missing(name, 0));
		tap(wrongKey.getScreenRect().centerX(), wrongKey.getScreenRect().centerY());
		step(50);
		assertFalse(wrongKey.isVisible());
		assertTrue(((Sprite) get(HangmanGameScene.class, game, "manSprite")).getTexture().name.endsWith("h1.png"));

		// each right letter fills every place it stands; the last one wins
		String found = "";
		for (char c : name.toCharArray()) {
			if (Character.isLetter(c) && found.indexOf(c) < 0) {
				press(String.valueOf(c));
				found += c;
				// The class subtraction blanks only letters not yet found; for "CAT" after C and A
				// the expected text is "CA_".
				assertEquals(name.replaceAll("[A-Z&&[^" + found + "]]", "_"), shown());
			}
		}
		Settings.Stats stats = Settings.getInstance().getStats(Settings.Game.HANGMAN);
		assertEquals(GameDB.STATUS_WIN, status(p.id));
		assertEquals(1, stats.winsCount);
		assertTrue(stats.bestTime > 0);
		// This is the first win, so its time heads the top-ten list.
		assertEquals(stats.bestTime, Settings.getInstance().getTopTen(Settings.Game.HANGMAN)[0]);
		assertTrue(dialog() instanceof DialogGameOverWithList);
		assertNotNull(findText("\"" + p.name + "\""));

		// the tenth miss loses
		tapText("Play again");
		step(100);
		p = get(HangmanGameScene.class, game, "puzzle");
		// Ten different absent letters; no dialog may show before each press, so only the tenth
		// ends the game.
		for (int i = 0; i < 10; i++) {
			assertEquals(null, dialog());
			press(missing(p.name.toUpperCase(Locale.US), i));
		}
		assertEquals(GameDB.STATUS_LOST, status(p.id));
		assertEquals(1, Settings.getInstance().getStats(Settings.Game.HANGMAN).looseCount);
		assertSame(get(HangmanGameScene.class, game, "dlgLoose"), dialog());
		assertNotNull(findText("\"" + p.name + "\""));

		// a category whose words were all played starts over from its first word
		db().execSQL("update words set status=" + GameDB.STATUS_LOST);
		tapText("Play again");
		step(100);
		p = get(HangmanGameScene.class, game, "puzzle");
		assertEquals(0, GameDB.getInstance().getWordsPlayed(p.category));
		// The new puzzle is its category's lowest word id, and that category's played count is
		// back to 0.
		assertEquals(count("select min(word_id) from words where category=" + p.category), p.id);
	}

	private String shown() {
		String s = "";
		for (Entity e : texts(get(HangmanGameScene.class, game, "answerPanel"))) {
			s += text(e);
		}
		return s;
	}

	/** The n-th letter of the alphabet that is not in the answer. */
	private static String missing(String answer, int n) {
		// Counts down from Z and uses up n only on letters absent from the answer. For "ZEBRA" and
		// n = 1, Y takes n to 0 and X is returned. The answer must lack at least n + 1 letters, or
		// the loop never ends.
		for (char c = 'Z'; ; c--) {
			if (answer.indexOf(c) < 0 && n-- == 0) {
				return String.valueOf(c);
			}
		}
	}

	private Entity key(String letter) {
		Entity keys = get(HangmanGameScene.class, game, "lettersPanel");
		for (int i = 0; i < keys.getChildCount(); i++) {
			if (letter.equals(((ButtonDownTextSprite) keys.getChild(i)).getText())) {
				return keys.getChild(i);
			}
		}
		// No key shows the letter; the message names it.
		throw new AssertionError(letter);
	}

	private void press(String letter) {
		Entity k = key(letter);
		tap(k.getScreenRect().centerX(), k.getScreenRect().centerY());
		step(50);
	}

	private static SQLiteDatabase db() {
		// The database handle is read from the singleton by reflection.
		return get(GameDB.class, GameDB.getInstance(), "db");
	}

	private static int status(int id) {
		return count("select status from words where word_id=" + id);
	}

	/**
	 * Returns the first column of the first row, so any single-integer query works, such as a
	 * status or a min().
	 */
	private static int count(String sql) {
		try (Cursor c = db().rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}
}
