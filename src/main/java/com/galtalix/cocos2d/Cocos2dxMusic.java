package com.galtalix.cocos2d;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * One background music track played with MediaPlayer. A path that starts with '/' is a file,
 * anything else is read from the assets. Playing the same path again restarts it from the start.
 */
public class Cocos2dxMusic
{
	private static final String TAG = "Cocos2dxMusic";

	private final Context context;
	private MediaPlayer player;
	private String currentPath;
	private boolean paused;
	private float volume = 0.5f;

	public Cocos2dxMusic(Context context)
	{
		this.context = context;
	}

	public void playBackgroundMusic(String path, boolean isLoop)
	{
		// A new player only for another path or after a stop; the same path reuses the prepared
		// player.
		if(player == null || !path.equals(currentPath))
		{
			// The old player is released first, so two tracks never play at once.
			stopBackgroundMusic();
			player = createPlayer(path);
			currentPath = path;
		}
		if(player != null)
		{
			player.setLooping(isLoop);
			// Seeking to 0 makes a repeated play start over instead of resuming.
			player.seekTo(0);
			player.start();
			paused = false;
		}
	}

	/**
	 * The volume is kept within 0 and 1 and also applies to tracks played later.
	 */
	public void setBackgroundVolume(float volume)
	{
		// Values outside the range are clamped, e.g. 1.5 becomes 1 and -2 becomes 0.
		this.volume = Math.max(0f, Math.min(1f, volume));
		if(player != null)
			player.setVolume(this.volume, this.volume);
	}

	public void stopBackgroundMusic()
	{
		if(player != null)
		{
			player.stop();
			player.release();
			player = null;
		}
		currentPath = null;
		paused = false;
	}

	public void pauseBackgroundMusic()
	{
		// paused is set only when something was playing, so resume never starts a stopped or
		// finished track.
		if(player != null && player.isPlaying())
		{
			player.pause();
			paused = true;
		}
	}

	public void resumeBackgroundMusic()
	{
		if(player != null && paused)
		{
			player.start();
			paused = false;
		}
	}

	public boolean isBackgroundMusicPlaying()
	{
		return player != null && player.isPlaying();
	}

	/**
	 * Returns null when the track cannot be opened; the failure is only logged.
	 */
	private MediaPlayer createPlayer(String path)
	{
		MediaPlayer mp = new MediaPlayer();
		try
		{
			if(path.startsWith("/"))
			{
				mp.setDataSource(path);
			}else
			{
				// MediaPlayer keeps its own copy of the descriptor; this one is closed when collected.
				AssetFileDescriptor fd = context.getAssets().openFd(path);
				mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			}
			// prepare blocks until the track can start.
			mp.prepare();
			// The stored volume carries over to every new track.
			mp.setVolume(volume, volume);
			return mp;
		}catch(Exception e)
		{
			Log.e(TAG, "cannot play " + path, e);
			// The half-built player is released so it holds no media resources.
			mp.release();
			return null;
		}
	}
}
