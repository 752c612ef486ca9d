/*
 * Drives the Facebook helper that the host hands to native code and checks each call by the native
 * callback it produces. Graph API answers are stubbed with GraphApi.put before startHost, so they
 * are in place once the activity is up. awaitNative returns the whole logged call, so each
 * assertion checks the arguments as well as the name. The second test checks that a session token
 * survives a restart and that logout removes it. Between starts it destroys the activity, clears
 * the active session and clears the native log.
 */
package com.galtalix.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.GraphApi;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.galtalix.cocos2d.example.NativeLog;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends HostTestBase {

	@Test
	public void sessionOpensAndRequestsReachNativeCallbacks() throws Exception {
		GraphApi.put("me", new JSONObject("{id: '7', first_name: 'Ann', last_name: 'Lee', username: 'ann', name: 'Ann Lee'}"));
		GraphApi.put("me/friends", new JSONObject("{data: [{id: '8', first_name: 'Bob', name: 'Bob Kay', installed: true}]}"));
		startHost();
		// Takes the helper from the native log instead of building one, so the calls go through
		// the instance the host passed in initServerHelper.
		FacebookHelper facebook = NativeLog.kept(FacebookHelper.class);

		facebook.login();
		assertEquals("notifySessionChange(0)", awaitNative("notifySessionChange"));
		facebook.requestMe();
		assertEquals("notifyMe(true, 7, Ann, Lee, ann, Ann Lee)", awaitNative("notifyMe"));
		facebook.requestFriends();
		// The friend stub has no last name or username, and those two fields arrive as null.
		assertEquals("notifyFriend(true, 0, 1, 8, Bob, null, null, Bob Kay, true)", awaitNative("notifyFriend"));
		facebook.like("http://localhost/level/3");
		assertEquals("notifyLike(true, http://localhost/level/3, 1)", awaitNative("notifyLike"));
		facebook.isLike("1");
		assertEquals("notifyIsLikeExists(true, 1)", awaitNative("notifyIsLikeExists"));
		// publishImage gets a bare file name, so the file is written into the activity's files
		// directory; two bytes give the upload some content.
		Files.write(new File(activity.getFilesDir(), "shot.png").toPath(), new byte[] { 1, 2 });
		facebook.publishImage("shot.png");
		assertEquals("notifyPublishImage(true, ok)", awaitNative("notifyPublishImage"));
		assertEquals("Image posted on your wall", ShadowToast.getTextOfLatestToast());

		facebook.publish("8", "Level 3", "Done", "All words found");
		// publish answers with a WebDialog instead of a native callback, so the test polls until
		// that dialog is the latest one.
		await(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// The dialog's first content child carries the story text, which must echo the target,
		// name and caption passed to publish.
		String story = ((TextView) content.getChildAt(0)).getText().toString();
		assertTrue(story, story.contains("to: 8") && story.contains("name: Level 3") && story.contains("caption: Done"));

		// an upload that fails is told to the game and shows no success toast
		facebook.logout();
		// The full prefix is needed because the earlier notifySessionChange(0) is still in the
		// log, and awaitNative returns as soon as any entry matches.
		awaitNative("notifySessionChange(2");
		facebook.publishImage("shot.png");
		awaitNative("notifyPublishImage(false");
		// The one toast counted is the earlier success toast, so the failed upload added none.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void aKeptTokenOpensTheNextStartAndLogoutClosesIt() throws Exception {
		startHost();
		FacebookHelper facebook = NativeLog.kept(FacebookHelper.class);
		facebook.requestMe();
		facebook.login();
		assertEquals("notifySessionChange(0)", awaitNative("notifySessionChange"));
		// The log holds only these three calls, so the requestMe made before login produced no
		// notifyMe.
		assertEquals("[initNativeBilling(BillingHelper), initServerHelper(ExampleCocosActivity, FacebookHelper), notifySessionChange(0)]",
				NativeLog.calls().toString());

		// Destroying the activity and dropping the in-memory session makes the next start open the
		// session from the stored token alone.
		controller.pause().stop().destroy();
		Session.setActiveSession(null);
		// Clearing the log keeps the first start's notifySessionChange(0) from satisfying the next
		// wait.
		NativeLog.clear();
		startHost();
		assertEquals("notifySessionChange(0)", awaitNative("notifySessionChange"));
		facebook = NativeLog.kept(FacebookHelper.class);
		facebook.logout();
		assertEquals("notifySessionChange(2)", awaitNative("notifySessionChange(2"));

		controller.pause().stop().destroy();
		Session.setActiveSession(null);
		NativeLog.clear();
		startHost();
		// No session change is logged on this start, so logout removed the stored token.
		assertEquals("[initNativeBilling(BillingHelper), initServerHelper(ExampleCocosActivity, FacebookHelper)]",
				NativeLog.calls().toString());
	}
}
