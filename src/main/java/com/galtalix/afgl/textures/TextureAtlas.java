package com.galtalix.afgl.textures;

/**
 * A texture whose pixels its owner renders and uploads itself (text); it has no bitmap.
 */
public class TextureAtlas extends Texture {

	public TextureAtlas(int width, int height) {
		super(null, width, height);
	}

	/**
	 * Takes a new content size; the GL size becomes the powers of two that hold it.
	 */
	public void update(int width, int height) {
		// With no bitmap, TextureHolder.bind never uploads this texture itself.
		bitmap = null;
		setImageSize(width, height);
	}
}
