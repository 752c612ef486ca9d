package com.galtalix.afgl.entity.widgets;

import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.textures.Texture;

/**
 * A button that sinks by a few units, with its children, while it is held.
 */
public class DownSprite extends Sprite {
	private final int down;
	private boolean pressed;

	/**
	 * @param down How far it sinks while pressed, in logical units.
	 */
	public DownSprite(float x, float y, int down, Texture texture) {
		super(x, y, texture);
		this.down = down;
	}

	@Override
	public void onTouchDown(float x, float y) {
		press(true);
	}

	@Override
	public void onTouchUp(float x, float y) {
		press(false);
	}

	@Override
	public void onTouchLeave(float x, float y) {
		press(false);
	}

	private void press(boolean pressed) {
		// Only a change of state moves it, so a repeated down, or an up after a leave, never
		// shifts it twice.
		if (this.pressed != pressed) {
			this.pressed = pressed;
			setY(getY() + (pressed ? down : -down));
		}
	}
}
