/*
 * Main activity that builds a 600 by 1024 engine and first shows a logo scene. On a background
 * task it loads fonts, the words database, settings, music and sound effects, then starts the menu
 * scene. Settings are saved when the activity is destroyed.
 */
package com.galtalix.wordbundle;

import android.os.Bundle;

import com.galtalix.afgl.BaseActivity;
import com.galtalix.afgl.BaseMenuActivity;
import com.galtalix.afgl.Debug;
import com.galtalix.afgl.audio.SoundEngine;
import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.entity.Scene;
import com.galtalix.afgl.logo.LogoScene;
import com.galtalix.afgl.views.SceneManager;
import com.galtalix.lib.AFAds;
import com.galtalix.lib.WordsDb;
import com.galtalix.wordbundle.menu.MenuScene;

import java.util.concurrent.Callable;

public class GameActivity extends BaseMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AFAds.Init(this, "YOUR_AFADS_APP_ID", BuildConfig.DEBUG);
	}

	@Override
	public Engine onLoadEngine() {
		// These engine and activity flags are set before the Engine is built.
		Engine.debug = false;
		Engine.dispatchSystemBar = true;
		keyboardTouchHiding = false;
		feedbackButtonVisible = false;
		finishOnKeyboardBack = true;

		return new Engine(600, 1024);
	}

	@Override
	protected void onDestroy() {
		// Settings are saved before the base class tears down the activity.
		Settings.getInstance().save(getApplicationContext());
		super.onDestroy();
	}

	@Override
	public Scene onLoadScene() {
		loadScene(new LogoScene(this));
		SceneManager.getInstance().startSceneNoHistory(LogoScene.class);

		doAsync(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				long time_start = System.currentTimeMillis();

				// init fonts
				Fonts.init(getApplicationContext());

				// init words database
				WordsDb.init(getApplicationContext());

				// init settings
				Settings.getInstance().init(getApplicationContext());
				// These reads come after Settings init, so they pick up the stored music and sound
				// preferences.
				SoundEngine.musicEnabled = Settings.getInstance().isMusicEnabled();
				SoundEngine.soundEnabled = Settings.getInstance().isSoundEnabled();

				// init music sounds
				int[] musicResource = new int[] { R.raw.bg, R.raw.bg_autumn_day, R.raw.bg_windswept,
						R.raw.bg_cattails, R.raw.bg_clear_air, R.raw.bg_summer_day, R.raw.bg_porch_swing_days };
				// Seven background music tracks are registered.
				SoundEngine.getInstance().initializeMusics(getApplicationContext(), musicResource, 1);

				// init sfx sounds
				SoundEngine.getInstance().initialize(getApplicationContext(), SoundPlayer.SFX, 1);

				// загружаем главное меню
				loadScene(new MenuScene(GameActivity.this));
				SceneManager.getInstance().setMenu(GameActivity.this, MenuScene.class);

				// логотип показывается не меньше 4 секунд
				long delay = 4 * 1000 - (System.currentTimeMillis() - time_start);
				if (delay > 0) {
					Thread.sleep(delay);
				}
				return true;
			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean pCallbackValue) {
				// This runs only after the task returns true, and it replaces the logo with the
				// menu.
				SceneManager.getInstance().startScene(MenuScene.class, null);
			}
		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception pCallbackValue) {
				// Any exception from loading ends up here and is only logged, so the menu scene is
				// not started.
				Debug.e("Exception ext", pCallbackValue.getMessage());
			}
		}, true);
		// Returns null because the scenes are started through SceneManager instead.
		return null;
	}
}
