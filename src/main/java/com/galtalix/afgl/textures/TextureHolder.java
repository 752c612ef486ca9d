package com.galtalix.afgl.textures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.galtalix.afgl.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Process-wide texture cache. Textures load on any thread: the image is decoded at once, so its
 * size is known, and uploaded on the GL thread when first drawn. A name loaded again shares the
 * texture and counts one more user; release frees it when the last user lets go.
 */
public class TextureHolder {
	private static final int TEXT_BITMAP_SIZE = 1024;
	private static TextureHolder instance;

	/** Scratch bitmap the text sprites draw into. */
	public Bitmap mTextBitmap = Bitmap.createBitmap(TEXT_BITMAP_SIZE, TEXT_BITMAP_SIZE, Bitmap.Config.ARGB_8888);
	public Canvas mTextCanvas = new Canvas(mTextBitmap);

	private final HashMap<String, Texture> textures = new HashMap<String, Texture>();
	/** GL names of released textures, deleted on the GL thread. */
	private final ArrayList<Integer> released = new ArrayList<Integer>();

	public static synchronized TextureHolder getInstance() {
		if (instance == null) {
			instance = new TextureHolder();
		}
		return instance;
	}

	public synchronized int GetCount() {
		return textures.size();
	}

	@Deprecated
	public Texture loadTexture(Context context, String asset) {
		return loadTextureNative(context, asset);
	}

	@Deprecated
	public Texture loadTexture(Context context, int resource) {
		return loadTextureNative(context, resource);
	}

	public synchronized Texture loadTextureNative(Context context, String asset) {
		Texture texture = share(asset);
		if (texture == null) {
			try {
				InputStream in = context.getAssets().open(asset);
				// decodeStream gives null for an image it cannot decode. Nothing is cached then,
				// and null is returned.
				texture = cache(asset, BitmapFactory.decodeStream(in));
				in.close();
			} catch (IOException e) {
				Debug.e("TextureHolder", e);
			}
		}
		return texture;
	}

	public synchronized Texture loadTextureNative(Context context, InputStream in, String name) {
		Texture texture = share(name);
		// The stream is not closed here; the caller keeps it.
		return texture != null ? texture : cache(name, BitmapFactory.decodeStream(in));
	}

	public synchronized Texture loadTextureNative(Context context, int resource) {
		// Resources share the cache with assets under "@" plus the id, so resource 42 is stored as
		// "@42".
		Texture texture = share(resourceName(resource));
		if (texture == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// the image keeps its own size, whatever the screen density
			options.inScaled = false;
			texture = cache(resourceName(resource), BitmapFactory.decodeResource(context.getResources(), resource, options));
		}
		return texture;
	}

	/**
	 * A texture of its own for the bitmap, not cached.
	 */
	public Texture loadTextureNative(Bitmap bitmap) {
		// Not counted. releaseTexture frees it at once through the uncached branch.
		return new Texture(null, bitmap);
	}

	public synchronized void releaseTexture(String name) {
		Texture texture = textures.get(name);
		// The last user frees it. Once the name is gone, more releases of it do nothing.
		if (texture != null && --texture.count <= 0) {
			textures.remove(name);
			free(texture);
		}
	}

	public void releaseTexture(int resource) {
		releaseTexture(resourceName(resource));
	}

	public synchronized void releaseTexture(Texture texture) {
		// Only the instance cached under its name goes through the count. A texture with no name,
		// or one no longer cached, is freed at once.
		if (texture.name != null && textures.get(texture.name) == texture) {
			releaseTexture(texture.name);
		} else {
			free(texture);
		}
	}

	/**
	 * Forgets every texture and GL name: they belong to a GL context that is gone.
	 */
	public synchronized void releaseAll() {
		for (Texture texture : textures.values()) {
			// No GL delete: the names belong to the old context. A texture still held by a sprite
			// keeps its bitmap, so the next bind uploads it again.
			texture.id = -1;
		}
		textures.clear();
		// Queued names belong to the old context too and must not reach glDeleteTextures.
		released.clear();
	}

