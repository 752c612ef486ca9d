/*
 * Exposes static entry points that all work through UnityPlayer.currentActivity, so none of them
 * needs an instance of this activity. addShelf builds one AdsShelf on the UI thread and stores it
 * in the shared static field shelf. showShelf and hideShelf do nothing until that field is set, so
 * addShelf has to be called first. The other methods set up AFServerLib, open ad details or the
 * more-games screen, check whether a package is installed and register system bar handling.
 */
package com.galtalix.unity3d;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galtalix.common_utils.SystemBarDispatcher;
import com.galtalix.libserver.AFServerLib;
import com.galtalix.market.AdsActivity;
import com.galtalix.market.AdsScreen;
import com.galtalix.market.AdsShelf;
import com.galtalix.market.engine.Ads;
import com.galtalix.market.interfaces.IOnAdsReady;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivityUnity extends UnityPlayerActivity {

	/**
	 * Stays null until the first addShelf Runnable runs on the UI thread, and each later addShelf
	 * call replaces it with a new shelf.
	 */
	public static AdsShelf shelf = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The four flags are captured in an IOnAdsReady that hands them back unchanged when the shelf
	 * queries it. The work is posted to the UI thread, so shelf may still be null when this method
	 * returns.
	 */
	public static void addShelf(final boolean _isShelfOpenOnStart, final boolean _isShelfEnabled, final boolean _isShelfCanShow,
			final boolean _isNewsDialogCanShow) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shelf = new AdsShelf(UnityPlayer.currentActivity, new IOnAdsReady() {

					@Override
					public boolean isShelfOpenOnStart() {
						return _isShelfOpenOnStart;
					}

					@Override
					public boolean isShelfEnabled() {
						return _isShelfEnabled;
					}

					@Override
					public boolean isShelfCanShow() {
						return _isShelfCanShow;
					}

					@Override
					public boolean isNewsDialogCanShow() {
						return _isNewsDialogCanShow;
					}
				});

				// Padding is changed only when AFServerLib reports the device type "generic", the
				// same value that init returns.
				if (AFServerLib.DEVICE_TYPE.equalsIgnoreCase("generic") && shelf != null) {
					int orientation = UnityPlayer.currentActivity.getResources().getConfiguration().orientation;
					// Landscape passes 10 dp first and -250 dp last, while other orientations pass
					// -250 dp first and 10 dp second, each converted to pixels by DP_to_PX.
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						shelf.setHandleButtonPadding(AFServerLib.DP_to_PX(10), 0, 0, AFServerLib.DP_to_PX(-250));
					} else {
						shelf.setHandleButtonPadding(AFServerLib.DP_to_PX(-250), AFServerLib.DP_to_PX(10), 0, 0);
					}
				}
			}
		});
	}

	public static void addShelf() {
		// The defaults open the shelf on start, enable it and allow it to show, but keep the news
		// dialog off.
		addShelf(true, true, true, false);
	}

	public static void showShelf() {
		if (shelf != null) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The field is read again when the Runnable runs, so a shelf replaced in
					// between by addShelf is the one shown.
					if (shelf != null) {
						shelf.show();
					}
				}
			});
		}
	}

	public static void hideShelf() {
		if (shelf != null) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// As in showShelf, the field is read again on the UI thread.
					if (shelf != null) {
						shelf.hide();
					}
				}
			});
		}
	}

	public static String init() {
		// The library is set up with the application context only the first time, and later calls
		// reuse the existing instance.
		if (AFServerLib.getInstance() == null) {
			AFServerLib.init(UnityPlayer.currentActivity.getApplicationContext());
		}
		return AFServerLib.DEVICE_TYPE;
	}

	public static void openDetails(String ean, String packageName) {
		AdsActivity.openDetails(UnityPlayer.currentActivity, new Ads(ean, packageName));
	}

	public static boolean isGameInstalled(String packageName) {
		boolean installed = false;
		try {
			// An unknown package makes getPackageInfo throw NameNotFoundException, which maps to
			// false.
			UnityPlayer.currentActivity.getPackageManager().getPackageInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static void openMoreGames() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Open the more-games screen
				Activity activity = UnityPlayer.currentActivity;

				Intent intent = new Intent(activity, AdsScreen.class);
				activity.startActivity(intent);
				// Passing zero for both animations starts the screen with no transition.
				activity.overridePendingTransition(0, 0);
			}
		});
	}

	public static void HideSystemBar() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				SystemBarDispatcher.Register(UnityPlayer.currentActivity);
			}
		});
	}
}
