/*
 * Runs a particle system in a scene on the engine's stepped clock, checking that its particles
 * build up, that an alpha animation fades the system and that its event fires once. flying reads
 * the private particle array by reflection and counts the entries whose slot 4 lies in [0, 250).
 */
package com.galtalix.afgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtalix.afgl.anime.AnimeAlpha;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.particles.ParticleSystem;
import com.galtalix.afgl.particles.emitters.CircleEmitter;
import com.galtalix.afgl.views.SceneView;

import org.junit.Test;

import java.lang.reflect.Field;

public class ParticlesTest extends EngineTest {

	public static class Sky extends SceneView {
		public Sky(BaseGameActivity context) {
			super(context);
		}
	}

	/** Particles in flight, read from the system's state. */
	private static int flying(ParticleSystem system) throws Exception {
		Field field = ParticleSystem.class.getDeclaredField("particles");
		field.setAccessible(true);
		int count = 0;
		for (float[] particle : (float[][]) field.get(system)) {
			if (particle[4] >= 0 && particle[4] < 250) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void particlesEmitFadeAndFinish() throws Exception {
		Sky sky = new Sky(game);
		game.loadScene(sky);
		sky.startScene(Sky.class);
		StringBuilder events = new StringBuilder();
		ParticleSystem stars = new ParticleSystem(20, new CircleEmitter(300, 500, 40), new Sprite(0, 0, sky.ltxn("gfx/star_small.png")));
		stars.setEventListener(event -> {
			events.append(event).append(' ');
			// Removing the system from inside its own listener is what empties the scene, as
			// checked below.
			sky.removeChild(stars);
		});
		sky.addChild(stars);
		sky.addAnime(new AnimeAlpha(stars, 1, 0, 200).setDelay(250));
		stars.setDuration(250);
		stars.start();

		game.tick(100);
		int early = flying(stars);
		game.tick(100);
		assertTrue(early > 0 && flying(stars) > early);
		game.frame();
		game.tick(150);
		// Worked: the clock stands at 100 + 100 + 150 = 350 ms; the fade starts at 250 and lasts
		// 200, so it is halfway from 1 to 0.
		assertEquals(0.5f, stars.getAlpha(), 0.01f);
		assertEquals("", events.toString());
		game.tick(150);
		assertEquals("FINISHED ", events.toString());
		assertEquals(0, sky.getChildCount());
		game.tick(100);
		// A further 100 ms brings no second event.
		assertEquals("FINISHED ", events.toString());
	}
}
