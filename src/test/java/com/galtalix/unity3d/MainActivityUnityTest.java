/*
 * Calls MainActivityUnity's static entry points the way Unity scripts do, on an activity built for
 * each test, after ServerTestBase.startServer resets the server. The static shelf field is cleared
 * before each test and the library is closed after it. The tests cover init's device-type answer
 * and its single library instance, shelves with flags and the show and hide calls, store and
 * more-games navigation, the installed-game check, and the low-profile system bar flag.
 */
package com.galtalix.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.ServerTestBase;
import com.galtalix.market.AdsScreen;
import com.galtalix.standin.GameServer;
import com.galtalix.wordbundle.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The calls a Unity game's scripts make on MainActivityUnity, against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUnityTest {

	private GameServer server;
	private MainActivityUnity activity;

	@Before
	public void startPlayer() throws Exception {
		server = ServerTestBase.startServer();
		activity = Robolectric.buildActivity(MainActivityUnity.class).setup().get();
		// shelf is static, so without clearing it a shelf from an earlier test would carry over.
		MainActivityUnity.shelf = null;
	}

	@After
	public void closeLibrary() {
		if (AFServerLib.getInstance() != null) {
			AFServerLib.getInstance().close();
		}
	}

	@Test
	public void initStartsTheLibraryOnceAndAnswersTheDeviceType() {
		assertSame(activity, UnityPlayer.currentActivity);
		assertEquals(AFServerLib.GOOGLE, MainActivityUnity.init());
		AFServerLib lib = AFServerLib.getInstance();
		assertNotNull(lib);
		// A second init gives the same device type and keeps the existing library instance.
		assertEquals(AFServerLib.GOOGLE, MainActivityUnity.init());
		assertSame(lib, AFServerLib.getInstance());
	}

	@Test
	public void addShelfPutsAShelfWithItsFlagsThatShowAndHideActOn() throws Exception {
		MainActivityUnity.init();
		// With these flags the drawer is built closed, unlike the no-argument addShelf at the end,
		// which opens it.
		MainActivityUnity.addShelf(false, true, true, false);
		SlidingDrawer drawer = (SlidingDrawer)activity.findViewById(R.id.ads_shelf_drawer);
		assertFalse(drawer.isOpened());
		// the shelf feed and its thumbnails come from the stand-in into the cache
		File thumb = new File(AFServerLib.getInstance().getAdsDirectory(),
				Integer.toHexString((server.getCdnUrl() + "/images/thumb1.png").hashCode()));
		// This class does not extend ServerTestBase, so await is written out here. It polls up to
		// 1000 times, 10 ms apart, for thumb1's cache file, whose name is the hex hash of the
		// image URL.
		for (int i = 0; i < 1000 && !thumb.exists(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		MainActivityUnity.showShelf();
		View root = (View)drawer.getParent();
		assertEquals(View.VISIBLE, root.getVisibility());
		assertTrue(((LinearLayout)activity.findViewById(R.id.ads_shelf_items)).getChildCount() > 1);
		MainActivityUnity.hideShelf();
		assertEquals(View.GONE, root.getVisibility());

		// the default form opens on start
		MainActivityUnity other = Robolectric.buildActivity(MainActivityUnity.class).setup().get();
		// The no-argument addShelf puts its shelf on the activity built last, so the drawer is
		// looked up on other.
		MainActivityUnity.addShelf();
		assertTrue(((SlidingDrawer)other.findViewById(R.id.ads_shelf_drawer)).isOpened());
	}

	@Test
	public void storeDetailsMoreGamesAndInstalledGames() {
		MainActivityUnity.init();
		MainActivityUnity.openDetails("2940000000001", "com.example.game.puzzle");
		assertEquals("market://details?id=com.example.game.puzzle",
				shadowOf(activity).getNextStartedActivity().getDataString());
		MainActivityUnity.openMoreGames();
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdsScreen.class.getName(), more.getComponent().getClassName());

		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.game.colors";
		shadowOf(activity.getPackageManager()).installPackage(info);
		// A package installed on the package manager's shadow counts as installed, and an unknown
		// name does not.
		assertTrue(MainActivityUnity.isGameInstalled("com.example.game.colors"));
		assertFalse(MainActivityUnity.isGameInstalled("com.example.game.missing"));
	}

	@Test
	public void hideSystemBarDimsTheActivitysView() {
		MainActivityUnity.HideSystemBar();
		View view = activity.getWindow().getDecorView();
		// Only the low-profile bit is masked, so any other system UI flags that HideSystemBar sets
		// don't affect the check.
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
}
