/*
 * Builds a sinking button with a TextSprite child centred on it, so the label sinks along with it.
 */
package com.galtalix.afgl.entity.widgets;

import com.galtalix.afgl.engine.Font;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.textures.Texture;

/**
 * A sinking button with a label centred on it.
 */
public class ButtonDownTextSprite extends DownSprite {
	private final TextSprite textSprite;

	public ButtonDownTextSprite(float x, float y, Texture texture, Font font, String text, int size, int color, int down) {
		super(x, y, down, texture);
		// Half the button's width and height puts the label at its centre.
		textSprite = new TextSprite(font, text, size, color, width / 2, height / 2);
		addChild(textSprite);
	}

	public void setTextOffset(int dx, int dy) {
		// Dividing out the scale measures the offset from the unscaled centre; width 200 at scaleX
		// 2 gives 50 + dx.
		textSprite.setXY(width / scaleX / 2 + dx, height / scaleY / 2 + dy);
	}

	public void setTextStroke(int miter, int width, int color) {
		textSprite.setStroke(miter, width, color);
	}

	public String getText() {
		return textSprite.getText();
	}
}
