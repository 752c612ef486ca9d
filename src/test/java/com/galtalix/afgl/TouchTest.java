/*
 * Checks touch dispatch. A touch goes to the topmost touch area that is visible and enabled, and
 * handlers get coordinates relative to the sprite. A drag that leaves the sprite ends without a
 * click, and a shown progressor drops touches.
 */
package com.galtalix.afgl;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.galtalix.afgl.entity.ProgressorSprite;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.views.SceneView;

import org.junit.Test;

public class TouchTest extends EngineTest {

	public static class Board extends SceneView {
		public Board(BaseGameActivity context) {
			super(context);
		}
	}

	/** Logs its touches, in its own units. */
	static class Tile extends Sprite {
		final StringBuilder log;
		final String name;

		Tile(String name, float x, float y, Texture texture, StringBuilder log) {
			super(x, y, texture);
			this.name = name;
			this.log = log;
		}

		@Override
		public void onTouchDown(float x, float y) {
			log.append(name).append(" down ").append(Math.round(x)).append(',').append(Math.round(y)).append(' ');
		}

		@Override
		public void onTouchMove(float x, float y) {
			log.append(name).append(" move ").append(Math.round(x)).append(' ');
		}

		@Override
		public void onTouchLeave(float x, float y) {
			log.append(name).append(" leave ");
		}

		@Override
		public void onTouchUp(float x, float y) {
			log.append(name).append(" up ");
		}

		@Override
		public void onClick() {
			log.append(name).append(" click ");
		}
	}

	@Test
	public void touchesReachTheTopmostVisibleEnabledSprite() {
		Board board = new Board(game);
		StringBuilder log = new StringBuilder();
		Texture square = texture(100, 100);
		// Sprite x and y are centres, so the 100-square tiles at x 300 and 340 overlap; over,
		// added later, is on top.
		Tile under = new Tile("under", 300, 500, square, log);
		Tile over = new Tile("over", 340, 500, square, log);
		Tile off = new Tile("off", 100, 200, square, log);
		Tile hidden = new Tile("hidden", 500, 200, square, log);
		board.addChilds(under, over, off, hidden);
		board.addTouchAreas(under, over, off, hidden);
		off.setEnabled(false);
		hidden.hide();
		game.loadScene(board);
		board.startScene(Board.class);

		game.tap(310, 510);
		game.tap(100, 200);
		game.tap(500, 200);
		// Worked: (310, 510) minus over's top-left corner (290, 450) gives 20,60. off is disabled
		// and hidden is hidden, so their taps log nothing.
		assertEquals("over down 20,60 over click over up ", log.toString());

		// a drag moves through the sprite and leaves it; released outside there is no click
		over.hide();
		log.setLength(0);
		game.touch(MotionEvent.ACTION_DOWN, 260, 510);
		game.touch(MotionEvent.ACTION_MOVE, 280, 510);
		// x 400 is past under's right edge at 350, so under gets leave, and the release outside
		// brings no up or click.
		game.touch(MotionEvent.ACTION_MOVE, 400, 510);
		game.touch(MotionEvent.ACTION_UP, 400, 510);
		// The move is logged as 280 - 250 = 30 in under's units.
		assertEquals("under down 10,60 under move 30 under leave ", log.toString());

		// a busy scene drops touches
		board.SetProgressor(new ProgressorSprite(300, 512, 1000, square));
		board.ShowProgressor();
		log.setLength(0);
		game.tap(300, 500);
		// With the progressor shown, the tap reaches no sprite.
		assertEquals("", log.toString());
		board.HideProgressor();
		game.tap(300, 500);
		assertEquals("under down 50,50 under click under up ", log.toString());
	}
}
