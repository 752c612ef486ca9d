/*
 * Checks the push subscription that the host activity opens through the push service. A separate
 * Pubnub sender publishes JSON messages to a channel named after the player id; publish returns
 * how many subscribers got each message. While the activity is in front a message makes no
 * notification, and after pause it becomes one whose id is the message id. The second test shows
 * that subscribing with a new id leaves the old channel.
 */
package com.galtalix.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.galtalix.cocos2d.pubnub.Pubnub;
import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.AFServerLib.ResultCode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends HostTestBase {

	private final Pubnub sender = new Pubnub("pub-example", "sub-example", null, false);

	/** Publishes a message and answers how many subscribers had it. */
	private int send(long channel, int id, String text) {
		try {
			// The channel name is the decimal id, so 42 becomes "42". The message id later serves
			// as the notification id: message 2 is read back with getNotification(2).
			return sender.publish(String.valueOf(channel), new JSONObject().put("id", id).put("title", "Word game").put("text", text));
		} catch (Exception e) {
			// Wraps checked exceptions so that send can be used inside await lambdas.
			throw new AssertionError(e);
		}
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void messagesReachTheGameOnlyInTheBackground() throws Exception {
		startHost();
		activity.subscribeForNotifications(42);
		// Idles first so the subscribe request posted to the main looper reaches the service
		// before polling starts.
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> push.isSubscribed());

		// The foreground message reaches the subscriber, but only one notification exists
		// afterwards, so this message made none.
		assertEquals(1, send(42, 1, "In front"));
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, send(42, 2, "Your turn"));
		assertEquals(1, notifications().size());
		assertEquals("Your turn", notifications().getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// the subscription blocks its thread, but the server library's tasks still run
		final ResultCode[] sent = new ResultCode[1];
		AFServerLib.getInstance().setScoreResultListener(r -> sent[0] = r);
		activity.sendScore("Ann", 10);
		await(() -> sent[0] == ResultCode.OK);
	}

	@Test
	public void anotherPidLeavesTheOldChannel() throws Exception {
		startHost();
		controller.pause();
		activity.subscribeForNotifications(7);
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> push.isSubscribed());
		activity.subscribeForNotifications(8);
		shadowOf(Looper.getMainLooper()).idle();
		// Resubscribing happens in the background, so the test publishes again until channel 8
		// counts one subscriber.
		await(() -> send(8, 2, "New channel") == 1);

		// Nobody hears channel 7 any more, and no notification with id 1 exists.
		assertEquals(0, send(7, 1, "Old channel"));
		assertEquals(1, notifications().size());
		assertNull(notifications().getNotification(1));
	}
}
