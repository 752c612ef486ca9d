/*
 * Checks the dialog helpers and the system bar dispatcher on a plain activity, without the game
 * host. One test opens dialogs with and without full screen and touches views to see which touch
 * dismisses a dialog. The other changes the system UI visibility and advances the main looper by
 * SystemBarDispatcher.DELAY to run the delayed restore.
 */
package com.galtalix.common_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galtalix.libserver.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own set-up activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent; the dialog must close on that alone.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void dialogsOpenFullScreenAndCloseOnTheBackground() {
		BaseDialog base = new BaseDialog(activity, R.layout.af_feedback_dialog);
		base.show();
		assertTrue(base.isShowing());
		assertTrue((base.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(base.findViewById(R.id.af_feedback_dialog_btn_send) != null);

		Dialog dlg = DialogUtils.createDialog(activity, R.layout.af_leadersboard_dialog,
				R.id.af_leadersboard_fr_userscore, true, R.id.af_leadersboard_main_list);
		dlg.show();
		// Touching the view passed third keeps the dialog open, and touching the view passed last
		// closes it.
		touch(dlg.findViewById(R.id.af_leadersboard_fr_userscore));
		assertTrue(dlg.isShowing());
		touch(dlg.findViewById(R.id.af_leadersboard_main_list));
		assertFalse(dlg.isShowing());

		Dialog plain = DialogUtils.createDialogNoFullScreen(activity, R.layout.news);
		plain.show();
		assertTrue(plain.isShowing());
		assertEquals(0, plain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(DialogUtils.createDialog(activity, R.layout.news).findViewById(R.id.news_title) != null);
	}

	@Test
	public void systemBarIsDimmedOrHiddenAgainAfterItShows() {
		View view = new View(activity);
		SystemBarDispatcher.Register(view);
		// Register sets low profile at once, before any change happens.
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, view.getSystemUiVisibility());
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		// Setting the flag and dispatching the change stands for the bar coming back; the
		// dispatcher reacts by posting a delayed restore.
		view.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
		// Advancing the clock by exactly DELAY is enough to run the posted restore.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SystemBarDispatcher.DELAY));
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, view.getSystemUiVisibility());

		SystemBarDispatcher.Hide(activity);
		View decor = activity.getWindow().getDecorView();
		decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SystemBarDispatcher.DELAY));
		// After Hide, a reappearing bar is set back to hidden navigation on the decor view, not to
		// low profile.
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility());
	}
}
