/*
 * Builds the main menu from a background, a logo, four icon buttons and six game buttons, and
 * onClick tells the buttons apart by the id each one carries. A game button either loads and
 * starts its scene at once or first shows a DialogMode whose dismiss status picks the mode. The
 * game buttons are shrunk on creation, pause and stop, and grown back with staggered animations on
 * each resume, which also starts the menu music. Back closes the game database if it is open and
 * exits the activity.
 */
package com.galtalix.wordbundle.menu;

import android.content.DialogInterface;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.BaseMenuActivity;
import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.anime.AnimeScale;
import com.galtalix.afgl.audio.SoundEngine;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.entity.widgets.DownSprite;
import com.galtalix.afgl.interfaces.EntityClickListener;
import com.galtalix.afgl.modifiers.easy.EasyBackOut;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.feedback.AFFeedbackDialog;
import com.galtalix.libserver.leadersboard.AFLeadersboardDialog;
import com.galtalix.wordbundle.Fonts;
import com.galtalix.wordbundle.R;
import com.galtalix.wordbundle.Settings;
import com.galtalix.wordbundle.SoundPlayer;
import com.galtalix.wordbundle.balloons.BaloonGameScene;
import com.galtalix.wordbundle.common.BaseDialog;
import com.galtalix.wordbundle.common.DialogGameStats;
import com.galtalix.wordbundle.common.DialogHelp;
import com.galtalix.wordbundle.common.DialogMode;
import com.galtalix.wordbundle.common.DialogSettings;
import com.galtalix.wordbundle.common.TouchGridHelper;
import com.galtalix.wordbundle.crypto.CryptoGameScene;
import com.galtalix.wordbundle.hangman.HangmanGameScene;
import com.galtalix.wordbundle.hangman.db.GameDB;
import com.galtalix.wordbundle.lettermix.LetterMixGameScene;
import com.galtalix.wordbundle.wordjumble.WordJumbleGameScene;
import com.galtalix.wordbundle.wordsearch.WordSearchGameScene;

public class MenuScene extends SceneView implements EntityClickListener {
	/**
	 * Ids 11 to 15 mark the icon buttons and stay apart from the game ids 1 to 6, so one switch in
	 * onClick can tell them apart.
	 */
	private static final int BTN_OPTIONS = 11;
	private static final int BTN_LEADER = 12;
	private static final int BTN_HELP = 13;
	private static final int BTN_MORE_GAMES = 14;
	private static final int BTN_FEEDBACK = 15;

	/**
	 * A game id also names its button's icon texture, symbol-<id>.
	 */
	private static final int GAME_BALLOONS = 1;
	private static final int GAME_WORD_JUMBLE = 2;
	private static final int GAME_WORD_SEARCH = 3;
	private static final int GAME_CRYPTOGRAM = 4;
	private static final int GAME_HANGMAN = 5;
	private static final int GAME_LETTER_MIX = 6;

	/**
	 * This array holds only the six game buttons, the ones that are scaled in and out; the icon
	 * buttons keep their size.
	 */
	private Entity buttons[] = new Entity[6];

	private DialogHelp dlgHelp;

	public MenuScene(BaseGameActivity context) {
		super(context);

		addChild(new Sprite(300, 512, tx("bg")));
		addChild(new Sprite(300, 260, tx("logo")));

		dlgHelp = new DialogHelp(context);

		createIconButton(100, 60, "ic_moregames", BTN_MORE_GAMES);
		createIconButton(230, 60, "ic_help", BTN_HELP);
		createIconButton(360, 60, "ic_leaderboard", BTN_LEADER);
		createIconButton(490, 60, "ic_settings", BTN_OPTIONS);

		buttons[0] = createButton(180, 485, "Word Search", GAME_WORD_SEARCH);
		buttons[1] = createButton(425, 485, "Hangman", GAME_HANGMAN);
		buttons[2] = createButton(180, 665, "Balloon Words", GAME_BALLOONS);
		buttons[3] = createButton(425, 665, "Cryptogram", GAME_CRYPTOGRAM);
		buttons[4] = createButton(180, 840, "Word Jumble", GAME_WORD_JUMBLE);
		buttons[5] = createButton(425, 840, "Letter mix", GAME_LETTER_MIX);

		// The game buttons start shrunk so that the first onResume grows them in.
		animeHide();
	}

