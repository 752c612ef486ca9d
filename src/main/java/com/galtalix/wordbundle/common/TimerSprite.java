/*
 * Framed clock display showing a time string, with an icon that switches between pause and play
 * textures. pulse flashes the text by fading its alpha between 1 and 0.1 in 250 ms steps, red
 * while the fade runs and black once it finishes.
 */
package com.galtalix.wordbundle.common;

import android.graphics.Color;

import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.anime.AnimeAlpha;
import com.galtalix.afgl.anime.AnimeListener;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.wordbundle.Fonts;

public class TimerSprite extends Sprite {

	private TextSprite text;
	private Sprite icon;

	private SceneView scene;
	private AnimeAlpha aa;

	public TimerSprite(SceneView scene, float x, float y) {
		super(x, y, scene.ltxn("gfx/frame.png"));

		this.scene = scene;

		text = new TextSprite(Fonts.ag, "00:00", 24, Color.BLACK,
				getWidth() - 40, getHeight() / 2f - 3f);
		text.setAlign(Align.RIGHT);

		icon = new Sprite(50, getHeight() / 2f, scene.ltxn("gfx/pause.png"));

		addChild(text);
		addChild(icon);
	}

	public void setTime(String info) {
		text.setText(info);
	}

	public void showPause() {
		icon.updateTexture(scene.ltxn("gfx/pause.png"));
	}

	public void showPlay() {
		icon.updateTexture(scene.ltxn("gfx/play.png"));
	};

	public void pulse() {
		// A pulse that is still running is stopped first, so the new one does not overlap it.
		if (aa != null)
			aa.stop();
		aa = new AnimeAlpha(text, 1f, 0.1f, 250);
		aa.setRepeatCount(2);
		// Reverse mode makes each repeat fade back up instead of jumping to full opacity.
		aa.setRepeatMode(Anime.REVERSE);
		aa.setAnimeListener(new AnimeListener() {

			@Override
			public void onAnimeStart() {
				text.setTextColor(Color.RED);
			}

			@Override
			public void onAnimeFinish() {
				text.setTextColor(Color.BLACK);
			}
		});
		scene.addAnime(aa);
	}
}
