package com.galtalix.afgl.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.SparseIntArray;

import com.galtalix.afgl.Debug;

/**
 * Sound effects from raw resources in a SoundPool, and one looping music track at a time. Effects
 * sound only while soundEnabled, music only while musicEnabled. Safe to call from any thread.
 */
public class SoundEngine {
	public static boolean musicEnabled = true;
	public static boolean soundEnabled = true;

	private static SoundEngine instance;

	private Context context;
	private SoundPool pool;
	private final SparseIntArray sounds = new SparseIntArray();
	private MediaPlayer player;
	private int track;

	public static synchronized SoundEngine getInstance() {
		if (instance == null) {
			instance = new SoundEngine();
		}
		return instance;
	}

	/**
	 * Keeps the context the music tracks are played from; a track is opened when it is chosen.
	 *
	 * @param tracks Raw ids of the tracks.
	 * @param streams Tracks playing at once; one.
	 */
	public synchronized void initializeMusics(Context context, int[] tracks, int streams) {
		// The application context is kept so no activity is held.
		this.context = context.getApplicationContext();
	}

	/**
	 * Loads the effects.
	 *
	 * @param priority Load priority of each effect.
	 */
	@SuppressWarnings("deprecation")
	public synchronized void initialize(Context context, int[] effects, int priority) {
		this.context = context.getApplicationContext();
		if (pool == null) {
			// One pool of up to 8 streams is made once and shared by later calls.
			pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		}
		for (int effect : effects) {
			sounds.put(effect, pool.load(this.context, effect, priority));
		}
	}

	public synchronized void playSFX(int effect) {
		// An effect that was never loaded reads as 0 and is skipped, so this does nothing before
		// initialize.
		int sound = sounds.get(effect);
		if (soundEnabled && sound != 0) {
			pool.play(sound, 1, 1, 1, 0, 1);
		}
	}

	/**
	 * Makes the track the looping music; it plays only while musicEnabled.
	 */
	public synchronized void play(int track) {
		// The same track again only resumes it, and a new one releases the old player first. A
		// context must already be set by initialize or initializeMusics.
		if (track != this.track || player == null) {
			release();
			this.track = track;
			try {
				player = new MediaPlayer();
				// The track is opened as a raw resource URI of this package.
				player.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + track));
				player.setLooping(true);
				player.prepare();
			} catch (Exception e) {
				Debug.e("SoundEngine", e);
				// After a failure no player is left, so play() does nothing until a track opens.
				release();
				return;
			}
		}
		play();
	}

	/**
	 * Resumes the chosen track.
	 */
	public synchronized void play() {
		// With music off nothing starts, but the track stays chosen.
		if (musicEnabled && player != null && !player.isPlaying()) {
			player.start();
		}
	}

	public synchronized void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
