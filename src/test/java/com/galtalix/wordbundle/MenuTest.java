/*
 * Drives the menu through AppTestBase's touch path after its logo wait: each test taps fixed
 * game-unit points on the top bar and the d4 panel, then checks the shown dialog with dialog() and
 * findText. Values are seeded through Settings.getInstance before a dialog opens, so the dialog
 * has known numbers to show. Music and sound state is read from Settings, the SoundEngine flags
 * and SoundEngine's private player and track fields. The last test calls start() a second time,
 * after the base class has reset the singletons, so what it checks must come back from storage.
 */
package com.galtalix.wordbundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.galtalix.afgl.audio.SoundEngine;
import com.galtalix.afgl.entity.CheckBoxSprite;
import com.galtalix.afgl.logo.LogoScene;
import com.galtalix.libserver.AFServerLib;
import com.galtalix.market.AdsScreen;
import com.galtalix.wordbundle.Settings.Game;
import com.galtalix.wordbundle.common.DialogGameStats;
import com.galtalix.wordbundle.common.DialogHelp;
import com.galtalix.wordbundle.common.DialogResetStats;
import com.galtalix.wordbundle.common.DialogSettings;
import com.galtalix.wordbundle.menu.MenuScene;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start and the menu's jobs, through the touch path (the d4 panel, 500x760 at (300,512), starts at (50,132)). */
public class MenuTest extends AppTestBase {

	@Test
	public void startShowsTheLogoThenTheMenuWithItsMusic() {
		assertTrue(firstScene instanceof LogoScene);
		// logoMillis is wall time from the start of start() until MenuScene was current, so this
		// bounds the logo's stay from below.
		assertTrue("logo for " + logoMillis + " ms", logoMillis >= 4000);
		assertTrue(scene() instanceof MenuScene);
		assertNull(dialog());
		for (String game : new String[] { "Word Search", "Hangman", "Balloon Words", "Cryptogram", "Word Jumble",
				"Letter mix" }) {
			assertNotNull(game, findText(game));
		}
		for (int icon = 11; icon <= 14; icon++) {
			assertTrue(scene().getChildById(icon).isVisible());
		}
		// The child with id 3 must sit at full horizontal scale, within 0.01.
		assertEquals(1, scene().getChildById(3).getScaleX(), 0.01f);
		// start() registered 60 s of media info for every MUSIC track, so the shadow player can
		// report this track as playing.
		assertEquals(R.raw.bg_autumn_day, (int) get(SoundEngine.class, SoundEngine.getInstance(), "track"));
		assertTrue(((MediaPlayer) get(SoundEngine.class, SoundEngine.getInstance(), "player")).isPlaying());
		assertTrue(SoundEngine.musicEnabled && SoundEngine.soundEnabled);
	}

	@Test
	public void helpPagesAndCloses() {
		tap(230, 60);
		assertTrue(dialog() instanceof DialogHelp);
		assertNotNull(findText("WORD SEARCH"));
		// The page dots sit at y 832, spaced 50 apart from x 175; 175 + 50·5 = 425 is the sixth
		// dot, the last page, which alone carries the closing line.
		tap(175 + 50 * 5, 832);
		assertNotNull(findText("LETTER MIX"));
		assertNotNull(findText("Enjoy the games!"));
		// The control at (120, 832) goes back one page, from Letter mix to Word Jumble.
		tap(120, 832);
		assertNotNull(findText("WORD JUMBLE"));
		assertNull(findText("Enjoy the games!"));
		// A drag to the right pages back once more, to Cryptogram; the left drag then goes forward
		// to Word Jumble, so one tap at (480, 832) reaches Letter mix.
		drag(200, 400, 400, 400);
		assertNotNull(findText("CRYPTOGRAM"));
		drag(400, 400, 150, 400);
		tap(480, 832);
		assertNotNull(findText("LETTER MIX"));
		// (510, 172) lies 40 units in from the top-right corner of the panel, which starts at (50,
		// 132) and is 500 wide.
		tap(510, 172);
		assertNull(dialog());

		tap(230, 60);
		assertNotNull(findText("WORD SEARCH"));
		// y 1000 is below the panel's bottom edge (132 + 760 = 892); a tap there closes help.
		tap(300, 1000);
		assertNull(dialog());
		tap(230, 60);
		back();
		assertNull(dialog());
		assertTrue(scene() instanceof MenuScene);
	}

