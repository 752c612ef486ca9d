package com.galtalix.afgl.entity;

import android.os.SystemClock;

import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.textures.TextureHolder;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows its frames in turn, each for its time in ms, looping once started. A null frame shows
 * nothing. Its size is that of the first frame.
 */
public class AnimatedSprite extends Sprite {
	private final long[] times;
	private final Texture[] frames;
	private long total;
	private volatile long startTime = -1;

	public AnimatedSprite(float x, float y, long[] times, Texture[] frames) {
		super(x, y, frames[0]);
		this.times = times;
		this.frames = frames;
		for (long time : times) {
			total += time;
		}
	}

	public void start() {
		startTime = SystemClock.uptimeMillis();
	}

	@Override
	public void releaseTexture() {
		// The frames are released in place of the single texture, and each slot is nulled so it is
		// released only once.
		textureReference.set(null);
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] != null) {
				TextureHolder.getInstance().releaseTexture(frames[i]);
				frames[i] = null;
			}
		}
	}

	@Override
	public void onDraw(GL10 gl) {
		// Before start, or with all times 0, the current texture stays as it is.
		if (startTime >= 0 && total > 0) {
			// For example, times 100 and 200 at 450 ms give 150, which falls in the second frame.
			long time = (SystemClock.uptimeMillis() - startTime) % total;
			int frame = 0;
			while (time >= times[frame]) {
				time -= times[frame++];
			}
			textureReference.set(frames[frame]);
		}
		super.onDraw(gl);
	}
}