	public Bitmap loadBitmap(Context context, String asset) {
		Bitmap bitmap = BitmapHolder.get().get(asset);
		if (bitmap == null) {
			try {
				InputStream in = context.getAssets().open(asset);
				bitmap = loadBitmap(context, in, asset);
				in.close();
			} catch (IOException e) {
				Debug.e("TextureHolder", e);
			}
		}
		return bitmap;
	}

	public Bitmap loadBitmap(Context context, InputStream in, String cacheId) {
		Bitmap bitmap = BitmapHolder.get().get(cacheId);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeStream(in);
			if (bitmap != null) {
				BitmapHolder.get().put(cacheId, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * ARGB pixels of the top-left width x height of the text bitmap.
	 */
	public int[] extractTextPixels(int width, int height) {
		int[] pixels = new int[width * height];
		// width and height must fit inside the 1024-square text bitmap.
		mTextBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}

	/**
	 * Sets the texture coordinates of the image inside the GL size.
	 */
	public void glInitCoordinates(GL10 gl, Texture texture) {
		// The used fraction of the GL size: 130 of 256 gives about 0.51.
		float u = (float) texture.imageWidth / texture.width;
		float v = (float) texture.imageHeight / texture.height;
		texture.uv = new float[]{0, 0, u, 0, 0, v, u, v};
	}

	/**
	 * GL thread: deletes released GL names, uploads the texture if it has not been and binds it.
	 *
	 * @return false when there is nothing to draw.
	 */
	public boolean bind(GL10 gl, Texture texture) {
		synchronized (this) {
			// Other threads only queue names. The delete happens here, on the GL thread, where GL
			// calls are valid.
			if (!released.isEmpty()) {
				int[] names = new int[released.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = released.get(i);
				}
				released.clear();
				gl.glDeleteTextures(names.length, names, 0);
			}
		}
		// Read once, since free may null it from another thread.
		Bitmap bitmap = texture.bitmap;
		if (texture.id == -1 && bitmap != null) {
			int[] name = new int[1];
			gl.glGenTextures(1, name, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, name[0]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// The buffer has the full GL size, with the image's rows at that stride. Pixels
			// outside the image stay 0, transparent black.
			int[] pixels = new int[texture.width * texture.height];
			bitmap.getPixels(pixels, 0, texture.width, 0, 0, texture.imageWidth, texture.imageHeight);
			// ARGB -> ABGR, the byte order of GL_RGBA
			for (int i = 0; i < pixels.length; i++) {
				int c = pixels[i];
				// For example 0xFF112233 becomes 0xFF332211.
				pixels[i] = (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
			}
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texture.width, texture.height, 0,
					GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
			glInitCoordinates(gl, texture);
			texture.id = name[0];
		}
		// Skips a texture with no id and no bitmap to upload, such as a freed one.
		if (texture.id == -1 || texture.uv == null) {
			return false;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);
		return true;
	}

	/**
	 * The caller holds the lock. Each hit counts one more user.
	 */
	private Texture share(String name) {
		Texture texture = textures.get(name);
		if (texture != null) {
			texture.count++;
		}
		return texture;
	}

	/**
	 * A new entry starts with count 1 from Texture. A failed decode caches nothing.
	 */
	private Texture cache(String name, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Texture texture = new Texture(name, bitmap);
		textures.put(name, texture);
		return texture;
	}

	/**
	 * The GL name is only queued, for bind to delete on the GL thread. Dropping the bitmap keeps
	 * it from being uploaded again.
	 */
	private synchronized void free(Texture texture) {
		if (texture.id != -1) {
			released.add(texture.id);
			texture.id = -1;
		}
		texture.bitmap = null;
	}

	private static String resourceName(int resource) {
		return "@" + resource;
	}
}
