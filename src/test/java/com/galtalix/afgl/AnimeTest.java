/*
 * Checks that animations and a modifier change a sprite as game.tick advances the game thread, and
 * that scene transitions advance with frame() and the system clock. The logged helper writes each
 * listener call to one string, so the assertions check both the values reached and the order of
 * the events.
 */
package com.galtalix.afgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.anime.AnimeAlpha;
import com.galtalix.afgl.anime.AnimeEmpty;
import com.galtalix.afgl.anime.AnimeListener;
import com.galtalix.afgl.anime.AnimeScale;
import com.galtalix.afgl.anime.AnimeTransition;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.modifiers.AlphaModifier;
import com.galtalix.afgl.modifiers.easy.EasyBackOut;
import com.galtalix.afgl.transitions.TransitionAlpha;
import com.galtalix.afgl.transitions.TransitionMoveLeft;
import com.galtalix.afgl.views.SceneView;

import org.junit.Test;

public class AnimeTest extends EngineTest {
	private final StringBuilder log = new StringBuilder();

	public static class Stage extends SceneView {
		public Stage(BaseGameActivity context) {
			super(context);
		}
	}

	public static class Next extends Stage {
		public Next(BaseGameActivity context) {
			super(context);
		}
	}

	/**
	 * Each callback appends its name and event; the finish entry also records whether that
	 * listener got a non-null argument.
	 */
	private Anime logged(Anime anime, String name) {
		anime.setFinishListener(e -> log.append(name).append(" finish ").append(e != null).append(' '));
		anime.setRepeatListener(() -> log.append(name).append(" repeat "));
		return anime.setAnimeListener(new AnimeListener() {
			@Override
			public void onAnimeStart() {
				log.append(name).append(" start ");
			}

			@Override
			public void onAnimeFinish() {
				log.append(name).append(" end ");
			}
		});
	}

	@Test
	public void animationsRunOnTheGameThread() {
		Stage stage = new Stage(game);
		Sprite sprite = new Sprite(100, 100, texture(10, 10));
		stage.addChild(sprite);
		game.loadScene(stage);
		stage.startScene(Stage.class);

		Anime fade = logged(new AnimeAlpha(sprite, 0, 1, 100), "fade");
		Anime move = new AnimeTransition(sprite, 50, -20, 100);
		Anime timer = logged(new AnimeEmpty(100).setDelay(50), "timer");
		AnimeScale pop = new AnimeScale(sprite, 0.001f, 1, 100);
		pop.setEasy(EasyBackOut.getInstance());
		stage.addAnimes(fade, move, timer, pop);
		// At 60 of 100 ms the fade is at 0.6, x has gone from 100 to 100 + 0.6 × 50 = 130, and the
		// timer's 50 ms delay has passed, so it has started.
		game.tick(60);
		assertEquals(0.6f, sprite.getAlpha(), 0.001f);
		assertEquals(130, sprite.getX(), 0.001f);
		assertTrue(sprite.getScaleX() > 0.6f);
		game.tick(40);
		assertEquals(1, sprite.getAlpha(), 0);
		assertEquals(150, sprite.getX(), 0.001f);
		assertEquals(80, sprite.getY(), 0.001f);
		assertEquals(1, sprite.getScaleX(), 0);
		// The timer runs from 50 to 150 ms, so it ends here, and finished animations have left the
		// stage's list.
		game.tick(100);
		assertEquals("fade start timer start fade end fade finish true timer end timer finish false ", log.toString());
		assertEquals(0, stage.animes.size());

		// a reversing pair of passes, paused on the way
		log.setLength(0);
		Anime blink = logged(new AnimeAlpha(sprite, 0, 1, 100), "blink");
		// A count of 2 means two passes with one repeat between them; REVERSE runs the second pass
		// from 1 back to 0.
		blink.setRepeatCount(2);
		blink.setRepeatMode(Anime.REVERSE);
		stage.addAnime(blink);
		game.tick(100);
		blink.pause();
		game.tick(500);
		blink.resume();
		game.tick(25);
		// The paused 500 ms add nothing, so 25 ms into the reverse pass gives 1 - 0.25.
		assertEquals(0.75f, sprite.getAlpha(), 0.001f);
		game.tick(75);
		assertEquals(0, sprite.getAlpha(), 0);
		assertEquals("blink start blink repeat blink end blink finish true ", log.toString());

		// repeats for ever until stopped, and stays where it is
		log.setLength(0);
		Anime loop = logged(new AnimeAlpha(sprite, 0, 1, 100), "loop");
		loop.setRepeatCount(Anime.INFINITE);
		loop.setRepeatMode(Anime.RESTART);
		stage.addAnime(loop);
		game.tick(1050);
		game.tick(20);
		loop.stop();
		game.tick(50);
		// 1050 ms is ten passes plus 50 ms; 20 more reach 0.7, which the 50 ms after stop leave
		// unchanged.
		assertEquals(0.7f, sprite.getAlpha(), 0.001f);
		assertTrue(loop.isFinished());
		assertTrue(log.toString().endsWith("loop repeat loop end loop finish true "));

		// modifiers run through the entity tree
		sprite.addModifier(new AlphaModifier(100, 1, 0));
		game.tick(25);
		// 25 of 100 ms on the way from 1 to 0 gives 0.75.
		assertEquals(0.75f, sprite.getAlpha(), 0.001f);
	}

	@Test
	public void transitionsBetweenScenes() {
		Stage stage = new Stage(game);
		Next next = new Next(game);
		game.loadScene(stage);
		game.loadScene(next);
		stage.startScene(Stage.class);
		game.frame();

		game.setTransition(new TransitionAlpha(300));
		stage.startScene(Next.class);
		advanceClock(150);
		game.frame();
		// frame() times transitions by the system clock, so halfway through 300 ms both scenes are
		// at 0.5.
		assertEquals(0.5f, next.getAlpha(), 0.01f);
		assertEquals(0.5f, stage.getAlpha(), 0.01f);
		advanceClock(200);
		game.frame();
		assertEquals(1, next.getAlpha(), 0);
		assertEquals(0, stage.getAlpha(), 0);

		game.setTransition(new TransitionMoveLeft(200));
		next.startScene(Stage.class);
		// The incoming scene's alpha is back at 1 before any frame is drawn.
		assertEquals(1, stage.getAlpha(), 0);
		game.frame();
		assertEquals(900, stage.getX(), 0.001f);
		advanceClock(100);
		game.frame();
		assertEquals(600, stage.getX(), 0.001f);
		assertEquals(0, next.getX(), 0.001f);
		advanceClock(150);
		game.frame();
		// The incoming scene is expected at 900, 600 and 300 while the outgoing one stays at 0.
		assertEquals(300, stage.getX(), 0.001f);
	}
}
