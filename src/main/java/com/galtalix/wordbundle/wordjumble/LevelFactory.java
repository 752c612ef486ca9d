/*
 * Builds a Level from WordsDb results for a length. The first result, lowercased, is split into
 * single-letter tiles and shuffled. All results, lowercased with duplicates dropped, become the
 * accepted words, so level.words[0] is always the source word. No results give an empty Level.
 */
package com.galtalix.wordbundle.wordjumble;

import com.galtalix.lib.WordsDb;

import java.util.Collections;

public class LevelFactory
{
	public static Level makeLevel(int len)
    {
		Level level = new Level();
		String[] variants = WordsDb.getWordScramble(len);
		if (variants.length == 0)
			return level;
		final String word = variants[0].toLowerCase();
		int n = word.length();
		for (int i = 0; i < n; i++)
		{
			level.letters.add(word.substring(i, i + 1));
		}
		Collections.shuffle(level.letters);
		Collections.shuffle(level.letters);

		for (int i = 0; i < variants.length; i++)
		{
			String str = variants[i].toLowerCase();
			if (!level.words.contains(str))
				level.words.add(str);
		}

		return level;
    }
}
