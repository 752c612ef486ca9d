/*
 * Sends user feedback, with app and device details, as a form POST to the server's /postFeedback
 * path on a background thread, then broadcasts a result. On any failure the input bundle is
 * written to the stored-request cache through TaskSerializer so it can be replayed, and the error
 * broadcast is sent first. The base class broadcasts at most once, so the OK from onPostExecute is
 * then dropped. Replayed runs, marked by the cache flag, broadcast nothing.
 */
package com.galtalix.libserver.tasks;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.galtalix.libserver.SecurityToken;
import com.galtalix.libserver.ServiceReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostFeedback extends Task<Bundle, Void, Boolean> {

	/**
	 * Set from the bundle at the start of the background run and read later by sendResultIntent,
	 * which can run on either thread.
	 */
	private boolean isFromCache = false;

	public PostFeedback(Context context) {
		super(context, ServiceReceiver.ACTION_RESPONSE_FEEDBACK_SENT);
	}

	@Override
	protected Boolean doInBackground(Bundle... params) {

		Bundle b = params[0];
		isFromCache = isTaskFromCache(b);
		String message = b.getString("feedback");
		String email = b.getString("email");
		String serverUrl = b.getString("serverUrl");
		String apName = b.getString("appPackageName");
		String deviceId = b.getString("deviceId");
		String appV = ServiceReceiver.getApplicationVersion(getContext());

		boolean result = false;
		String url = serverUrl + "/postFeedback";

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("message", message));
			nameValuePairs.add(new BasicNameValuePair("appPackageName", apName));
			nameValuePairs.add(new BasicNameValuePair("token", SecurityToken.generate(apName)));
			nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
			nameValuePairs.add(new BasicNameValuePair("appVersion", appV));

			String deviceType = b.getString("deviceType");
			String deviceModel = b.getString("deviceModel");
			// Caller-supplied brand and model win, and the running device's build values are only
			// the fallback.
			if(deviceType == null) deviceType = Build.BRAND;
			if(deviceModel == null) deviceModel = Build.MODEL;
			nameValuePairs.add(new BasicNameValuePair("brand", deviceType));
			nameValuePairs.add(new BasicNameValuePair("model", deviceModel));
			nameValuePairs.add(new BasicNameValuePair("deviceVersion", Build.DISPLAY));
						
			// The email field is optional and is left out of the form entirely when the bundle has
			// none.
			if (email != null) {
				nameValuePairs.add(new BasicNameValuePair("email", email));
			}

			makePostRequest(url, nameValuePairs);
			result = true;

		} catch (IOException e) {
			// The same bundle is stored. If this run was already a replay, the bundle still
			// carries the cache flag, so a repeated failure is queued again and stays silent.
			TaskSerializer.storeTask(getContext(), this, b);
			resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_NETWORK_ERROR);
			sendResultIntent();
		} catch (Exception e) {
			TaskSerializer.storeTask(getContext(), this, b);
			resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_SERVER_ERROR);
			sendResultIntent();
		}

		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the main thread after every run, success or not. After an error the earlier
		// broadcast has already set the sent flag, so this OK is not delivered.
		resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_OK);
		sendResultIntent();
	}

	@Override
	protected void sendResultIntent() {
		if (!isFromCache) {
			super.sendResultIntent();
		}
	}

}
