/*
 * Checks the word database, which setUp initialises with the application before each test. A
 * scramble is a word of the asked length followed by words of 3 up to one letter less, each
 * spelled from its letters. Random words have the asked length for 3 to 10 and are null outside
 * that range, and checkWord ignores case.
 */
package com.galtalix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WordsDbTest {

	@Before
	public void setUp() throws Exception {
		WordsDb.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void scrambleIsAWordThenShorterWordsSpelledFromItsLetters() {
		// Thirty rounds, because scrambles are random.
		for (int k = 0; k < 30; k++) {
			String[] s = WordsDb.getWordScramble(5);
			assertEquals(5, s[0].length());
			for (int i = 1; i < s.length; i++) {
				assertTrue(s[i], s[i].length() >= 3 && s[i].length() < 5);
				// A fresh copy for each word, with every used letter deleted, so a repeated letter
				// needs as many copies in the source: "pal" fits in "apple", "pall" does not.
				StringBuilder left = new StringBuilder(s[0]);
				for (char c : s[i].toCharArray()) {
					int at = left.indexOf(String.valueOf(c));
					assertTrue(s[i] + " from " + s[0], at >= 0);
					left.deleteCharAt(at);
				}
			}
		}
	}

	@Test
	public void wordsHaveTheAskedLengthOrAreNullAndCheckIgnoresCase() {
		for (int len = 3; len <= 10; len++) {
			String w = WordsDb.getRandomWord(len);
			assertEquals(len, w.length());
			assertTrue(WordsDb.checkWord(w.toUpperCase(Locale.US)));
		}
		// Outside 3 to 10 a random word is null, but a scramble of 11 is an empty array, not null.
		assertNull(WordsDb.getRandomWord(2));
		assertNull(WordsDb.getRandomWord(11));
		assertEquals(0, WordsDb.getWordScramble(11).length);
		assertFalse(WordsDb.checkWord("QZXV"));
		assertFalse(WordsDb.checkWord(""));
	}
}
