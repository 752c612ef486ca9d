package com.galtalix.afgl.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galtalix.afgl.engine.Font;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.textures.TextureHolder;

import javax.microedition.khronos.opengles.GL10;

/**
 * One line of text. It is measured at once on any thread and rendered into a texture of its own
 * on the GL thread after each change.
 */
public class TextSprite extends Sprite {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text;
	private int textColor;
	private boolean isStroke;
	private int strokeColor;
	private float padding;
	/**
	 * The setters set this under the lock on any thread, and onDraw reads it without the lock on
	 * the GL thread.
	 */
	private volatile boolean needUpdate = true;

	public TextSprite(Font font, String text, int size, int color, float x, float y) {
		super(x, y, null);
		this.text = text;
		this.textColor = color;
		paint.setTextSize(size);
		setFont(font);
	}

	public synchronized void setText(String text) {
		this.text = text;
		measure();
	}

	public String getText() {
		return text;
	}

	public synchronized void setTextColor(int color) {
		textColor = color;
		needUpdate = true;
	}

	public synchronized void setTextSize(int size) {
		paint.setTextSize(size);
		measure();
	}

	public synchronized void setFont(Font font) {
		paint.setTypeface(font != null ? font.typeface : null);
		measure();
	}

	public synchronized void setShadow(int radius, int dx, int dy, int color) {
		paint.setShadowLayer(radius, dx, dy, color);
		// Padding only grows, so the texture keeps room for the largest effect set so far: radius
		// 4 with offset 3, -5 gives 9.
		padding = Math.max(padding, radius + Math.max(Math.abs(dx), Math.abs(dy)));
		measure();
	}

	/**
	 * A miter of 0 turns the stroke off.
	 */
	public synchronized void setStroke(int miter, int width, int color) {
		isStroke = miter != 0;
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeMiter(miter);
		paint.setStrokeWidth(width);
		strokeColor = color;
		// The stroke may reach past the glyphs by up to its width.
		padding = Math.max(padding, width);
		measure();
	}

	/**
	 * Width of the first n characters of the text.
	 */
	public synchronized float getCharsWidth(int n) {
		return getCharsWidth(text, n);
	}

	/**
	 * Width of the first n characters of the string in this sprite's font.
	 */
	public synchronized float getCharsWidth(String s, int n) {
		// n is clamped to 0..length, so a negative or too large n measures nothing or the whole
		// string.
		return paint.measureText(s, 0, Math.max(0, Math.min(n, s.length())));
	}

	/**
	 * How many leading characters fit in the width.
	 */
	public synchronized int getCharsCount(float width) {
		int count = 0;
		// The count stops at the first character that overflows. Each step measures the prefix
		// again.
		while (count < text.length() && paint.measureText(text, 0, count + 1) <= width) {
			count++;
		}
		return count;
	}

	private void measure() {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The text plus padding on both sides, times the scale: text 100 wide, padding 5 and
		// scaleX 2 give 220.
		width = (paint.measureText(text) + padding * 2) * scaleX;
		// ascent is negative, so this is the full line height from top to descent.
		height = (metrics.descent - metrics.ascent + padding * 2) * scaleY;
		needUpdate = true;
		invalidateChildCoordinates();
	}

	@Override
	public void onDraw(GL10 gl) {
		// Unlocked check of the volatile flag; render takes the lock itself.
		if (needUpdate) {
			render();
		}
		super.onDraw(gl);
	}

	private synchronized void render() {
		// Runs under the same lock as the setters, so the text and paint cannot change while it
		// draws.
		needUpdate = false;
		// The bitmap uses the unscaled size and is at least 1x1, because createBitmap rejects a
		// zero size, as with empty text and no padding.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(width / scaleX)),
				Math.max(1, (int) Math.ceil(height / scaleY)), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// ascent is negative, so the baseline lies padding plus the ascent's height below the top.
		float baseline = padding - paint.getFontMetrics().ascent;
		// the stroke goes first so the fill covers its inner half
		if (isStroke) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(strokeColor);
			canvas.drawText(text, padding, baseline, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		canvas.drawText(text, padding, baseline, paint);
		// The old texture is given back only after the new one has replaced it.
		Texture old = textureReference.getAndSet(new Texture(null, bitmap));
		if (old != null) {
			TextureHolder.getInstance().releaseTexture(old);
		}
	}
}
