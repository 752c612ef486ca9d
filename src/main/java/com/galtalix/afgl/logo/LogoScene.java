/*
 * Builds a white splash scene in which a logo sprite fades in, a child sprite attached to it then
 * slides left, and a bottom sprite sits on the lower edge. Every key and back press is consumed,
 * and onStop releases the textures and detaches the sprites.
 */
package com.galtalix.afgl.logo;

import android.graphics.Color;
import android.view.KeyEvent;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.R;
import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.anime.AnimeAlpha;
import com.galtalix.afgl.anime.AnimeListener;
import com.galtalix.afgl.anime.AnimeTransitionX;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.views.SceneView;

public class LogoScene extends SceneView {

	/** Duration of animation. */
	public static final long DURATION = 4000; // 4 sec
	/** Duration of alpha animation. */
	private static final int TIME_ALPHA = 1200; // 1.2 sec
	/** Duration of translate animation. */
	private static final int TIME_TRANSLATE = 250; // 0.25 sec

	/** Bottom texture. */
	private Sprite bottom;
	/** AF Logo texture. */
	private Sprite logo;
	/** AF Studios texture. */
	private Sprite studios;

	public LogoScene(final BaseGameActivity context) {
		super(context);
		Anime alpha;
		Anime trans;
		boolean landscape;

		this.setBackgroundColor(Color.WHITE);

		// Orientation comes from the scene size. In landscape the logo sits higher (36% of the
		// height instead of about 46%) and the bottom sprite is pushed a fifth of its own height
		// below the edge.
		landscape = this.getWidth() > this.getHeight();

		// create logo at center
		this.logo = new Sprite(this.getWidth() / 2.0f,
				this.getHeight() * (landscape ? 0.36f : 0.45999998f),
				this.ltxn(R.drawable.label));

		// Studios is added as a child of the logo, so it is placed relative to the logo rather
		// than to the scene.
		this.studios = new Sprite(600.0f, this.logo.getHeight() - 1.0f,
				this.ltxn(R.drawable.studios));
		this.studios.setAlign(Align.LEFT_BOTTOM);

		this.addChild(this.logo);
		this.logo.addChild(this.studios);

		this.logo.setAlpha(0.0f);

		this.bottom = new Sprite(this.getWidth() / 2.0f, this.getHeight(),
				this.ltxn(R.drawable.bottom));
		this.bottom.setAlign(Align.BOTTOM);

		this.bottom.setY((landscape) ? this.getHeight()
				+ (this.bottom.getHeight() * 0.2f) : this.getHeight());
		this.addChild(this.bottom);

		// add in anime loop
		alpha = new AnimeAlpha(this.logo, 0.0f, 1.0f, TIME_ALPHA);
		// The distance passed is 87 minus the current x, which is -513 for the starting x of 600,
		// covered in 250 ms.
		trans = new AnimeTransitionX(this.studios, (87.0f - this.studios.getX()),
				TIME_TRANSLATE);

		// The slide is only queued once the fade finishes, so the two animations run one after the
		// other.
		alpha.setAnimeListener(new AnimeListener() {
			@Override
			public void onAnimeStart() {
			}

			@Override
			public void onAnimeFinish() {
				LogoScene.this.addAnime(trans);
			}
		});
		this.addAnime(alpha);
	}

	/**
	 * Returning true swallows every key, so none can interrupt the splash.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// we not process any keys
		return (true);
	}

	@Override
	public boolean onBack() {
		// we not process any keys
		return (true);
	}

	@Override
	public void onStop() {
		super.onStop();

		// clean
		this.logo.releaseTexture();
		this.studios.releaseTexture();
		this.bottom.releaseTexture();

		// Studios is a child of the logo, not of the scene, so the logo's children are cleared
		// separately.
		this.logo.removeChilds();
		this.removeChilds();
	}
}