	@Override
	public void onResume() {
		super.onResume();

		SoundEngine.getInstance().play(R.raw.bg_autumn_day);

		animeShow();
		// Settings are written out only when they report themselves dirty.
		if (Settings.getInstance().isDirty()) {
			Settings.getInstance().save(context);
		}
	}

	@Override
	public void onPause() {
		// Shrinking the buttons on pause means the next onResume plays the grow-in again.
		animeHide();
		SoundEngine.getInstance().pause();
	}

	@Override
	public void onStop() {
		animeHide();
	}

	/**
	 * Each game button grows from 0.001 to full size over 200 with back-out easing, and each one
	 * starts 100 after the previous one, so the delays run 0, 100, and so on up to 500.
	 */
	private void animeShow() {
		int delay = 0;

		for (Entity e : buttons) {
			Anime a = new AnimeScale(e, 0.001f, 1, 200).setDelay(delay);
			a.setEasy(EasyBackOut.getInstance());
			addAnime(a);
			delay += 100;
		}
	}

	private void animeHide() {
		for (int i = 0; i < 6; i++) {
			// This uses the same 0.001 scale that animeShow starts from.
			buttons[i].setScale(0.001f);
		}
	}

	/**
	 * The icon is a child sprite centred on the shared btn_ic background, and the id set here is
	 * what onClick switches on.
	 */
	private Sprite createIconButton(float x, float y, String icon, int id) {
		// An icon button sinks 2 units while pressed, a game button 3.
		DownSprite b = new DownSprite(x, y, 2, tx("btn_ic"));
		b.addChild(new Sprite(b.getWidth() / 2, b.getHeight() / 2, tx(icon)));
		b.setId(id);

		createButton(this, b);
		return b;
	}

	private Sprite createButton(float x, float y, String text, int id) {
		DownSprite b = new DownSprite(x, y, 3, tx("button"));
		// The icon is chosen by game id, so Word Search loads symbol-3.
		Sprite ic = new Sprite(b.getWidth() / 2, b.getHeight() / 2, tx("symbol-" + id));
		// The white label sits under the button, 5 below its bottom edge and 4 left of its centre.
		TextSprite t = new TextSprite(Fonts.arialBold, text, 20, 0xffffffff, b.getWidth() / 2 - 4, 5 + b.getHeight());

		b.addChild(t);
		b.addChild(ic);
		b.setId(id);
		createButton(this, b);

		return b;
	}

	/**
	 * Builds the asset path from a short name: bg loads gfx/menu/bg.png.
	 */
	private Texture tx(String name) {
		return ltxn("gfx/menu/" + name + ".png");
	}

	@Override
	public boolean onBack() {
		// The game database is closed only if it was opened, and then the activity exits;
		// returning true marks back as handled.
		if (GameDB.inited()) {
			GameDB.getInstance().close();
		}

		context.exit();
		return true;
	}

