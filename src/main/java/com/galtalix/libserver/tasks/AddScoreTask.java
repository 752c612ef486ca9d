/*
 * Sends one score to the server's addScore endpoint as a GET request and reports whether the
 * server answered true. The request carries security parameters built from the device id, plus
 * device type, package, timestamp, nickname, category and value, each URL-encoded. A failed
 * request is stored through TaskSerializer so it can run again, and a task rebuilt from that store
 * sends no result broadcasts.
 */
package com.galtalix.libserver.tasks;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.galtalix.libserver.ServiceReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AddScoreTask extends Task<Bundle, Void, Boolean> {
	
	private static final String action = "/addScore";
	/**
	 * Set at the start of doInBackground; when true, sendResultIntent sends nothing.
	 */
	private boolean isFromCache = false;

	public AddScoreTask(Context context) {
		super(context, ServiceReceiver.ACTION_RESPONSE_SCORE_SENT);
	}
	
	@Override
	protected Boolean doInBackground(Bundle... params) {	
		
		Bundle bundle = params[0];
		
		isFromCache = isTaskFromCache(bundle);
		
		String server = bundle.getString("serverUrl"),
				appPkg = bundle.getString("appPackageName"),
				deviceid = bundle.getString("deviceId");
		
		boolean isTest = bundle.getBoolean("testing");
		
		String deviceType = bundle.getString("deviceType");
		if (deviceType == null) {
			// Falls back to the device brand when the caller gave no type.
			deviceType = Build.BRAND;
		}
		
		String security = makeSecurityGetParams("deviceid", deviceid, isTest);
		String nick = bundle.getString("scoreNickName"),
		category = bundle.getString("scoreCategory");
		// A missing value becomes 0 and a missing date becomes the current time in milliseconds.
		long value = bundle.getLong("scoreValue", 0),
				timestamp = bundle.getLong("scoreDate", (new Date()).getTime());
		
		boolean result = false;
		
		String uri = server + 
				action + "?" + 
				security + "&" +
				"device_type=" + URLEncoder.encode(deviceType) + "&" +
				"app_package_name=" + URLEncoder.encode(appPkg) + "&" +
				"timestamp=" + URLEncoder.encode(String.valueOf(timestamp)) + "&" +
				"nick=" + URLEncoder.encode(nick) + "&" +
				"category=" + URLEncoder.encode(category) + "&" +
				"value=" + URLEncoder.encode(String.valueOf(value));
		
		try {
			InputStream is = makeGetRequest(uri);
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            is.close();
            Element root = dom.getDocumentElement();
            
            // The root must be named result, in any case; Boolean.parseBoolean turns "TRUE" into
            // true and any other text into false, and an empty root also gives false.
            if (root.getNodeName().equalsIgnoreCase("result") && root.getFirstChild() != null) {
            	String val = root.getFirstChild().getNodeValue();
                result = Boolean.parseBoolean(val);
            } 
		}
		catch(IOException ioe) {
			// The task is stored for a retry before reporting; result stays false, and
			// onPostExecute still runs with it afterwards.
			TaskSerializer.storeTask(getContext(), this, bundle);
			resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_NETWORK_ERROR);
			sendResultIntent();
		}
		catch(Exception e) {
			TaskSerializer.storeTask(getContext(), this, bundle);
			resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_SERVER_ERROR);
			sendResultIntent();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		resultIntent.putExtra("resultCode", result ? ServiceReceiver.RESULT_OK : ServiceReceiver.RESULT_SERVER_ERROR);
		
		sendResultIntent();
	}
	
	@Override
	protected void sendResultIntent() {
		// Replayed tasks run silently, so the receiver hears only about fresh submissions.
		if (!isFromCache) {
			super.sendResultIntent();
		}
	}

}
