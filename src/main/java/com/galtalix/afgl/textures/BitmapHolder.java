/*
 * Keeps decoded bitmaps in one process-wide map keyed by name, with every access synchronized on
 * the single instance.
 */
package com.galtalix.afgl.textures;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Decoded bitmaps cached by name.
 */
public class BitmapHolder {
	private static BitmapHolder instance;
	private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static synchronized BitmapHolder get() {
		if (instance == null) {
			instance = new BitmapHolder();
		}
		return instance;
	}

	/**
	 * Null when the name was never put, or after releaseAll.
	 */
	synchronized Bitmap get(String name) {
		return bitmaps.get(name);
	}

	synchronized void put(String name, Bitmap bitmap) {
		bitmaps.put(name, bitmap);
	}

	/**
	 * Only drops the map's references; bitmaps still held elsewhere stay usable.
	 */
	public synchronized void releaseAll() {
		bitmaps.clear();
	}
}
