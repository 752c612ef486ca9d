/*
 * Checks texture sharing and text rendering. Textures load once per name into the TextureHolder
 * singleton, and sprites take their size from them. After a frame a texture has an id other than
 * -1, and the last sprite to release it frees it. Text sprites draw a font into bitmaps that the
 * test scans for colours.
 */
package com.galtalix.afgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galtalix.afgl.engine.Font;
import com.galtalix.afgl.entity.MultilineTextSprite;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.textures.TextureHolder;
import com.galtalix.afgl.views.SceneView;

import org.junit.Test;

public class TexturesTest extends EngineTest {

	public static class Gallery extends SceneView {
		public Gallery(BaseGameActivity context) {
			super(context);
		}
	}

	/** Whether an opaque pixel close to the colour is there (edges blend). */
	private static boolean hasColor(Bitmap bitmap, int color) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int p = bitmap.getPixel(x, y);
				// Each channel may differ from the target by at most 63.
				if (Color.alpha(p) == 255 && Math.abs(Color.red(p) - Color.red(color)) < 64
						&& Math.abs(Color.green(p) - Color.green(color)) < 64 && Math.abs(Color.blue(p) - Color.blue(color)) < 64) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void texturesAreSharedByNameSizedAndReleased() {
		Gallery gallery = new Gallery(game);
		TextureHolder holder = TextureHolder.getInstance();
		// Counts are taken relative to the start because the singleton may already hold textures.
		int before = holder.GetCount();
		Texture frame = gallery.ltxn("gfx/frame.png");
		assertSame(frame, gallery.ltxn("gfx/frame.png"));
		Sprite a = new Sprite(300, 300, frame);
		Sprite b = new Sprite(300, 400, frame);
		Sprite label = new Sprite(300, 600, gallery.ltxn(R.drawable.label));
		// Three sprites need only two loads: the frame is shared and the label has its own.
		assertEquals(before + 2, holder.GetCount());
		assertEquals(180, a.getWidth(), 0);
		assertEquals(70, a.getHeight(), 0);
		assertEquals(320, label.getWidth(), 0);
		gallery.addChilds(a, b, label);
		game.loadScene(gallery);
		gallery.startScene(Gallery.class);
		game.frame();
		assertNotEquals(-1, frame.id);

		// a sprite given another texture takes its size
		label.updateTexture(frame);
		assertEquals(70, label.getHeight(), 0);

		a.releaseTexture();
		assertEquals(before + 2, holder.GetCount());
		b.releaseTexture();
		label.releaseTexture();
		// The label now uses the frame too, so the frame goes only once all three sprites have
		// released it. The label's first texture stays, which leaves one more than before.
		assertEquals(before + 1, holder.GetCount());
		assertEquals(-1, frame.id);
		// A later load under the same name builds a new Texture.
		assertTrue(frame != gallery.ltxn("gfx/frame.png"));
	}

	@Test
	public void textIsRenderedInAFontAndMeasured() {
		Gallery gallery = new Gallery(game);
		Font font = new Font(game, "fonts/ag_bold.ttf");
		TextSprite text = new TextSprite(font, "Hello", 40, Color.RED, 300, 300);
		float plain = text.getWidth();
		text.setStroke(1, 3, Color.BLUE);
		text.setShadow(2, 2, 2, Color.BLACK);
		assertTrue(text.getWidth() > plain);
		assertEquals(text.getCharsWidth("Hel", 3), text.getCharsWidth(3), 0);
		// getCharsCount gives how many characters fit a width: three for the width of "Hel" plus
		// 1, and none for a width of 1.
		assertEquals(3, text.getCharsCount(text.getCharsWidth(3) + 1));
		assertEquals(0, text.getCharsCount(1));
		MultilineTextSprite lines = new MultilineTextSprite(font, "one two three four", 30, 100, Color.GREEN, 300, 600);
		gallery.addChilds(text, lines);
		game.loadScene(gallery);
		gallery.startScene(Gallery.class);
		game.frame();
		game.frame();

		Bitmap pixels = text.getTexture().bitmap;
		assertTrue(hasColor(pixels, Color.RED));
		assertTrue(hasColor(pixels, Color.BLUE));
		assertNotEquals(-1, text.getTexture().id);
		assertTrue(lines.getHeight() >= 60);
		assertNotEquals(-1, lines.getTexture().id);
		// The multiline text is checked in the holder's shared mTextBitmap, not in its own
		// texture's bitmap.
		assertTrue(hasColor(TextureHolder.getInstance().mTextBitmap, Color.GREEN));

		text.setText("Hi");
		assertTrue(text.getWidth() < plain);
		game.frame();
		// After the new text and a frame, the texture's image width follows the narrower text to
		// within 1.
		assertEquals(text.getWidth(), text.getTexture().imageWidth, 1);
	}
}
