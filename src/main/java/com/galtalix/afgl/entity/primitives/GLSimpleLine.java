package com.galtalix.afgl.entity.primitives;

import android.graphics.Color;

import com.galtalix.afgl.Render;
import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.entity.Entity;

import javax.microedition.khronos.opengles.GL10;

/**
 * A line from x, y to x2, y2 in the parent's units, of the given thickness. Its own size stays
 * 0, so x, y is exactly the first end.
 */
public class GLSimpleLine extends Entity {
	private volatile float x2;
	private volatile float y2;
	private final float thickness;
	private final int color;

	public GLSimpleLine(float x1, float y1, float x2, float y2, float thickness, int color) {
		this.x2 = x2;
		this.y2 = y2;
		this.thickness = thickness;
		this.color = color;
		setXY(x1, y1);
	}

	public void setX2Y2(float x2, float y2) {
		this.x2 = x2;
		this.y2 = y2;
	}

	public float getX2() {
		return x2;
	}

	public float getY2() {
		return y2;
	}

	@Override
	public void onDraw(GL10 gl) {
		// Both ends are converted to screen units before measuring, so the length matches what is
		// drawn.
		float dx = (x2 - x) * Engine.spriteRatioX;
		float dy = (y2 - y) * Engine.spriteRatioY;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		// Ends that coincide give length 0. Nothing is drawn then, which also keeps the divisions
		// below off zero.
		if (!visible || length == 0) {
			return;
		}
		Render.push(gl, this, pivotX, pivotY);
		colorGL(gl, Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
		// half the thickness to each side of the line
		float nx = -dy / length * thickness * Engine.spriteRatioX / 2;
		float ny = dx / length * thickness * Engine.spriteRatioY / 2;
		Render.quad(gl, null, new float[]{nx, ny, -nx, -ny, dx + nx, dy + ny, dx - nx, dy - ny}, null);
		Render.pop(gl, this);
	}
}
