package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's billing service, the other end of IInAppBillingService. It sells the
 * products a test adds and answers unpaid: the purchase screen closes without payment and nothing
 * is owned, unless a test's own call to pay(sku) lets the next purchase of that product through.
 */
public class PlayBilling extends IInAppBillingService.Stub {
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private final Context context;
	private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	private final Set<String> paid = new HashSet<String>();
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();

	public PlayBilling(Context context) {
		this.context = context;
	}

	public synchronized void addProduct(String sku, String price, String title, String description) throws JSONException {
		products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
				.put("title", title).put("description", description));
	}

	public synchronized void pay(String sku) {
		paid.add(sku);
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (products.containsKey(sku)) {
				details.add(products.get(sku).toString());
			}
		}
		Bundle result = response(0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	/**
	 * Answers 4 (item unavailable) for an unknown product and 7 (already owned) for an owned one,
	 * else a buy intent that starts the purchase screen.
	 */
	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!products.containsKey(sku)) {
			return response(4);
		}
		if (owned.containsKey(sku)) {
			return response(7);
		}
		Intent screen = new Intent(ACTION_PURCHASE).putExtra("packageName", packageName).putExtra("sku", sku)
				.putExtra("developerPayload", developerPayload);
		Bundle result = response(0);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
		return result;
	}

	/**
	 * What the purchase screen started by a buy intent hands back when it closes: RESULT_OK with
	 * the purchase when the product was paid for, else RESULT_CANCELED with no data, as when the
	 * user leaves the screen.
	 */
	public synchronized ActivityResult closePurchaseScreen(Intent screen) throws JSONException {
		String sku = screen.getStringExtra("sku");
		if (!paid.remove(sku)) {
			return new ActivityResult(Activity.RESULT_CANCELED, null);
		}
		JSONObject purchase = new JSONObject().put("orderId", UUID.randomUUID().toString())
				.put("packageName", screen.getStringExtra("packageName")).put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", screen.getStringExtra("developerPayload"))
				.put("purchaseToken", UUID.randomUUID().toString());
		owned.put(sku, purchase);
		return new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", ""));
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : owned.values()) {
			data.add(purchase.toString());
			signatures.add("");
		}
		Bundle result = response(0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	/**
	 * Answers 0 when the token belongs to an owned product, which is then no longer owned, else 8
	 * (item not owned).
	 */
	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
			if (entry.getValue().optString("purchaseToken").equals(purchaseToken)) {
				owned.remove(entry.getKey());
				return 0;
			}
		}
		return 8;
	}

	private static Bundle response(int code) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", code);
		return result;
	}
}
