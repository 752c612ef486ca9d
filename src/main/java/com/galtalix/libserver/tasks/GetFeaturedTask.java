/*
 * Runs the same zip download and extraction as its parent, but reports it under the featured
 * response action.
 */
package com.galtalix.libserver.tasks;

import android.content.Context;

import com.galtalix.libserver.ServiceReceiver;

public class GetFeaturedTask extends GetApplicationsTask {

	public GetFeaturedTask(Context context, String fileName) {
		super(context, ServiceReceiver.ACTION_RESPONSE_FEATURED, fileName);
	}
	
}
