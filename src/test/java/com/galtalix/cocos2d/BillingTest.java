/*
 * Drives BillingHelper against the fake Play store from HostTestBase and reads results as native
 * callbacks recorded by NativeLog; awaitNative returns them as formatted calls. buy walks the
 * purchase flow: purchaseItem launches an intent sender, and the test waits for it. The fake store
 * then answers the started screen, and the test hands that answer back through onActivityResult.
 */
package com.galtalix.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;

import com.galtalix.cocos2d.example.NativeLog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

public class BillingTest extends HostTestBase {

	/** Buys through Play's purchase screen, which closes as the Play stand-in answers. */
	private String buy(BillingHelper billing, String sku, int gameid, String player) throws Exception {
		final ShadowActivity shadow = shadowOf(activity);
		billing.purchaseItem(sku, gameid, player);
		// The launch happens asynchronously, so the test polls for the request.
		await(() -> shadow.getLastIntentSenderRequest() != null);
		IntentSenderRequest request = shadow.getLastIntentSenderRequest();
		ActivityResult result = play.closePurchaseScreen(shadow.getNextStartedActivity());
		// The result goes back under the request code the helper launched with.
		shadow.callOnActivityResult(request.requestCode, result.getResultCode(), result.getResultData());
		return awaitNative("notifyPurchaseResult");
	}

	@Test
	public void detailsReachNativeCodeAndPurchasesAnswerUnpaid() throws Exception {
		play.addProduct("gems", "$0.99", "Gems", "A bag of gems");
		startHost();
		BillingHelper billing = NativeLog.kept(BillingHelper.class);

		billing.querySKUDetails(new String[] { "gems", "gold" });
		// Only gems was added to the store, so gold brings no details.
		assertEquals("notifySKUDetails(0, 1, true, gems, $0.99, Gems, A bag of gems)", awaitNative("notifySKUDetails"));
		// An unpaid product reports failure with null fields.
		assertEquals("notifyPurchaseResult(false, 0, null, null, null)", buy(billing, "gems", 7, "ann"));
		billing.queryPurchasedItems(7, "ann", new String[0]);
		assertEquals("notifyPurchasedItems(0, 0, false, 0, null, null)", awaitNative("notifyPurchasedItems"));
		billing.consumePurchase("token");
		assertEquals("notifyPurchaseConsumed(false, token)", awaitNative("notifyPurchaseConsumed"));
	}

	@Test
	public void aPaidItemBelongsToItsPlayerOrIsStaticAndIsConsumedOnce() throws Exception {
		play.addProduct("gems", "$0.99", "Gems", "A bag of gems");
		play.pay("gems");
		startHost();
		BillingHelper billing = NativeLog.kept(BillingHelper.class);

		String result = buy(billing, "gems", 7, "ann");
		// Per the pattern, the last field joins game id, player and product; field 3 of the split
		// is the token.
		assertTrue(result, result.matches("notifyPurchaseResult\\(true, 0, gems, .+, game_7_player_ann_product_gems\\)"));
		String token = result.split(", ")[3];

		billing.queryPurchasedItems(7, "bob", new String[0]);
		assertEquals("notifyPurchasedItems(0, 0, false, 0, null, null)", awaitNative("notifyPurchasedItems"));
		// Clearing the log keeps awaitNative from returning the previous call.
		NativeLog.clear();
		billing.queryPurchasedItems(7, "bob", new String[] { "gems" });
		// Listing gems as a static product makes ann's purchase visible to bob; without the list
		// he saw nothing.
		assertEquals("notifyPurchasedItems(0, 1, true, 0, gems, " + token + ")", awaitNative("notifyPurchasedItems"));
		NativeLog.clear();
		billing.queryPurchasedItems(7, "ann", new String[0]);
		assertEquals("notifyPurchasedItems(0, 1, true, 0, gems, " + token + ")", awaitNative("notifyPurchasedItems"));

		billing.consumePurchase(token);
		assertEquals("notifyPurchaseConsumed(true, " + token + ")", awaitNative("notifyPurchaseConsumed"));
		NativeLog.clear();
		billing.consumePurchase(token);
		// A second consume of the same token fails.
		assertEquals("notifyPurchaseConsumed(false, " + token + ")", awaitNative("notifyPurchaseConsumed"));
	}
}
