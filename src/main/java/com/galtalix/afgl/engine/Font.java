package com.galtalix.afgl.engine;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A typeface loaded from the assets.
 */
public class Font {
	public Typeface typeface;

	public Font(Context context, String asset) {
		// The asset path is relative to the assets folder.
		typeface = Typeface.createFromAsset(context.getAssets(), asset);
	}
}
