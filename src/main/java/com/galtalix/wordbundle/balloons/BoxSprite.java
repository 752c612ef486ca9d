/*
 * Draws a box hanging from a balloon and rope, with its word as a label. One of three texture sets
 * is picked at random. moveUp carries the box to y 0 and then reports onBoxAtTop; moveDown drops
 * it to y 2000 while the balloon rises, then reports onBoxAtBottom. Each new movement first calls
 * stop, which removes the old animation's listeners, so a replaced movement never reports. pause
 * and resume keep the enabled state around a pause.
 */
package com.galtalix.wordbundle.balloons;

import android.graphics.Color;
import android.os.SystemClock;

import com.galtalix.afgl.anime.AnimeListener;
import com.galtalix.afgl.anime.AnimeTransitionY;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.wordbundle.Fonts;
import com.galtalix.wordbundle.SoundPlayer;

import java.util.Random;

public class BoxSprite extends Sprite {
	/**
	 * Seeded from elapsedRealtime; the scene also uses it for box x positions.
	 */
	public static Random rnd = new Random(SystemClock.elapsedRealtime());
	
	public interface BoxListener {
		public void onBoxAtTop(BoxSprite sprite);
		public void onBoxAtBottom(BoxSprite sprite);
		public void onBoxClick(BoxSprite sprite);
	}
	
	private BoxListener listener;
	private TextSprite textSprite;
	private BaloonGameScene scene;
	private AnimeTransitionY anime;
	private Sprite baloon;
	private boolean enabledBeforePause;
	
	private BoxSprite(BaloonGameScene scene, float x, float y, String word, int box) {
		super(x, y, scene.tx("box" + box));
		this.scene = scene;
		this.baloon = new Sprite(0, 0, scene.tx("box" + box + "_balloon"));
		baloon.setAlign(Align.LEFT_TOP);
		addChild(baloon);
		Sprite rope = new Sprite(0, 0, scene.tx("box" + box + "_rope"));
		rope.setAlign(Align.LEFT_TOP);
		addChild(rope);
		this.textSprite = new TextSprite(Fonts.agBold, word, 28, Color.WHITE, 
										 getWidth() / 2.f, getHeight() - 25);
		this.textSprite.setStroke(1, 2, Color.BLACK);
		addChild(textSprite);
		setEnabled(false);
	}
	
	public static BoxSprite make(BaloonGameScene scene, BoxListener listener, float x, float y, String text) {
		BoxSprite b= new BoxSprite(scene, x, y, text, rnd.nextInt(3) + 1);
		b.listener = listener;
		return b;
	}
	
	public float getBaloonHeight() {
		return baloon.getHeight();
	}
	
	public String getText() {
		return textSprite.getText();
	}
	
	public void moveUp(int duration) {		
		stop();
		// Moves by -getY(), so the box ends at y 0; for example, from 1200 it rises 1200 px over
		// the duration.
		anime = new AnimeTransitionY(this, -getY(), duration) {
			@Override
			public void onModify(float progress) {
				super.onModify(progress);
				// The inflate sound plays on frames where the rounded top edge equals 1024.
				if (Math.round(BoxSprite.this.getTop()) == 1024 ) {
					SoundPlayer.playBalloonInflate();
				}
				// The box becomes clickable once it rises to y 900, even if addBox left it
				// disabled.
				if (!BoxSprite.this.isEnabled() && BoxSprite.this.getY() <= 900) {
					BoxSprite.this.setEnabled(true);
				}
			}
		};
		anime.setAnimeListener(new AnimeListener() {			
			@Override
			public void onAnimeStart() {				
			}
			@Override
			public void onAnimeFinish() {
				if (listener != null) {
					listener.onBoxAtTop(BoxSprite.this);
				}
			}
		});
		scene.addAnime(anime);
	}
	
	public void pause() {
		if (anime != null) {
			if (!anime.isFinished()) {
				anime.pause();
			}
		}
		// The state is stored before disabling so that resume can restore it.
		enabledBeforePause = isEnabled();
		setEnabled(false);
	}
	
	public void resume() {
		if (anime != null) {
			if (!anime.isFinished()) {
				anime.resume();
			}
		}
		// a falling box, or one still below y 900 while a word is built, stays disabled
		setEnabled(enabledBeforePause);
	}
	
	public void stop() {
		if (this.anime != null) {
			if (!this.anime.isFinished()) {
				this.anime.clearAllListteners();
				this.anime.stop();
			}
		}
	}
	
	public void moveDown() {
		stop();

		// A solved, falling box can no longer be clicked, and only its label and balloon stay
		// visible.
		setEnabled(false);
		int cnt = getChildCount();
		for (int i = 0; i < cnt;i++) {
			Entity c = getChild(i);
			if (c == textSprite) continue;
			if (c == baloon) continue;
			c.setVisible(false);
		}
		
		// The box falls to y 2000 over 3000 ms.
		anime = new AnimeTransitionY(this, 2000 - getY(), 3000) {
			@Override
			public void onModify(float progress) {
				float y = BoxSprite.this.getY();
				float bY = baloon.getY();
				BoxSprite.this.removeChild(baloon);
				super.onModify(progress);
				// the balloon flies up while the box falls
				float dy = BoxSprite.this.getY() - y;
				// If the box falls 10 px in a frame, the balloon's y goes down 20.
				baloon.setY(bY - dy * 2);
				BoxSprite.this.addChild(baloon);
			}
		};
		anime.setAnimeListener(new AnimeListener() {			
			@Override
			public void onAnimeStart() {				
			}
			@Override
			public void onAnimeFinish() {
				if (listener != null) {
					listener.onBoxAtBottom(BoxSprite.this);
				}
			}
		});
		scene.addAnime(anime);
	}
	
	@Override
	public void onClick() {
		if (listener != null) {
			listener.onBoxClick(this);
		}
	}
}
