/*
 * Sends analytics events for the host app directly, without broadcasts. The constructor reads the
 * package name and version, starts a session with an account picked by AFServerLib.isNook, and
 * sets device custom variables. Each trackEvent is dispatched at once, and the session stops in
 * finalize.
 */
package com.galtalix.libserver;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class GoogleAnalytics {
	private String mDeviceModel = Build.MODEL;
	private String mDeviceID;
	private String mAppVerName;
	private String mPackageName;
	private GoogleAnalyticsTracker mTracker;

	public GoogleAnalytics(Context ctx) {
		mPackageName = ctx.getApplicationInfo().packageName;
		mTracker = GoogleAnalyticsTracker.getInstance();
		// Get App version
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(mPackageName, 0);
			mAppVerName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			mAppVerName = "";
		}
		mDeviceID = AFServerLib.getDeviceId();
		// Initialize GA tracker
		mTracker.startNewSession(AFServerLib.isNook()?AFServerLib.GA_BN:AFServerLib.GA_AMZN, ctx);
		mTracker.setCustomVar(1, "device", mDeviceModel, 1);
		mTracker.setCustomVar(2, "deviceID", mDeviceID, 1);
	}
	@Override
	protected void finalize() throws Throwable {
		mTracker.stopSession();
		super.finalize();
	}
	/**
	 * Null events are ignored; otherwise category is the event, action the package name, label the
	 * version.
	 */
	public void trackEvent(String event) {
		if(event != null) {
			mTracker.trackEvent(event, mPackageName, mAppVerName, 0);
			mTracker.dispatch();
		}
	}
}
