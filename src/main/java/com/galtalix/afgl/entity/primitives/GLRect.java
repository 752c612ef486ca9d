/*
 * Draws a solid rectangle of one ARGB colour: it pushes the entity's transform, sets the colour
 * and draws an untextured quad of its size.
 */
package com.galtalix.afgl.entity.primitives;

import android.graphics.Color;

import com.galtalix.afgl.Render;
import com.galtalix.afgl.entity.Entity;

import javax.microedition.khronos.opengles.GL10;

/**
 * A rectangle filled with one ARGB colour.
 */
public class GLRect extends Entity {
	/**
	 * Volatile so a colour set on another thread is seen by the next draw.
	 */
	private volatile int color;

	public GLRect(float x, float y, float width, float height, int color) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.color = color;
		invalidateCoordinates();
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void onDraw(GL10 gl) {
		if (!visible) {
			return;
		}
		Render.push(gl, this, pivotX, pivotY);
		// Read once so all four channels come from the same colour, even if setColor runs
		// meanwhile.
		int c = color;
		// Each 0-255 channel becomes 0-1; for 0x80FF0000, red is 1 and alpha about 0.5.
		colorGL(gl, Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f, Color.alpha(c) / 255f);
		Render.quad(gl, null, width, height);
		Render.pop(gl, this);
	}
}
