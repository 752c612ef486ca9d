/*
 * Checks edge cases of touch areas, check box labels, animation delays and stops, scaling and
 * textures. Listeners write to a shared log, so each test asserts exactly which callbacks ran and
 * in what order.
 */
package com.galtalix.afgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.anime.AnimeAlpha;
import com.galtalix.afgl.anime.AnimeEmpty;
import com.galtalix.afgl.entity.CheckBoxSprite;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.textures.TextureHolder;
import com.galtalix.afgl.views.SceneView;

import org.junit.Test;

public class EngineRulesTest extends EngineTest {
	private final StringBuilder log = new StringBuilder();

	public static class Board extends SceneView {
		public Board(BaseGameActivity context) {
			super(context);
		}
	}

	/**
	 * Loads and starts a new scene so each test draws and taps against an active one.
	 */
	private Board board() {
		Board board = new Board(game);
		game.loadScene(board);
		board.startScene(Board.class);
		return board;
	}

	@Test
	public void removedEntitiesLeaveTheirTouchAreasOnce() {
		Board board = board();
		Panel panel = new Panel(300, 500, 200, 200);
		Sprite tile = new Sprite(100, 100, texture(50, 50));
		panel.addChild(tile);
		board.addChild(panel);
		board.addTouchAreas(panel, tile, tile);
		tile.setOnClickListener(e -> log.append("tile "));
		panel.setOnClickListener(e -> log.append("panel "));
		// The tile passed twice is counted once.
		assertEquals(2, board.getTouchManager().getCount());
		board.removeTouchArea(tile);
		// removing the child again must not fail, and the panel no longer hears taps
		panel.removeChilds();
		board.removeChild(panel);
		game.tap(300, 500);
		// Removing the panel also removes its touch area, and the tile's was already gone, so the
		// tap reaches no listener.
		assertEquals(0, board.getTouchManager().getCount());
		assertEquals("", log.toString());
	}

	@Test
	public void checkBoxLabelTogglesWhenClickable() {
		Board board = board();
		CheckBoxSprite box = new CheckBoxSprite(400, 300, texture(40, 40), texture(40, 40), null, "Music", 30, Color.BLACK);
		box.setTextXOffset(-200);
		board.addChild(box);
		board.addTouchArea(box);
		box.setOnCheckedChangedListener((e, checked) -> log.append(checked).append(' '));
		box.setTextClickable(board, true);
		// The label sits 200 units left of the box; tapping it toggles like the box itself, so the
		// two taps log true and then false.
		game.tap(400 - 200, 300);
		game.tap(400, 300);
		assertEquals("true false ", log.toString());
	}

	@Test
	public void animeDelaysStopsAndClearedListeners() {
		Board board = board();
		Sprite sprite = new Sprite(0, 0, null);
		// a delay set between passes holds the next pass back
		Anime fade = new AnimeAlpha(sprite, 0, 1, 100);
		fade.setRepeatCount(2);
		fade.setRepeatMode(Anime.REVERSE);
		fade.setRepeatListener(() -> fade.setDelay(1000));
		board.addAnime(fade);
		game.tick(100);
		game.tick(900);
		assertEquals(1, sprite.getAlpha(), 0);
		game.tick(150);
		// The repeat listener sets a 1000 ms delay after the first pass: 900 ms in, the alpha
		// still rests at 1; 150 more use the last 100 ms of the delay and 50 of the reverse pass,
		// 1 - 0.5.
		assertEquals(0.5f, sprite.getAlpha(), 0.001f);

		// stopped before it starts it still finishes; with its listeners cleared it tells no one
		Anime early = new AnimeEmpty(100).setDelay(500).setFinishListener(e -> log.append("early "));
		Anime quiet = new AnimeEmpty(100).setFinishListener(e -> log.append("quiet "));
		board.addAnimes(early, quiet);
		early.stop();
		quiet.clearAllListteners();
		quiet.stop();
		game.tick(10);
		assertEquals("early ", log.toString());
		assertTrue(quiet.isFinished());
		// Only the fade is still running; both stopped animations were removed after one tick.
		assertEquals(1, board.animes.size());
	}

	@Test
	public void scaleComesBackFromZeroAndChildrenMayLeaveTheUpdate() {
		Sprite grow = new Sprite(100, 100, texture(50, 40));
		grow.setScale(0);
		grow.setScale(1);
		assertEquals(50, grow.getWidth(), 0);
		// Scaling to 0 and back restores the 50 by 40 size.
		assertEquals(40, grow.getHeight(), 0);

		// a child that leaves during the update pass makes its next sibling wait no tick
		Board board = board();
		Sprite done = new Sprite(0, 0, null) {
			@Override
			public void onModify(long millisec) {
				log.append("done ");
				destroy();
			}
		};
		Sprite next = new Sprite(0, 0, null) {
			@Override
			public void onModify(long millisec) {
				log.append("next ");
			}
		};
		board.addChilds(done, next);
		next.setModifabled(true);
		game.tick(16);
		// done destroys itself inside its update, yet next still updates in the same tick.
		assertEquals("done next ", log.toString());
	}

	@Test
	public void missingOrUnknownTexturesAreHarmless() {
		TextureHolder holder = TextureHolder.getInstance();
		int count = holder.GetCount();
		assertNull(game.loadTextureNative("gfx/none.png"));
		Sprite empty = new Sprite(10, 10, null);
		assertEquals(0, empty.getWidth(), 0);
		game.releaseTexture("gfx/none.png");
		empty.releaseTexture();
		// A missing file gives a null texture, and releasing an unknown path or a null texture
		// leaves the holder's count unchanged.
		assertEquals(count, holder.GetCount());
		board().addChild(empty);
		// Drawing a frame with a sprite that has no texture must not throw.
		game.frame();
	}
}
