/*
 * Loads five fonts from asset files into static fields. Each field stays null until init runs, and
 * GameActivity calls init during its background loading.
 */
package com.galtalix.wordbundle;

import android.content.Context;

import com.galtalix.afgl.engine.Font;

public class Fonts {

	public static Font arialBold;
	public static Font agBold;
	public static Font ag;
	public static Font agBoldCond;
	public static Font mono;

	public static void init(Context context) {
		arialBold = new Font(context, "fonts/arial_bold.ttf");
		agBold = new Font(context, "fonts/ag_bold.ttf");
		ag = new Font(context, "fonts/ag.ttf");
		agBoldCond = new Font(context, "fonts/ag_bold_cond.ttf");
		mono = new Font(context, "fonts/mono_font.ttf");
	}
}
