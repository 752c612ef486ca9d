package com.galtalix.afgl.entity;

import android.os.SystemClock;

import com.galtalix.afgl.textures.Texture;

import javax.microedition.khronos.opengles.GL10;

/**
 * A spinner: turns once per period while shown. It starts hidden.
 */
public class ProgressorSprite extends Sprite {
	private final long period;

	public ProgressorSprite(float x, float y, long period, Texture texture) {
		super(x, y, texture);
		this.period = period;
		hide();
	}

	@Override
	public void onDraw(GL10 gl) {
		if (visible) {
			// At a period of 1000 ms, 250 ms into a turn gives 90 degrees. The period must not be
			// 0, since the modulo would then throw.
			setRotation(360f * (SystemClock.uptimeMillis() % period) / period);
		}
		super.onDraw(gl);
	}
}
