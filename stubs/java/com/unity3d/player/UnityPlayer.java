package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity player (a host program, not rebuilt here): it only keeps the activity
 * that the game's scripts reach through {@link #currentActivity}, as the player does.
 */
public class UnityPlayer {

	/** The activity the player runs in; set by {@link UnityPlayerActivity#onCreate}. */
	public static Activity currentActivity;
}
