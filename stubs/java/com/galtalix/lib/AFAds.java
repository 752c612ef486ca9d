package com.galtalix.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the maker's ad service (AFAds), which is not rebuilt here. It shows no ad: Init
 * keeps what it was given, and each full-screen banner asked for is counted and logged on the UI
 * thread, whatever thread asks.
 */
public class AFAds {

	private static final String TAG = "AFAds";

	private static Activity activity;
	private static String appId;
	private static boolean debug;
	private static int bannersRequested;

	public static void Init(Activity activity, String appId, boolean debug) {
		AFAds.activity = activity;
		AFAds.appId = appId;
		AFAds.debug = debug;
		Log.i(TAG, "Init " + appId + (debug ? " (debug)" : ""));
	}

	public static void showBannerFullscreen() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (activity == null) {
					Log.w(TAG, "banner asked for before Init");
					return;
				}
				bannersRequested++;
				Log.i(TAG, "full-screen banner #" + bannersRequested + " for " + appId);
			}
		});
	}
}
