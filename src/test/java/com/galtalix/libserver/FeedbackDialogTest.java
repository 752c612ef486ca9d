package com.galtalix.libserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.galtalix.libserver.feedback.AFFeedbackDialog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackDialogTest extends ServerTestBase {

	private AFFeedbackDialog open(String message, String email) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AFFeedbackDialog dialog = new AFFeedbackDialog(activity);
		dialog.show();
		((EditText) dialog.findViewById(R.id.af_feedback_dialog_edit_message)).setText(message);
		((EditText) dialog.findViewById(R.id.af_feedback_dialog_edit_email)).setText(email);
		dialog.findViewById(R.id.af_feedback_dialog_btn_send).performClick();
		return dialog;
	}

	@Test
	public void sendsTheMessageAndThanks() throws Exception {
		AFFeedbackDialog dialog = open("Nice game", "ann@example.com");
		// Sending runs in the background, so the test waits for the toast it ends with.
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(context.getString(R.string.af_feedback_dialog_toast_succs), ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = server.getFeedback().get(0);
		assertEquals("Nice game", sent.get("message"));
		assertEquals("ann@example.com", sent.get("email"));
		assertEquals(context.getPackageName(), sent.get("appPackageName"));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		AFFeedbackDialog dialog = open("", "ann@example.com");
		// The empty-message path gives no event to wait for, so the test sleeps and idles to let
		// any wrongly started send show up first.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertTrue(server.getFeedback().isEmpty());
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void serverDownShowsTheWarning() throws Exception {
		// The server is stopped before open, so the click's request cannot connect.
		server.stop();
		open("Nice game", "");
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(context.getString(R.string.af_feedback_dialog_toast_warning), ShadowToast.getTextOfLatestToast());
	}
}
