package com.galtalix.afgl.textures;

import android.graphics.Bitmap;

import com.galtalix.afgl.helpers.MathUtils;

/**
 * An image for GL: its pixels, its content size and the power-of-two size it is uploaded at.
 */
public class Texture {
	/** Cache key (asset path or resource), null when not cached. */
	public String name;
	/** GL size, a power of two. */
	public int width;
	public int height;
	/** Size of the image inside the GL size. */
	public int imageWidth;
	public int imageHeight;
	/** GL texture name, -1 until uploaded. */
	public volatile int id = -1;
	/** Source pixels, uploaded on the GL thread. */
	public volatile Bitmap bitmap;
	/** Texture coordinates of the image's corners, set by glInitCoordinates. */
	public float[] uv;
	/** How many loads share it. */
	int count = 1;

	public Texture(String name, Bitmap bitmap) {
		// The bitmap must not be null, since its size is read at once.
		this(name, bitmap.getWidth(), bitmap.getHeight());
		this.bitmap = bitmap;
	}

	protected Texture(String name, int imageWidth, int imageHeight) {
		this.name = name;
		setImageSize(imageWidth, imageHeight);
	}

	protected void setImageSize(int imageWidth, int imageHeight) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		// A 130x60 image gets GL size 256x64. The uv set later crops the image out of it.
		width = MathUtils.nextPowerOfTwo(imageWidth);
		height = MathUtils.nextPowerOfTwo(imageHeight);
	}
}
