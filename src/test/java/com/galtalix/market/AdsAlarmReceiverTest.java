/*
 * Drives AdsAlarmReceiver through whole passes by hand. Each pass starts with a boot broadcast, is
 * advanced past its delay on the main looper, and counts as finished once its wake lock is
 * released. The tests then read what a pass leaves behind: feed files in the ads directory, cached
 * images, the feed revisions saved through AkamaiURL, and posted notifications. Revisions on disk
 * decide what a later pass fetches, so a test lowers one saved revision to make only that feed
 * count as changed.
 */
package com.galtalix.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.CheckBox;

import com.galtalix.libserver.AkamaiURL;
import com.galtalix.wordbundle.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AdsAlarmReceiverTest extends MarketTest {

	private AdsAlarmReceiver receiver;

	/** One pass: it starts 15 s after the broadcast and ends by letting its wake lock go. */
	private void refresh() throws Exception {
		receiver = new AdsAlarmReceiver();
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The lock is already held right after onReceive, so the latest one Robolectric recorded
		// is the pass's own; waiting for its release marks the end of the pass.
		final PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		await(() -> !lock.isHeld());
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void fetchesChangedFeedsAndPostsNewNotifications() throws Exception {
		refresh();
		assertTrue(new File(adsDir, "shelf.xml").exists());
		assertTrue(new File(adsDir, "moregames.xml").exists());
		assertTrue(cached("thumb3.png").exists() && cached("screen1b.png").exists());
		AkamaiURL saved = AkamaiURL.loadFromDisk();
		assertEquals(3, saved.revisionNotifications);
		assertEquals(5, saved.revisionMoregames);
		assertEquals(7, saved.revisionFeatured);
		assertEquals(3, notifications().size());
		assertEquals("New: Puzzle Game", shadowOf(notifications().getNotification(999999 + 11)).getContentTitle());
		assertEquals(13, AdsUtils.getLastNotifyId(adsDir));

		// only the more-games feed changed since
		saved.revisionMoregames = 4;
		saved.saveToDisk();
		// Deleting both feed files shows which feeds the next pass downloads again; the shelf
		// feed's saved revision is unchanged, so shelf.xml stays missing.
		new File(adsDir, "shelf.xml").delete();
		new File(adsDir, "moregames.xml").delete();
		((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		refresh();
		assertFalse(new File(adsDir, "shelf.xml").exists());
		assertTrue(new File(adsDir, "moregames.xml").exists());
		assertEquals(5, AkamaiURL.loadFromDisk().revisionMoregames);
		// The first pass's three notifications were cleared by cancelAll, and with the
		// notifications revision still 3 on disk, the second pass posts none.
		assertEquals(0, notifications().size());
	}

	@Test
	public void aPassRunsToItsEndWhenNothingElseHoldsTheReceiver() throws Exception {
		new AdsAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		final PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// No reference to the receiver is kept, so running System.gc before the delay checks that
		// the pass still finishes and writes moregames.xml.
		System.gc();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		await(() -> !lock.isHeld());
		assertTrue(new File(adsDir, "moregames.xml").exists());
	}

	@Test
	public void notificationsFollowTheSettingAndWhatIsInstalled() throws Exception {
		CheckBox notify = (CheckBox)Robolectric.buildActivity(AdsSettings.class).setup().get()
				.findViewById(R.id.ads_settings_notify);
		// Clicking the notify box in AdsSettings turns notifications off; the pass then posts none
		// and saves the notifications revision as -1.
		notify.performClick();
		refresh();
		assertEquals(0, notifications().size());
		assertEquals(-1, AkamaiURL.loadFromDisk().revisionNotifications);

		// switched on again: "new" is left out for an installed game, "update" shows while the
		// installed version is lower
		notify.performClick();
		install("com.example.game.puzzle", "1.0");
		refresh();
		assertEquals(2, notifications().size());
		assertTrue(notifications().getNotification(999999 + 12) != null);
		assertEquals(13, AdsUtils.getLastNotifyId(adsDir));
	}
}
