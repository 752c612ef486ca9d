/*
 * Checks SoundEngine against Robolectric's shadow sound pool and media players. Effects obey
 * soundEnabled, background tracks obey musicEnabled, and changing track replaces the player. Each
 * MediaPlayer the engine creates is collected by the create listener, so the last one in the list
 * belongs to the current track.
 */
package com.galtalix.afgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import com.galtalix.afgl.audio.SoundEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SoundTest extends EngineTest {

	private void track(int id) {
		Uri uri = Uri.parse("android.resource://" + game.getPackageName() + "/" + id);
		// The shadow player can only open sources registered this way; each track is declared 60 s
		// long.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void effectsAndMusicFollowTheirSwitches() throws Exception {
		track(R.raw.bg_summer_day);
		track(R.raw.bg_windswept);
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// a new process's engine: the app's tests in this sandbox leave theirs with its effects played
		Field instance = SoundEngine.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		SoundEngine sound = SoundEngine.getInstance();
		sound.initializeMusics(game, new int[]{R.raw.bg_summer_day, R.raw.bg_windswept}, 1);
		sound.initialize(game, new int[]{R.raw.click, R.raw.ok}, 1);
		// The private pool is read so that its shadow can report which resources were played.
		Field pool = SoundEngine.class.getDeclaredField("pool");
		pool.setAccessible(true);
		SoundPool effects = (SoundPool) pool.get(sound);

		SoundEngine.soundEnabled = false;
		sound.playSFX(R.raw.click);
		assertFalse(shadowOf(effects).wasResourcePlayed(R.raw.click));
		SoundEngine.soundEnabled = true;
		sound.playSFX(R.raw.click);
		assertTrue(shadowOf(effects).wasResourcePlayed(R.raw.click));
		assertFalse(shadowOf(effects).wasResourcePlayed(R.raw.ok));

		sound.play(R.raw.bg_summer_day);
		MediaPlayer first = players.get(players.size() - 1);
		assertTrue(first.isPlaying());
		assertTrue(first.isLooping());
		sound.play(R.raw.bg_windswept);
		MediaPlayer second = players.get(players.size() - 1);
		assertTrue(second.isPlaying());
		// Changing track leaves the first player in END, the state a released player reaches.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		sound.pause();
		assertFalse(second.isPlaying());
		// play() without an id resumes the paused track.
		sound.play();
		assertTrue(second.isPlaying());

		SoundEngine.musicEnabled = false;
		// The switch is a static field that lasts for the whole process, so finally restores it
		// even when an assertion fails.
		try {
			sound.pause();
			sound.play();
			sound.play(R.raw.bg_summer_day);
			// With music off, even a newly chosen track does not start.
			assertFalse(players.get(players.size() - 1).isPlaying());
		} finally {
			SoundEngine.musicEnabled = true;
		}
	}
}
