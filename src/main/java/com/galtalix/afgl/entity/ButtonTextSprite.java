/*
 * A push button: a centred label child, plus touch calls that show the pressed texture on down and
 * the normal one again on up or leave.
 */
package com.galtalix.afgl.entity;

import com.galtalix.afgl.engine.Font;
import com.galtalix.afgl.textures.Texture;

/**
 * A push button: a normal and a pressed texture with a label centred on them.
 */
public class ButtonTextSprite extends Sprite {
	private final Texture textureNormal;
	private final Texture texturePressed;
	private final TextSprite textSprite;

	public ButtonTextSprite(float x, float y, Texture normal, Texture pressed, Font font, String text, int size, int color) {
		super(x, y, normal);
		textureNormal = normal;
		texturePressed = pressed;
		// The label starts at half the sprite's size as the super call left it.
		textSprite = new TextSprite(font, text, size, color, width / 2, height / 2);
		addChild(textSprite);
	}

	public void setTextOffset(int dx, int dy) {
		// Measured from the normal image's centre: a 200x80 image with dx 5 and dy 0 puts the
		// label at 105, 40.
		textSprite.setXY(textureNormal.imageWidth / 2f + dx, textureNormal.imageHeight / 2f + dy);
	}

	public void setTextColor(int color) {
		textSprite.setTextColor(color);
	}

	/**
	 * Width of the texture, whatever the scale.
	 */
	public float getTextureWidth() {
		return textureNormal.imageWidth;
	}

	@Override
	public void onTouchDown(float x, float y) {
		textureReference.set(texturePressed);
	}

	@Override
	public void onTouchUp(float x, float y) {
		textureReference.set(textureNormal);
	}

	@Override
	public void onTouchLeave(float x, float y) {
		textureReference.set(textureNormal);
	}
}
