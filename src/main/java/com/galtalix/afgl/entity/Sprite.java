package com.galtalix.afgl.entity;

import com.galtalix.afgl.Render;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.textures.TextureHolder;

import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.opengles.GL10;

/**
 * An entity that draws a texture at the image's size in logical units.
 */
public class Sprite extends Entity {
	protected final AtomicReference<Texture> textureReference = new AtomicReference<Texture>();

	public Sprite(float x, float y, Texture texture) {
		this.x = x;
		this.y = y;
		textureReference.set(texture);
		if (texture != null) {
			width = texture.imageWidth;
			height = texture.imageHeight;
		}
		invalidateCoordinates();
	}

	public Texture getTexture() {
		return textureReference.get();
	}

	/**
	 * Shows another texture and takes its size.
	 */
	public void updateTexture(Texture texture) {
		textureReference.set(texture);
		// The size follows the current scale: a 64-wide image at scaleX 2 gives width 128. The
		// texture must not be null here.
		width = texture.imageWidth * scaleX;
		height = texture.imageHeight * scaleY;
		invalidateChildCoordinates();
	}

	/**
	 * Gives the texture back to the holder; the sprite draws nothing afterwards.
	 */
	public void releaseTexture() {
		// getAndSet hands a texture to one caller only, so two releases never free the same
		// texture twice.
		Texture texture = textureReference.getAndSet(null);
		if (texture != null) {
			TextureHolder.getInstance().releaseTexture(texture);
		}
	}

	@Override
	public void onDraw(GL10 gl) {
		if (!visible) {
			return;
		}
		Render.push(gl, this, pivotX, pivotY);
		colorGL(gl);
		// Read once, so a release on another thread cannot turn the texture null between the check
		// and the draw.
		Texture texture = textureReference.get();
		if (texture != null) {
			Render.quad(gl, texture, width, height);
		}
		Render.pop(gl, this);
	}
}
