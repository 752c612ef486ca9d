/*
 * Tests the new-version dialog that AdsUtils.checkNewVersion shows. dialogShown resets the
 * once-per-process flag, runs the check with a host that allows or refuses news, and waits on a
 * later index request before it looks for the dialog. The test walks the buttons: later starts
 * nothing, update opens the store page, and skip records the version in the ads settings so that
 * it is not offered again.
 */
package com.galtalix.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.market.interfaces.IOnAdsReady;
import com.galtalix.wordbundle.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewVersionTest extends MarketTest {

	private Activity activity;

	/**
	 * checkNewVersion as on a fresh start (it runs once per process); an index request queued
	 * behind the version request tells when its answer has been handled.
	 */
	private boolean dialogShown(final boolean newsAllowed) throws Exception {
		// FIRST_RUN is private, so reflection sets it back to true; without this, every call after
		// the first would skip the check.
		Field firstRun = AdsUtils.class.getDeclaredField("FIRST_RUN");
		firstRun.setAccessible(true);
		firstRun.set(null, true);
		AdsUtils.checkNewVersion(activity, new IOnAdsReady() {
			public boolean isNewsDialogCanShow() { return newsAllowed; }
			public boolean isShelfCanShow() { return false; }
			public boolean isShelfEnabled() { return false; }
			public boolean isShelfOpenOnStart() { return false; }
		});
		final boolean[] done = new boolean[1];
		AFServerLib.getInstance().setIndexXMLListener((result, urls) -> done[0] = true);
		AFServerLib.getInstance().getIndexXML();
		await(() -> done[0]);
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AdsNewVersionDialog && dialog.isShowing();
	}

	private void click(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Each of the buttons closes the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void offersAHigherVersionUntilSkipped() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server.setVersion(app.getPackageName(), "2.0", "2940000000100", "More words");

		assertTrue(dialogShown(true));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("New version 2.0 available", ((TextView)dialog.findViewById(R.id.news_title)).getText().toString());
		assertEquals("More words", ((TextView)dialog.findViewById(R.id.news_whats_new)).getText().toString());
		click(R.id.news_button_later);
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);

		assertTrue(dialogShown(true));
		click(R.id.news_button_update);
		// The update button opens the Amazon web store page for the app's own package.
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + app.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());

		// With news refused, no dialog appears even though 2.0 has not been skipped.
		assertFalse(dialogShown(false));

		assertTrue(dialogShown(true));
		click(R.id.news_button_skip);
		// The skip flag is kept under SKIP_VERSION followed by the version name.
		assertTrue(app.getSharedPreferences(AdsConstants.ADS_SETTINGS, Context.MODE_PRIVATE)
				.getBoolean(AdsConstants.SKIP_VERSION + "2.0", false));
		assertFalse(dialogShown(true));
	}
}
