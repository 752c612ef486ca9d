package com.galtalix.afgl.entity;

import android.graphics.Color;

import com.galtalix.afgl.Render;

import javax.microedition.khronos.opengles.GL10;

/**
 * Root of a drawn tree: covers the game area, centred on it, so its children use game
 * coordinates.
 */
public abstract class Scene extends Entity {
	private int backgroundColor;

	protected Scene(int width, int height) {
		this.width = width;
		this.height = height;
		// Placed at half its size, so its top-left corner sits at 0, 0 of the game area.
		setXY(width / 2f, height / 2f);
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/**
	 * Brings the scene up as it becomes current: fully opaque and at its place, whatever a
	 * transition that took it away left.
	 */
	public void up() {
		setAlpha(1);
		// Any move a transition made is undone, so the scene returns to the middle of the game
		// area.
		setXY(width / 2f, height / 2f);
	}

	@Override
	public void onDraw(GL10 gl) {
		if (!visible) {
			return;
		}
		Render.push(gl, this, pivotX, pivotY);
		colorGL(gl, Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f,
				Color.blue(backgroundColor) / 255f, Color.alpha(backgroundColor) / 255f);
		// With alpha 0, which is also the default colour, no background quad is drawn at all.
		if (Color.alpha(backgroundColor) != 0) {
			Render.quad(gl, null, width, height);
		}
		Render.pop(gl, this);
	}
}
