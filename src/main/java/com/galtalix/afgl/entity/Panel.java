package com.galtalix.afgl.entity;

import com.galtalix.afgl.Render;

import javax.microedition.khronos.opengles.GL10;

/**
 * A sized group of children with no look of its own; its size makes it a touch area.
 */
public class Panel extends Entity {

	public Panel(float x, float y) {
		// At zero size no touch point is ever inside it until it is sized.
		this(x, y, 0, 0);
	}

	public Panel(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		invalidateCoordinates();
	}

	@Override
	public void onDraw(GL10 gl) {
		if (!visible) {
			return;
		}
		Render.push(gl, this, pivotX, pivotY);
		colorGL(gl);
		Render.pop(gl, this);
	}
}
