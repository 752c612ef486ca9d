/*
 * Holder for one puzzle: the accepted words and the letters to offer.
 */
package com.galtalix.wordbundle.wordjumble;

import java.util.ArrayList;

public class Level
{
	public final ArrayList<String> words = new ArrayList<>();
	public final ArrayList<String> letters = new ArrayList<>();
}
