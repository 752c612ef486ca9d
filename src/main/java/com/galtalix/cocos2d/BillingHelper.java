/*
 * Wraps the Play in-app billing service (API version 3) for native game code: it looks up product
 * details, starts purchases, lists owned items and consumes them, each service call on a new
 * worker thread, and reports every outcome through the static native notify methods. setService
 * must supply the service first; querySKUDetails does nothing without it, and the other methods
 * call it with no check. A purchase is two steps: purchaseItem launches the buy intent with a
 * payload key, then the hosting activity must forward its result to onActivityResult, which parses
 * the purchase JSON. queryPurchasedItems rebuilds the same key format to pick out this player's
 * items.
 */
package com.galtalix.cocos2d;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

public class BillingHelper {
	private IInAppBillingService billingService;
	/**
	 * Request code for startIntentSenderForResult; onActivityResult handles only results carrying
	 * this code.
	 */
	private static int ACTIVITY_RESULT_PURCHASE = 1243664;

	private BaseCocosActivity context;

	public BillingHelper(BaseCocosActivity ctx) {
		this.context = ctx;	
		// Hands this instance to native code during construction, before any other method can run.
		initNativeBilling(this);
	}
	
	public void setService(IInAppBillingService service) {
		this.billingService = service;
	}

	/**
	 * With no service set, this returns without any notification. For a success with three
	 * entries, notifySKUDetails runs with id 0, 1, 2 and total 3. A success whose list is empty
	 * sends no notification.
	 */
	public void querySKUDetails(String[] skuList) {
		if (this.billingService != null) {
			final Bundle querySkus = new Bundle();
			ArrayList<String> list = new ArrayList<String>();
			for (String s : skuList) {
				list.add(s);
			}
			querySkus.putStringArrayList("ITEM_ID_LIST", list);

			// The remote getSkuDetails call blocks, so it runs off the caller's thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Bundle response = billingService.getSkuDetails(3,
								context.getPackageName(), "inapp", querySkus);
						int code = response.getInt("RESPONSE_CODE");
						if (code == 0) { /* BILLING_SUCCESS */
							int id = 0;
							ArrayList<String> responseList = response
									.getStringArrayList("DETAILS_LIST");
							int total = responseList.size();
							for (String thisResponse : responseList) {
								JSONObject object = new JSONObject(thisResponse);
								String sku = object.getString("productId");
								String price = object.getString("price");
								String title = object.getString("title");
								String description = object
										.getString("description");
								notifySKUDetails(id++, total, true, sku, price,
										title, description);
							}
						} else {
							notifySKUDetails(0, 0, false, null, null, null, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						notifySKUDetails(0, 0, false, null, null, null, null);
					}
				}
			}).start();

		}
	}

	public void purchaseItem(final String productID, int gameid, String playerID) {
		// With gameid 7, playerID "abc" and productID "coins", the key is
		// "game_7_player_abc_product_coins". It is sent as the developer payload and later matched
		// by queryPurchasedItems.
		final String key = "game_" + gameid + "_player_" + playerID + "_product_" + productID;
		
		new Thread(new Runnable() {
			public void run() {
				try {
					Bundle buyIntentBundle = billingService.getBuyIntent(3,
							context.getPackageName(), productID, "inapp", key);
					int response = buyIntentBundle.getInt("RESPONSE_CODE");
					// Nothing is notified on this path; the outcome arrives later through
					// onActivityResult.
					if (response == 0) {
						PendingIntent pendingIntent = buyIntentBundle
								.getParcelable("BUY_INTENT");
						context.startIntentSenderForResult(pendingIntent
								.getIntentSender(), ACTIVITY_RESULT_PURCHASE,
								new Intent(), Integer.valueOf(0).intValue(),
								Integer.valueOf(0).intValue(), Integer
										.valueOf(0).intValue());
					} else {
						notifyPurchaseResult(false, 0, null, null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyPurchaseResult(false, 0, null, null, null);
				}
			}
		}).start();
	}

	/**
	 * Keeps an owned item if its SKU is in staticIds or if its payload matches this game and
	 * player. Each kept item is reported with a running index and the total.
	 */
	public void queryPurchasedItems(int gameid, String playerID, String[] staticIds) {
		final String myKey = "game_" + gameid + "_player_" + playerID + "_product_";
		final String[] statics = staticIds;
		new Thread(new Runnable() {
			public void run() {
				try {
					Bundle ownedItems = billingService.getPurchases(3,
							context.getPackageName(), "inapp", null);
					int response = ownedItems.getInt("RESPONSE_CODE");
					if (response == 0) {
						ArrayList<String> ownedSkus = ownedItems
								.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						ArrayList<String> purchaseDataList = ownedItems
								.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						
						// Matches are collected first so that every notification can carry the
						// final total.
						ArrayList<Bundle> result = new ArrayList<Bundle>();
						int total = purchaseDataList.size();
						// The SKU list and the purchase data list are parallel, so index i in each
						// describes the same purchase.
						for (int i = 0; i < total; ++i) {
							String purchaseData = purchaseDataList.get(i);
							String sku = ownedSkus.get(i);
							JSONObject jo = new JSONObject(purchaseData); 
							String purchaseToken = jo.getString("purchaseToken");
							int state = jo.getInt("purchaseState");
							String key = jo.getString("developerPayload");
							boolean filterOut = false;
							for (String s : statics) {
								if (s.equals(sku)) {
									filterOut = true;
									break;
								}
							}
							// With prefix "game_7_player_abc_product_" and SKU "coins", only the
							// payload "game_7_player_abc_product_coins" matches. SKUs listed in
							// staticIds are kept whatever their payload.
							if (filterOut || key.equals(myKey + sku)) {
								Bundle b = new Bundle();
								b.putString("sku", sku);
								b.putString("token", purchaseToken);
								b.putInt("state", state);
								result.add(b);
							}
						}
						int id = 0;
						total = result.size();
						for (Bundle b: result) {
							notifyPurchasedItems(id++, total, true, b.getInt("state"), b.getString("sku"), b.getString("token"));
						}
						// When nothing matches, the report is the same single loaded=false call
						// used for failures.
						if (total == 0) {
							notifyPurchasedItems(0, 0, false, 0, null, null);
						}
					} else {
						notifyPurchasedItems(0, 0, false, 0, null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyPurchasedItems(0, 0, false, 0, null, null);
				}
			}
		}).start();
	}
	
	public void consumePurchase(final String purchaseToken) {
		new Thread(new Runnable() {
			public void run() {
				// Starts at -1 so a RemoteException reports failure. Only RemoteException is
				// caught here.
				int code = -1;
				try {
					code = billingService.consumePurchase(3, context.getPackageName(),
							purchaseToken);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				notifyPurchaseConsumed(code == 0, purchaseToken);
			}
		}).start();
	}

	/**
	 * Does nothing unless the request code is ACTIVITY_RESULT_PURCHASE.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_RESULT_PURCHASE) {
			// -1 is Activity.RESULT_OK. A cancel or any other result code reports failure.
			if (resultCode == -1) {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				// A missing field or malformed JSON ends in the catch, which reports failure.
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					String purchaseToken = jo.getString("purchaseToken");
					int state = jo.getInt("purchaseState");
					String key = jo.getString("developerPayload");
					// key is the payload built by purchaseItem and is passed back unchanged.
					notifyPurchaseResult(true, state, sku, purchaseToken, key);
				} catch (Exception e) {
					e.printStackTrace();
					notifyPurchaseResult(false, 0, null, null, null);
				}
			} else {
				notifyPurchaseResult(false, 0, null, null, null);
			}
		}
	}

	/**
	 * These are called from the worker threads above. notifyPurchaseResult is also called from
	 * onActivityResult, on whatever thread calls that method.
	 */
	private static native void initNativeBilling(BillingHelper helper);
	private static native void notifySKUDetails(int id, int total, boolean success, String sku, String price, String title, String description);
	private static native void notifyPurchaseResult(boolean success, int state, String sku, String purchaseToken, String key);
	private static native void notifyPurchasedItems(int id, int total, boolean loaded, int state, String sku, String purchaseToken);
	private static native void notifyPurchaseConsumed(boolean success, String purchaseToken);
}