	@Override
	public void onClick(Entity entity) {
		// Every press plays the click sound before its id is dispatched.
		SoundPlayer.playClick();

		switch (entity.getId()) {
		case BTN_MORE_GAMES:
			((BaseMenuActivity) context).openMoreGames();
			break;

		case BTN_FEEDBACK:
			// The feedback dialog is an Android dialog, so it is built and shown on the UI thread.
			// Its dismiss listener calls onResume to restart the music and grow the buttons back
			// in.
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AFFeedbackDialog feedbackDialog = new AFFeedbackDialog(context);
					feedbackDialog.show();
					feedbackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							onResume();
						}
					});
				}
			});

			break;

		case BTN_HELP:
			showDialogScene(dlgHelp);
			break;

		case BTN_LEADER:
			showDialogScene(new DialogGameStats(context));
			break;

		case BTN_OPTIONS:
			showDialogScene(new DialogSettings(context));
			break;

		case GAME_BALLOONS:
			DialogMode dlg1 = new DialogMode(context, "Classic", DialogMode.MODE_CLASSIC, "Challenge", DialogMode.MODE_CHALLENGE);

			// The chosen mode arrives as the dismiss status; any other status leaves the menu as
			// it is.
			dlg1.setOnDismissListener(new BaseDialog.OnDismissListener() {

				@Override
				public void onDismiss(BaseDialog dialog, int status) {

					switch (status) {
					case DialogMode.MODE_CLASSIC:
						// The new scene is loaded into the activity and then started by its class.
						context.loadScene(new BaloonGameScene(context, BaloonGameScene.Mode.NORMAL));
						startScene(BaloonGameScene.class);
						break;

					case DialogMode.MODE_CHALLENGE:
						context.loadScene(new BaloonGameScene(context, BaloonGameScene.Mode.CHALLENGE));
						startScene(BaloonGameScene.class);
						break;
					}
				}
			});

			showDialogScene(dlg1);
			break;

		case GAME_WORD_JUMBLE:
			// Word Jumble, Hangman and Letter mix have no mode choice and start at once.
			context.loadScene(new WordJumbleGameScene(context));
			startScene(WordJumbleGameScene.class);
			break;

		case GAME_WORD_SEARCH:
			DialogMode dlg2 = new DialogMode(context, "Linear", DialogMode.MODE_LINEAR, "Zigzag", DialogMode.MODE_ZIGZAG);

			dlg2.setOnDismissListener(new BaseDialog.OnDismissListener() {

				@Override
				public void onDismiss(BaseDialog dialog, int status) {

					switch (status) {
					case DialogMode.MODE_LINEAR:
						context.loadScene(new WordSearchGameScene(context, TouchGridHelper.Mode.LINEAR));
						startScene(WordSearchGameScene.class);
						break;

					case DialogMode.MODE_ZIGZAG:
						context.loadScene(new WordSearchGameScene(context, TouchGridHelper.Mode.ZIGZAG));
						startScene(WordSearchGameScene.class);
						break;
					}
				}
			});

			showDialogScene(dlg2);
			break;

		case GAME_CRYPTOGRAM:
			DialogMode dlg3 = new DialogMode(context, "Classic", DialogMode.MODE_CLASSIC, "Challenge", DialogMode.MODE_CHALLENGE);

			dlg3.setOnDismissListener(new BaseDialog.OnDismissListener() {

				@Override
				public void onDismiss(BaseDialog dialog, int status) {

					switch (status) {
					case DialogMode.MODE_CLASSIC:
						context.loadScene(new CryptoGameScene(context, CryptoGameScene.Mode.NORMAL));
						startScene(CryptoGameScene.class);
						break;

					case DialogMode.MODE_CHALLENGE:
						context.loadScene(new CryptoGameScene(context, CryptoGameScene.Mode.CHALLENGE));
						startScene(CryptoGameScene.class);
						break;
					}
				}
			});

			showDialogScene(dlg3);
			break;

		case GAME_HANGMAN:
			context.loadScene(new HangmanGameScene(context));
			startScene(HangmanGameScene.class);
			break;

		case GAME_LETTER_MIX:
			context.loadScene(new LetterMixGameScene(context));
			startScene(LetterMixGameScene.class);
			break;

		}
	}

	private void showLeaderboard() {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Builds and shows the leaderboard dialog on the UI thread, in the green style
				// with the SUM score mode.
				AFLeadersboardDialog dlg = new AFLeadersboardDialog(context, AFLeadersboardDialog.LeadersBoardStyle.Green, AFServerLib.ScoreMode.SUM);
				dlg.show();
			}
		});
	}
}
