/*
 * Checks the launching intent for a package and a seller email. If either is missing, it
 * broadcasts a PayPal response with resultCode 2 and finishes. Otherwise it sets the static flag
 * and broadcasts that init is done.
 */
package com.galtalix.libserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseHelperActivity extends Activity {
	private ExtraPackage pkg;
	/**
	 * Static, so the flag is shared by all instances for the life of the process.
	 */
	private static boolean isPayPalInitialized = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		pkg = intent.getParcelableExtra("package");
		String sellerEmail = intent.getStringExtra("sellerEmail");
		if(pkg==null || sellerEmail==null) {
			Intent i = new Intent(ServiceReceiver.ACTION_PAYPAL_RESPONSE);
			i.putExtra("resultCode", 2);
			sendBroadcast(i);
			finish();
			return;
		}
		if(!isPayPalInitialized) {
			isPayPalInitialized=true;
		}
		sendBroadcast(new Intent(ServiceReceiver.ACTION_PAYPAL_INIT_DONE));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
