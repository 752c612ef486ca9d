/*
 * Exercises the more-games screen and the classes behind it against the test server. AdsScreen is
 * built, waited on until its progress bar is gone, and then read through its views. Other tests
 * cover the error dialog when the server is down, a feed that cannot be stored, IconsThreadPool
 * dropping an old list's downloads, and how AdsActivity.openDetails picks a store by device type.
 * Cached images are found through MarketTest.cached, which names the ads-directory file after the
 * hash of the image URL.
 */
package com.galtalix.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.market.engine.Ads;
import com.galtalix.market.engine.BannerImagesStore;
import com.galtalix.market.engine.IconsThreadPool;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsScreenTest extends MarketTest {

	@Test
	public void listsTheFeedShowsDetailsAndOpensTheStore() throws Exception {
		final AdsScreen screen = Robolectric.buildActivity(AdsScreen.class).setup().get();
		// The feed loads in the background, so the views are read only after the progress bar is
		// hidden.
		await(() -> screen.progressBar.getVisibility() == View.GONE);

		// the feed's enabled games, last first; the first is selected
		assertEquals(3, screen.mThumbnailsCoverFlow.getCount());
		assertEquals("Notes", screen.gameTitle.getText().toString());
		assertEquals("$1.99", screen.buttonGetIt.getText().toString());
		assertEquals("Write things down.", screen.gameDescription.getText().toString());
		assertEquals(2, screen.mScreenshots.getChildCount());
		// Thumbnails and screenshots download after the screen shows, so the test waits for their
		// cache files.
		await(() -> cached("thumb1.png").exists() && cached("screen1b.png").exists());

		// a real selection (Robolectric's own one reports no view), as a tap or the auto-scroll makes
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		screen.mThumbnailsCoverFlow.setSelection(1);
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// Selecting item 1 updates the details asynchronously, so the title is awaited before the
		// price is read.
		await(() -> "Colors for Kids".equals(screen.gameTitle.getText().toString()));
		assertEquals("Free", screen.buttonGetIt.getText().toString());

		screen.buttonMore.performClick();
		assertEquals(AdsActivity.HIDE, screen.buttonMore.getText().toString());
		// Expanding raises the description's max height to 1024; the second click collapses it and
		// puts back the MORE label.
		assertEquals(1024, screen.gameDescription.getMaxHeight());
		screen.buttonMore.performClick();
		assertEquals(AdsActivity.MORE, screen.buttonMore.getText().toString());

		screen.buttonGetIt.performClick();
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals("market://details?id=com.example.game.colors", store.getDataString());

		assertEquals("Settings", shadowOf(screen).getOptionsMenu().findItem(AdsActivity.MENU_SETTINGS).getTitle());
		shadowOf(screen).clickMenuItem(AdsActivity.MENU_SETTINGS);
		assertEquals(AdsSettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverDownShowsTheErrorThatClosesTheScreen() throws Exception {
		// With the server stopped the feed request fails, and the dialog's positive button must
		// then finish the activity.
		server.stop();
		final AdsScreen screen = Robolectric.buildActivity(AdsScreen.class).setup().get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> screen.isFinishing());
	}

	@Test
	public void aFeedThatCannotBeStoredIsFetchedAgainOnlyOnce() throws Exception {
		// the download leaves no file: the feed's name in the ads directory leads nowhere
		Files.createSymbolicLink(new File(adsDir, "moregames.xml").toPath(), new File(adsDir, "none/moregames.xml").toPath());
		Robolectric.buildActivity(AdsScreen.class).setup();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Five drain rounds give any further retry time to run; exactly one shown dialog proves
		// the failure did not repeat.
		for (int i = 0; i < 5; i++)
			drainTasks();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aNewListStopsTheDownloadsOfTheOldOne() throws Exception {
		// a picture host that holds the first request until the new list is given
		ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The slow socket has a backlog of 1 and never replies, so the download of the first
		// thumbnail blocks until the socket is closed.
		Ads first = new Ads(), second = new Ads(), third = new Ads();
		first.path_thumbnail = "http://localhost:" + slow.getLocalPort() + "/thumb.png";
		second.path_thumbnail = server.getCdnUrl() + "/images/thumb2.png";
		third.path_thumbnail = server.getCdnUrl() + "/images/thumb3.png";
		IconsThreadPool pool = new IconsThreadPool(new BannerImagesStore(adsDir));
		pool.executeDownload(new ArrayList<Ads>(Arrays.asList(first, second)));
		// accept returns once the pool has started the first download, so the second list is
		// handed over while the first is still held.
		Socket held = slow.accept();
		pool.executeDownload(new ArrayList<Ads>(Arrays.asList(third)));
		// Closing both sockets frees the held download. Afterwards only thumb3 from the new list
		// is cached, and thumb2 from the old list never is.
		slow.close();
		held.close();
		drainTasks();
		assertTrue(cached("thumb3.png").exists());
		assertFalse(cached("thumb2.png").exists());
	}

	@Test
	public void storeFollowsTheDeviceType() {
		Ads ad = new Ads("2940000000101", "com.example.game.puzzle");
		// DEVICE_TYPE and EXTENT_MARKET are static, so the finally block restores them for later
		// tests.
		String type = AFServerLib.DEVICE_TYPE;
		try {
			AFServerLib.DEVICE_TYPE = AFServerLib.KINDLE;
			AdsActivity.openDetails(app, ad);
			assertEquals("amzn://apps/android?p=com.example.game.puzzle",
					shadowOf(app).getNextStartedActivity().getDataString());

			AFServerLib.DEVICE_TYPE = AFServerLib.NOOK;
			AdsActivity.openDetails(app, ad);
			Intent nook = shadowOf(app).getNextStartedActivity();
			assertEquals(AdsActivity.INTENT_LAUNCH_NOOK_SHOP, nook.getAction());
			assertEquals("2940000000101", nook.getStringExtra(AdsActivity.PRODUCT_DETAILS_EAN_KEY));

			// With EXTENT_MARKET set on a Nook device, openDetails starts no activity at all.
			AFServerLib.EXTENT_MARKET = true;
			AdsActivity.openDetails(app, ad);
			assertTrue(shadowOf(app).getNextStartedActivity() == null);
		} finally {
			AFServerLib.DEVICE_TYPE = type;
			AFServerLib.EXTENT_MARKET = false;
		}
	}
}
