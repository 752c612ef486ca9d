/*
 * Draws its texture as a 3x3 grid of quads: corners keep a third of the image, edges stretch one
 * way and the middle both ways, all inside one push and pop.
 */
package com.galtalix.afgl.entity;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.Render;
import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.textures.Texture;

import javax.microedition.khronos.opengles.GL10;

/**
 * A panel image stretched to any size: the image's outer thirds keep their size at the corners
 * and edges, the middle stretches.
 */
public class NinePatchSprite extends Sprite {

	public NinePatchSprite(BaseGameActivity context, float x, float y, float width, float height, String asset) {
		super(x, y, context.loadTextureNative(asset));
		setSize(width, height);
	}

	public void setSize(float width, float height) {
		// The stored size includes the scale: setSize(100, 50) at scale 2 on both axes stores 200
		// by 100.
		this.width = width * scaleX;
		this.height = height * scaleY;
		invalidateChildCoordinates();
	}

	@Override
	public void onDraw(GL10 gl) {
		Texture texture = textureReference.get();
		if (!visible || texture == null) {
			super.onDraw(gl);
			return;
		}
		Render.push(gl, this, pivotX, pivotY);
		colorGL(gl);
		float rx = Engine.spriteRatioX;
		float ry = Engine.spriteRatioY;
		// Capped at half the box, so a box 40 wide drawn from a 90-wide image gets cw = min(30,
		// 20) = 20 and no stretched middle column.
		float cw = Math.min(texture.imageWidth / 3f, width / 2);
		float ch = Math.min(texture.imageHeight / 3f, height / 2);
		float[] xs = {0, cw * rx, (width - cw) * rx, width * rx};
		float[] ys = {0, ch * ry, (height - ch) * ry, height * ry};
		// The image's share of the possibly larger texture, so the grid samples only the image.
		float u = (float) texture.imageWidth / texture.width;
		float v = (float) texture.imageHeight / texture.height;
		float[] us = {0, u / 3, u * 2 / 3, u};
		float[] vs = {0, v / 3, v * 2 / 3, v};
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				Render.quad(gl, texture,
						new float[]{xs[i], ys[j], xs[i + 1], ys[j], xs[i], ys[j + 1], xs[i + 1], ys[j + 1]},
						new float[]{us[i], vs[j], us[i + 1], vs[j], us[i], vs[j + 1], us[i + 1], vs[j + 1]});
			}
		}
		Render.pop(gl, this);
	}
}
