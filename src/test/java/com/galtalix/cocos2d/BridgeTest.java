/*
 * Exercises the host activity's bridge methods under Robolectric. These cover dialogs, launched
 * screens and intents, the toast, the ads shelf and the delayed customer-service button. They also
 * cover score upload, file copy and sharing, extra background music, device facts and exit. Many
 * calls post their work to the main looper, so idle runs the pending tasks before each check.
 * Started activities are read back from the activity's shadow in launch order.
 */
package com.galtalix.cocos2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SlidingDrawer;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.AFServerLib.ResultCode;
import com.galtalix.libserver.feedback.AFFeedbackDialog;
import com.galtalix.libserver.leadersboard.AFLeadersboardDialog;
import com.galtalix.market.AdsScreen;
import com.galtalix.market.AdsUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends HostTestBase {

	/**
	 * Runs every task already due on the main looper without moving the clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dialogsScreensAndTheShelf() throws Exception {
		startHost();
		ShadowActivity shadow = shadowOf(activity);

		activity.openFeedBackDialog();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AFFeedbackDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		activity.showLeaderboardSum();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AFLeadersboardDialog);

		activity.openMoreGames();
		idle();
		assertEquals(AdsScreen.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.openPlayStore();
		idle();
		assertEquals("market://search?q=pub:Example%20Publisher", shadow.getNextStartedActivity().getDataString());
		activity.openUrl("http://localhost/help");
		assertEquals("http://localhost/help", shadow.getNextStartedActivity().getDataString());
		// The first argument is empty here, and the link is built from the package name alone.
		activity.openApplicationDetails("", "com.example.game");
		assertEquals("market://details?id=com.example.game", shadow.getNextStartedActivity().getDataString());
		activity.toast("Saved");
		idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		// The drawer's id is looked up by name, and the shelf is the drawer's parent view.
		SlidingDrawer drawer = (SlidingDrawer) activity.findViewById(AdsUtils.GetResourceId(activity, "ads_shelf_drawer"));
		View shelf = (View) drawer.getParent();
		activity.setMenuOpened();
		// The shelf shows only while the menu is open, so refreshShelf is retried until the shelf
		// becomes visible.
		await(() -> {
			activity.refreshShelf();
			return shelf.getVisibility() == View.VISIBLE;
		});
		activity.closeShelf();
		idle();
		assertFalse(drawer.isOpened());
		activity.hideShelf();
		idle();
		assertEquals(View.GONE, shelf.getVisibility());
		activity.setMenuClosed();
		activity.showShelf();
		idle();
		// With the menu closed, showShelf leaves the shelf hidden.
		assertEquals(View.GONE, shelf.getVisibility());

		activity.setCustomerServiceVisible(true, 500);
		idle();
		// A show with delay 500 keeps the view gone until the clock has moved 500 ms.
		assertEquals(View.GONE, activity.feedBackView.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, activity.feedBackView.getVisibility());
		activity.setCustomerServiceVisible(false, 0);
		idle();
		assertEquals(View.GONE, activity.feedBackView.getVisibility());
		// a hide drops a show still waiting
		activity.setCustomerServiceVisible(true, 500);
		activity.setCustomerServiceVisible(false, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, activity.feedBackView.getVisibility());
	}

	@Test
	public void scoresFilesMusicAndDeviceFacts() throws Exception {
		// Every data source gets 1000 ms of media info, so the extra music player can open any
		// file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		startHost();
		ShadowActivity shadow = shadowOf(activity);

		final ResultCode[] sent = new ResultCode[1];
		AFServerLib.getInstance().setScoreResultListener(r -> sent[0] = r);
		activity.sendScore("Ann", 1200);
		// The score is sent asynchronously; its listener records the result code that is polled
		// here.
		await(() -> sent[0] == ResultCode.OK);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] picture = { 1, 2, 3 };
		Files.write(new File(activity.getFilesDir(), "shot.png").toPath(), picture);
		String name = activity.copyFileToStorage("Shots", "shot.png");
		// The copy's name is the source name with six two-digit groups added before the extension.
		assertTrue(name.matches("shot-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.png"));
		File copy = new File(activity.getMediaDirectory("Shots"), name);
		assertArrayEquals(picture, Files.readAllBytes(copy.toPath()));
		activity.shareImage("Shots", "shot.png", "My shot");
		// The started activity is a chooser, and the share intent sits in its EXTRA_INTENT.
		Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("My shot", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared stream is the copy in the media directory, not the original in the files
		// directory.
		assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
		activity.openSMSApp("555", "Come play");
		assertEquals("Come play", shadow.getNextStartedActivity().getStringExtra("sms_body"));
		activity.openEmailApp("Hi", "Come play", "ann@mail.example");
		Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "ann@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		activity.playAdditionalBackgroundMusic("example/music.wav", true);
		assertTrue(activity.isAdditionalBackgroundMusicPlaying());
		activity.setAdditionalBackgroundMusicVolume(0.2f);
		// Pause, resume and stop each change isPlaying at once, with no looper run in between.
		activity.pauseAdditionalBackgroundMusic();
		assertFalse(activity.isAdditionalBackgroundMusicPlaying());
		activity.resumeAdditionalBackgroundMusic();
		assertTrue(activity.isAdditionalBackgroundMusicPlaying());
		activity.stopAdditionalBackgroundMusic();
		assertFalse(activity.isAdditionalBackgroundMusicPlaying());

		assertEquals("1.0", activity.getAppVesion());
		// The device name and OS string come from Robolectric's emulated build and SDK level.
		assertEquals("robolectric robolectric", activity.getDeviceName());
		assertEquals("Android: 15: VANILLA_ICE_CREAM : SDK=35", activity.getOSVersion());
		assertEquals("English", activity.getLanguage());

		activity.exitGame();
		// exitGame drops the AFServerLib instance, so getInstance returns null, and it finishes
		// the activity.
		assertNull(AFServerLib.getInstance());
		assertTrue(activity.isFinishing());
	}
}
