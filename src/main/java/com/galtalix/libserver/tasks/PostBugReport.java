/*
 * Sends a bug report string to the server's postBugReport endpoint as the form field "data". On
 * any exception it passes itself and its bundle to TaskSerializer.storeTask. doInBackground
 * returns the Throwable stored in the bundle whatever the request outcome, and the response body
 * is not read.
 */
package com.galtalix.libserver.tasks;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostBugReport extends Task<Bundle, Void, java.lang.Throwable> {

	private Context mContext;
	
	public PostBugReport(Context context) {
		// The empty action is passed because this task does not send a response broadcast.
		super(context, "");
		mContext = context;
	}

	@Override
	protected Throwable doInBackground(Bundle... params) {
		Bundle b = params[0];
		Throwable cause = (Throwable)b.getSerializable("throwable");
		String report = b.getString("report");
		String server = b.getString("serverUrl");
		String uri = String.valueOf(server).concat("/postBugReport");
		
		try {
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(1);
			nameValue.add(new BasicNameValuePair("data", report));
			makePostRequest(uri, nameValue);
		} catch (Exception e) {
			// The whole bundle is stored, including the report and throwable.
			TaskSerializer.storeTask(mContext, this, b);
		}
		
		return cause;
	}

}
