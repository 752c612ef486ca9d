/*
 * Runs the GameDB singleton against the shipped database under Robolectric. Every category from 0
 * to 29 must give a puzzle with a name of at most 22 characters, no word played and at least three
 * words. An open that cannot read the app's assets must give no puzzle, and a later initialize
 * with the real context must give one. Each initialize is paired with a close before the singleton
 * is opened again.
 */
package com.galtalix.wordbundle.hangman.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.galtalix.wordbundle.hangman.engine.Puzzle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameDBTest {

	@Test
	public void shippedDatabaseGivesAnUnplayedShortAnswerInEveryCategory() {
		GameDB db = GameDB.getInstance();
		db.initialize(RuntimeEnvironment.getApplication());
		for (int c = 0; c < 30; c++) {
			Puzzle p = db.getPuzzleToPlay(c);
			assertNotNull("category " + c, p.name);
			assertTrue(p.name, p.name.length() <= 22);
			assertEquals(0, db.getWordsPlayed(c));
			assertTrue(db.getWordsTotal(c) >= 3);
		}
		db.close();
	}

	@Test
	public void aFailedFirstCopyIsMadeAgainAtTheNextOpen() {
		Context app = RuntimeEnvironment.getApplication();
		GameDB db = GameDB.getInstance();
		// the shipped database cannot be read on the first open
		db.initialize(new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				// System resources carry only the platform's assets, so the app's database asset
				// is not found here.
				return Resources.getSystem().getAssets();
			}
		});
		// With nothing copied, the puzzle comes back without a name.
		assertNull(db.getPuzzleToPlay(0).name);
		db.close();
		// The same singleton, opened again with the real context, now copies the database.
		db.initialize(app);
		assertNotNull(db.getPuzzleToPlay(0).name);
		db.close();
	}
}
