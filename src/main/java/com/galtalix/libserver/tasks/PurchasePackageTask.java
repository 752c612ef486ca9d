/*
 * Reports a purchase to the server by a GET request and reads a boolean back from an XML result
 * element. The query carries the package id, app, device, transaction and payment type plus a
 * security hash. The URL is built once, and on failure it is saved in default shared preferences
 * under a single key. executeAfterError later replays that exact URL by passing it in the bundle,
 * which skips the building step, and a true result clears the saved URL. Each outcome goes out as
 * a numeric resultCode, and only the first broadcast per task gets through.
 */
package com.galtalix.libserver.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.galtalix.libserver.ExtraPackage;
import com.galtalix.libserver.ServiceReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class PurchasePackageTask extends Task<Bundle, Void, Boolean> {
	private Context mContext;
	private static final String action = "purchasePackage";
	/**
	 * Serves as both the preference key for the saved retry URL and the bundle key that marks a
	 * replay. There is one slot, so a newer failure overwrites an older pending URL.
	 */
	private static final String KEY_URI = "com.galtalix.lib.purchase.backupTransactionURI";
	
	public PurchasePackageTask(Context context) {
		super(context, ServiceReceiver.ACTION_PURCHASE_PACKAGE_RESPONSE);
		mContext = context;
	}

	@Override
	protected Boolean doInBackground(Bundle... param) {

		Bundle bundle = param[0];
		String uri = bundle.getString(KEY_URI); 

		// A bundle without a saved URL is a fresh purchase, and its URL is built here from the
		// bundle fields.
		if (uri == null) {

			ExtraPackage pkg = (ExtraPackage) bundle.getParcelable("package");
			String trId = bundle.getString("paymentId");
			String packageName = bundle.getString("appPackageName");
			String deviceType = bundle.getString("deviceType");
			String deviceModel = bundle.getString("deviceModel");
			String type = bundle.getString("purchaseType");

			if(deviceType == null) deviceType = Build.BRAND;
			if(deviceModel == null) deviceModel = Build.MODEL;

			// deviceType was defaulted just above, so it fails here only when the build brand is
			// null too. Failed validation sends code 3 and saves nothing for retry.
			if (pkg == null || trId == null || packageName == null || deviceType == null) {
				resultIntent.putExtra("resultCode", 3);
				sendResultIntent();
				return false;
			}

			String serverUrl = bundle.getString("serverUrl");  	
			String purchase_deviceid = bundle.getString("purchaseDeviceId");
			boolean isTest = bundle.getBoolean("testing");
			
			// Starts the query with deviceid and its security hash, plus test=1 in test mode.
			String securityParams = makeSecurityGetParams("deviceid", purchase_deviceid, isTest);
			uri = serverUrl.concat("/").concat(action).concat("?")
					.concat(securityParams)
					.concat("&package_id=").concat(String.valueOf(pkg.id))
					.concat("&app_package_name=").concat(URLEncoder.encode(packageName))					
					.concat("&device_type=").concat(URLEncoder.encode(deviceType))
					.concat("&device_model=").concat(URLEncoder.encode(deviceModel))
					.concat("&transaction_id=").concat(URLEncoder.encode(trId))
					.concat("&pay_type=").concat(URLEncoder.encode(type));					
		}
		
		boolean result = false;
		try {
			InputStream is = makeGetRequest(uri);

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			// external entities in the server response are never resolved
			docBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document dom = docBuilder.parse(is);

			Element root = dom.getDocumentElement();

			// Expects a body like <result>true</result>. parseBoolean ignores case, so TRUE also
			// counts. Any other text, another root name or an empty root leaves result false.
			if (root.getNodeName().equalsIgnoreCase("result") && root.getFirstChild() != null) {
				String val = root.getFirstChild().getNodeValue();
				result = Boolean.parseBoolean(val);
			}

		} catch (IOException e) {
			// IOException, which includes non-200 statuses and runtime errors rethrown by
			// makeGetRequest, gives code 2. Any other failure, such as an XML parse error, gives
			// code 3. Both failure paths save the URL for a retry.
			storeDataForFuture(uri);
			resultIntent.putExtra("resultCode", 2);
			sendResultIntent();
		} catch (Exception e) {
			storeDataForFuture(uri);
			resultIntent.putExtra("resultCode", 3);
			sendResultIntent();
		}

		return result;

	}

	@Override
	protected void onPostExecute(Boolean result) {
		int code;
		// Code 1 only for a true result, which also clears any saved retry URL. After an earlier
		// error broadcast, this one is suppressed by the base class.
		if (result) {
			code = 1;
			if (hasPendingPurchase()) {
				clearStoredData();
			}
		}
		else 
			code = 3;

		resultIntent.putExtra("resultCode", code);
		sendResultIntent();
	}	
	
	private void storeDataForFuture(String uri) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
			
		editor.putString(KEY_URI, uri);
		editor.commit();	
	}
	
	private void clearStoredData() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();

		editor.remove(KEY_URI);
		editor.commit();
	}	      
	
	/**
	 * A non-null saved URL means a purchase report is still waiting to be retried.
	 */
	public boolean hasPendingPurchase() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getString(KEY_URI, null) != null;
	}
	
	/**
	 * Puts the saved URL into a new bundle under the same key, so doInBackground uses it as is;
	 * with nothing saved, this does nothing. AsyncTask lets an instance execute only once, so call
	 * this on a task that has not run yet.
	 */
	public void executeAfterError() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		String uri = prefs.getString(KEY_URI, null);

		if (uri != null) {
			Bundle b = new Bundle();
			b.putString(KEY_URI, uri);
			this.execute(b);
		}		
	}
	
}
