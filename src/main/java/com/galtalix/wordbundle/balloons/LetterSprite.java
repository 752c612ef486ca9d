/*
 * A letter tile that the player drags within the letters panel. Touch down records the
 * finger-to-tile offset and the start position, and moves keep that offset so the tile follows the
 * finger. A drag reports leaving the panel once it passes half the tile's size. Touch up reports
 * and rearms that check, while touch leave reports a reset and slides the tile back. showParticles
 * hides the tile and bursts stars at its screen centre.
 */
package com.galtalix.wordbundle.balloons;

import android.graphics.Color;

import com.galtalix.afgl.anime.AnimeAlpha;
import com.galtalix.afgl.anime.AnimeTransition;
import com.galtalix.afgl.entity.CheckBoxSprite;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.particles.IParticleEventListener;
import com.galtalix.afgl.particles.ParticleSystem;
import com.galtalix.afgl.particles.emitters.CircleEmitter;
import com.galtalix.wordbundle.Fonts;

public class LetterSprite extends CheckBoxSprite {
	
	private static int BLUE = Color.parseColor("#002895");
	private static int GREEN = Color.parseColor("#116c17");
	
	public interface LetterListener {
		public void onLetterReset(LetterSprite letter);
		public void onLetterUp(LetterSprite letter);
		public void onLetterDown(LetterSprite letter);
		public void onLetterLeavePanel(LetterSprite letter);
	}
	
	private float dx;
	private float dy;
	private float ox;
	private float oy;
	private boolean inPanel = true;
	private BaloonGameScene scene;
	private LetterListener listener;
	private ParticleSystem particle;
	
	public LetterSprite(BaloonGameScene scene, LetterListener listener, float x, float y, String ch) {
		super(x, y, 
			  scene.ltxn("gfx/cell.png"), scene.ltxn("gfx/cell.png"),
			  Fonts.agBold, ch, 60, BLUE);
		
		setTextShadow(1, 1, 1, Color.WHITE);
		setTextXOffset(0);
		setTextYOffset(-10);
		setTextColorPressed(GREEN);
		this.scene = scene;
		this.listener = listener;
	}
	
	public void showParticles() {
		CircleEmitter emitter = new CircleEmitter(getScreenRect().centerX(), getScreenRect().centerY(), getWidth());
		// Twenty stars come from a circle as wide as the tile for 500 ms, fade from 500 to 700 ms,
		// and are removed when the system reports FINISHED.
		ParticleSystem particle = this.particle = new ParticleSystem(20, emitter, new Sprite(0, 0, scene.ltxn("gfx/star_small.png")));
		particle.setEventListener(new IParticleEventListener() {
			@Override
			public void onParticleSystemEvent(ParticleSystem.ParticleSystemEvent event) {
				if (event == ParticleSystem.ParticleSystemEvent.FINISHED) {
					scene.removeChild(LetterSprite.this.particle);
				}
			}
		});
		setVisible(false);
		scene.addChild(particle);
		scene.addAnime(new AnimeAlpha(particle, 1, 0, 200).setDelay(500));
		particle.setDuration(500);
		particle.start();
	}
	
	@Override
	public void onTouchDown(float x, float y) {
		
		x += getRect().left;
		y += getRect().top;
		
		// Example: a tile at x 100 touched at x 90 gives dx 10, so during the drag the tile stays
		// 10 px right of the finger.
		dx = getX() - x;
		dy = getY() - y;
		
		ox = getX();
		oy = getY();
		
		if (listener != null) {
			listener.onLetterDown(this);
		}
	}
	
	@Override
	public void onTouchMove(float x, float y) {
		x += getRect().left + dx;
		y += getRect().top + dy;
		float deltaX = x - getX();
		float deltaY = y - getY();
		setXY(getX() + deltaX, getY() + deltaY);
		
		if (listener != null && inPanel) {
			// Example: with a tile height of 80, moving 40 px vertically from the start reports
			// leaving; inPanel makes this happen once per drag.
			if (Math.abs(oy - getY()) >= getHeight() / 2 || Math.abs(ox - getX()) >= getWidth() / 2) {
				listener.onLetterLeavePanel(this);
				inPanel = false;
			}
		}
	}
	
	@Override
	public void onTouchUp(float x, float y) {		
		if (listener != null) {
			listener.onLetterUp(this);
		}
		inPanel = true;
	}
	
	@Override
	public void onTouchLeave(float x, float y) {		
		if (listener != null) {
			listener.onLetterReset(this);
		}
		// The tile slides back to its touch-down position over 200 ms.
		scene.addAnime(new AnimeTransition(this, ox - getX(), oy - getY(), 200));
		inPanel = true;
	}

}
