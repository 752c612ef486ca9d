package com.galtalix.lib;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * The app's dictionary: a list of common English words (lowercase a-z, 3 to 10 letters, one a line)
 * shipped in the assets.
 */
public class WordsDb {

	private static final String WORDS_FILE = "words.txt";
	private static final int MIN_LEN = 3;
	private static final int MAX_LEN = 10;

	private static final Random rnd = new Random();

	/**
	 * The n-letter words are in byLength[n].
	 */
	private static volatile List<String>[] byLength;
	private static volatile Set<String> words;

	/**
	 * Loads the word list from the assets; must run before any other method.
	 */
	@SuppressWarnings("unchecked")
	public static void init(Context context) throws IOException {
		// Indexed by length, so slots 0 to 2 stay empty.
		List<String>[] lists = new List[MAX_LEN + 1];
		for (int i = 0; i <= MAX_LEN; i++) {
			lists[i] = new ArrayList<String>();
		}
		Set<String> all = new HashSet<String>();

		BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(WORDS_FILE), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				// Lines are only trimmed, not lowercased. isSpelledFrom relies on the file holding
				// lowercase a-z.
				String w = line.trim();
				// add is false for a repeat, so each word is listed only once.
				if (w.length() >= MIN_LEN && w.length() <= MAX_LEN && all.add(w)) {
					lists[w.length()].add(w);
				}
			}
		} finally {
			in.close();
		}
		// Both are assigned only after the whole file is read, so readers see either a full list
		// or none.
		words = all;
		byLength = lists;
	}

	/**
	 * A random word of exactly len letters, or null when the list has none.
	 */
	public static String getRandomWord(int len) {
		// Lengths outside 3 to 10 have no list and give null.
		if (len < MIN_LEN || len > MAX_LEN) {
			return null;
		}
		List<String> list = byLength[len];
		if (list.isEmpty()) {
			return null;
		}
		return list.get(rnd.nextInt(list.size()));
	}

	/**
	 * Tells, ignoring case, whether the word is in the list.
	 */
	public static boolean checkWord(String word) {
		// Lowercased with the US locale, so the result does not depend on the device's language.
		return words.contains(word.toLowerCase(Locale.US));
	}

	/**
	 * A random len-letter word first, then every shorter word (3 to len-1 letters) that can be
	 * spelled from its letters, each letter used at most as often as it stands in the first word.
	 * Empty when the list has no len-letter word.
	 */
	public static String[] getWordScramble(int len) {
		String word = getRandomWord(len);
		if (word == null) {
			return new String[0];
		}
		List<String> result = new ArrayList<String>();
		result.add(word);
		// Only shorter lengths are searched, so other words as long as the first are never added.
		for (int n = MIN_LEN; n < len; n++) {
			for (String w : byLength[n]) {
				if (isSpelledFrom(w, word)) {
					result.add(w);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	private static boolean isSpelledFrom(String w, String letters) {
		// Letter counts of the first word, spent by w: "tea" fits in "eat", but "teat" does not.
		int[] count = new int[26];
		for (int i = 0; i < letters.length(); i++) {
			count[letters.charAt(i) - 'a']++;
		}
		for (int i = 0; i < w.length(); i++) {
			if (--count[w.charAt(i) - 'a'] < 0) {
				return false;
			}
		}
		return true;
	}
}
