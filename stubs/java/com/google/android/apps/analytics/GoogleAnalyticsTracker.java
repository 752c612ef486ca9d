package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service's tracker (GoogleAnalyticsTracker of its v1 Android SDK),
 * with only the members GATracker and GoogleAnalytics call. Hits are queued while a session runs
 * and dispatch() writes them to the log, since no analytics service is reached from here.
 */
public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private String mAccount;
	private final String[] mCustomVars = new String[6];
	private final List<String> mPending = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	/**
	 * The context is ignored here, while the real tracker needs it to store queued hits on the
	 * device.
	 */
	public synchronized void startNewSession(String account, Context context) {
		mAccount = account;
	}

	public synchronized boolean setCustomVar(int index, String name, String value, int scope) {
		if (index < 1 || index >= mCustomVars.length) {
			return false;
		}
		mCustomVars[index] = name + "=" + value;
		return true;
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		queue("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized void trackPageView(String page) {
		queue("page " + page);
	}

	/** Sends the queued hits (to the log here); false when there was nothing to send. */
	public synchronized boolean dispatch() {
		if (mPending.isEmpty()) {
			return false;
		}
		for (String hit : mPending) {
			Log.i(TAG, mAccount + " " + hit + " " + java.util.Arrays.toString(mCustomVars));
		}
		mPending.clear();
		return true;
	}

	public synchronized void stopSession() {
		mAccount = null;
		mPending.clear();
	}

	private void queue(String hit) {
		if (mAccount != null) {
			mPending.add(hit);
		}
	}
}