	@Test
	public void statisticsShowEachGamesPanel() {
		Settings st = Settings.getInstance();
		// Two top-ten entries are stored; the list shows 700 above 500. Hangman's entry uses
		// ascending order, and 65000 ms is shown as 01:05.
		st.updateTopTen(Game.WORD_SEARCH, 500);
		st.updateTopTen(Game.WORD_SEARCH, 700);
		st.putScore(Game.WORD_SEARCH, 1200);
		st.putGameWin(Game.WORD_SEARCH);
		st.putGameWin(Game.HANGMAN);
		st.putGameLoose(Game.HANGMAN);
		st.updateTopTen(Game.HANGMAN, Settings.SortOrder.ASC, 65000);
		tap(360, 60);
		assertTrue(dialog() instanceof DialogGameStats);
		assertNotNull(findText("Word Search"));
		assertNotNull(findText("1200"));
		// Row centres are 32 units apart (260 and 292), each moved down by the panel top 132 and a
		// further 100.
		assertEquals(260 + 132 + 100, findText("700").getScreenRect().centerY(), 1);
		assertEquals(292 + 132 + 100, findText("500").getScreenRect().centerY(), 1);
		assertNotNull(findText("..."));
		assertNull(findText("Hangman"));
		tap(480, 832);
		assertNotNull(findText("Hangman"));
		// Two Hangman games (one win, one loss) give "2" played and "1 (50%)" won.
		assertNotNull(findText("2"));
		assertNotNull(findText("1 (50%)"));
		assertNotNull(findText("01:05"));
		String[] titles = { "Word Search", "Hangman", "Balloon Words", "Cryptogram", "Word Jumble", "Letter mix" };
		// Tapping dot i shows only the i-th title; for example i = 3 taps x 325 and only
		// Cryptogram is found.
		for (int i = 0; i < 6; i++) {
			tap(175 + 50 * i, 832);
			for (int j = 0; j < 6; j++) {
				assertEquals(titles[j], i == j, findText(titles[j]) != null);
			}
		}
		// The loop ends on the Letter mix page; a right drag pages back to Word Jumble.
		drag(200, 400, 400, 400);
		assertNotNull(findText("Word Jumble"));
		back();
		assertNull(dialog());
	}

	@Test
	public void settingsToggleSoundAndMusicAndResetStats() {
		Settings st = Settings.getInstance();
		// Sound is switched off before the dialog opens, so its sound checkbox must start
		// unchecked.
		st.setSound(false);
		st.setNickName("ann");
		st.updateTopTen(Game.LETTER_MIX, 300);
		st.putGameWin(Game.CRYPTOGRAM);
		tap(490, 60);
		DialogSettings settings = (DialogSettings) dialog();
		assertFalse(((CheckBoxSprite) get(DialogSettings.class, settings, "cbSound")).isChecked());
		assertTrue(((CheckBoxSprite) get(DialogSettings.class, settings, "cbMusic")).isChecked());
		// (415, 422) is the sound checkbox; the tap must switch sound on in both Settings and
		// SoundEngine.
		tap(415, 422);
		assertTrue(st.isSoundEnabled() && SoundEngine.soundEnabled);
		MediaPlayer music = get(SoundEngine.class, SoundEngine.getInstance(), "player");
		tapText("MUSIC");
		// The player was taken before the tap, so this checks that that same player stopped.
		assertFalse(st.isMusicEnabled() || SoundEngine.musicEnabled || music.isPlaying());
		assertTrue(st.isSoundEnabled());
		// Unlike help, the settings dialog stays open after a tap below its panel.
		tap(300, 1000);
		assertSame(settings, dialog());

		tapText("Reset stats");
		assertTrue(dialog() instanceof DialogResetStats);
		assertNotNull(findText("Reset statistics?"));
		// Cancel closes the reset question and the settings dialog together and leaves the top ten
		// untouched.
		tapText("Cancel");
		assertNull(dialog());
		assertEquals(300, st.getTopTen(Game.LETTER_MIX)[0]);

		tap(490, 60);
		tapText("Reset stats");
		// OK clears scores and win counts but keeps sound, music and the nick name, as the next
		// asserts require.
		tapText("OK");
		assertNull(dialog());
		assertEquals(0, st.getTopTen(Game.LETTER_MIX)[0]);
		assertEquals(0, st.getStats(Game.CRYPTOGRAM).winsCount);
		assertTrue(st.isSoundEnabled());
		assertFalse(st.isMusicEnabled());
		assertEquals("ann", st.getNickName());
	}

	@Test
	public void aHideDropsAPendingShowOfTheFeedbackButton() {
		activity.feedbackButtonVisible = true;
		// A show delayed by 300 ms is requested, then a hide at once; 400 ms later the button must
		// still be GONE.
		activity.setCustomerServiceVisible(true, 300);
		activity.setCustomerServiceVisible(false, 0);
		step(400);
		assertEquals(View.GONE, activity.feedBackView.getVisibility());
	}

	@Test
	public void moreGamesFollowsTheDeviceType() {
		// DEVICE_TYPE is a static field set directly: "google" gives a market search intent,
		// "amazon" starts AdsScreen instead.
		AFServerLib.DEVICE_TYPE = "google";
		tap(100, 60);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:Sample%20Publisher", store.getDataString());

		AFServerLib.DEVICE_TYPE = "amazon";
		tap(100, 60);
		assertEquals(AdsScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backExitsAndANewStartReadsTheSettingsBack() throws Exception {
		Settings.getInstance().setMusic(false);
		Settings.getInstance().updateTopTen(Game.WORD_JUMBLE, 420);
		// Back on the menu finishes the activity; the test then destroys it as the platform would.
		back();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();

		// start() clears the Settings, SoundEngine and SceneManager singletons, so these values
		// must be read back from storage.
		start();
		assertFalse(Settings.getInstance().isMusicEnabled());
		assertFalse(SoundEngine.musicEnabled);
		assertEquals(420, Settings.getInstance().getTopTen(Game.WORD_JUMBLE)[0]);
		assertFalse(((MediaPlayer) get(SoundEngine.class, SoundEngine.getInstance(), "player")).isPlaying());

		// a start closed before its loading reached Settings.init keeps what was stored
		controller.pause().stop().destroy();
		set(Settings.class, null, "instance", null);
		// save() runs on an instance that never went through init; the restart below still has to
		// find 420.
		Settings.getInstance().save(RuntimeEnvironment.getApplication());
		start();
		assertEquals(420, Settings.getInstance().getTopTen(Game.WORD_JUMBLE)[0]);
	}
}
