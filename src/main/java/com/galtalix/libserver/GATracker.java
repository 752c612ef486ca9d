/*
 * Receives analytics broadcasts inside the app and forwards them to GoogleAnalyticsTracker.
 * register must run first: it registers the receiver for the three track actions, reads the app's
 * version name, fetches the device id, starts a tracker session and sets two custom variables.
 * onReceive then reports events or app starts and dispatches each one immediately. unregister
 * removes the receiver and stops the session.
 */
package com.galtalix.libserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.UUID;

public class GATracker extends BroadcastReceiver {

	/**
	 * A new random UUID is made each time the class loads, so every action string is unique to
	 * this process run. Only code that reads these constants at runtime can build a matching
	 * intent.
	 */
	private static final String PERMISSION = UUID.randomUUID().toString();
	// News dialog
	public static final String ACTION_NEWS_DIALOG_SHOW = PERMISSION + "update_dialog_show";
	public static final String ACTION_NEWS_DIALOG_CLOSE = PERMISSION + "update_dialog_close";
	public static final String ACTION_NEWS_DIALOG_SKIP_CLICK = PERMISSION + "update_dialog_skip_click";
	public static final String ACTION_NEWS_DIALOG_LATER_CLICK = PERMISSION + "update_dialog_later_click";
	public static final String ACTION_NEWS_DIALOG_UPDATE_CLICK = PERMISSION + "update_dialog_update_click";

	// Shelf
	public static final String ACTION_SHELF_OPEN = PERMISSION + "shelf_open";
	public static final String ACTION_SHELF_CLOSE = PERMISSION + "shelf_close";
	public static final String ACTION_SHELF_GAME_CLICK = PERMISSION + "shelf_game_click";
	public static final String ACTION_SHELF_MORE_GAMES_CLICK = PERMISSION + "shelf_more_games_click";

	// More games
	public static final String ACTION_MORE_GAMES_OPEN = PERMISSION + "more_games_open";
	public static final String ACTION_MORE_GAMES_CLOSE = PERMISSION + "more_games_close";
	public static final String ACTION_MORE_GAMES_CLICK_BUY = PERMISSION + "more_games_click_buy";
	public static final String ACTION_MORE_GAMES_OPEN_SETTINGS = PERMISSION + "more_games_open_settings";

	// Notifications
	public static final String ACTION_NOTIFY_SERVICE_START = PERMISSION + "notification_service_start";
	public static final String ACTION_NOTIFY_TASK_SCHEDULE = PERMISSION + "notification_task_schedule";
	public static final String ACTION_NOTIFY_TASK_SUCCESS = PERMISSION + "notification_task_success";
	public static final String ACTION_NOTIFY_TASK_FAIL = PERMISSION + "notification_task_fail";
	public static final String ACTION_NOTIFY_SHOW = PERMISSION + "notification_show";
	public static final String ACTION_NOTIFY_CLICK = PERMISSION + "notification_click";

	//Feedback dialog
	public static final String ACTION_FEEDBACK_DIALOG_SHOW = PERMISSION + "feedback_dialog_show";
	public static final String ACTION_FEEDBACK_DIALOG_CLOSE = PERMISSION + "feedback_dialog_close";
	public static final String ACTION_FEEDBACK_DIALOG_CLICK_SEND = PERMISSION + "feedback_dialog_send_click";

	//GA broadcast receiver
	public static final String EXTRA_EVENT_CATEGORY = "eventCategory";
	public static final String EXTRA_ITEM_NAME = "name";
	public static final String EXTRA_ITEM_ID = "itemId";
	public static final String EXTRA_EAN = "ean";
	public static final String EXTRA_TRANSACTION_ID = "transactionId";
	public static final String EXTRA_PRICE = "price";
	/**
	 * The three track actions put a "." between the UUID and the name; the other ACTION_ constants
	 * concatenate with no separator.
	 */
	public static final String ACTION_TRACK_PURCHASE = PERMISSION+"."+"ACTION_TRACK_PURCHASE";
	public static final String ACTION_TRACK_EVENT = PERMISSION+"."+"ACTION_TRACK_EVENT";
	public static final String ACTION_TRACK_APP_START = PERMISSION+"."+"ACTION_TRACK_APP_START";

	private GoogleAnalyticsTracker mTracker;
	private String mDeviceModel = Build.MODEL;
	private String mDeviceID;
	private String mAppVerName;
	private String mAccount;
	private String mPackageName;
	/**
	 * Only stores settings; no session starts until register is called.
	 */
	public GATracker(String account, String packageName) {
		mAccount = account;
		mPackageName = packageName;
		mTracker = GoogleAnalyticsTracker.getInstance();
	}
	public void register(Context ctx) {
		// Register as Broadcast Receiver
		IntentFilter filter  = new IntentFilter();
		filter.addAction(ACTION_TRACK_PURCHASE);
		filter.addAction(ACTION_TRACK_EVENT);
		filter.addAction(ACTION_TRACK_APP_START);
		// Only the three track actions are in the filter, so broadcasts with any other ACTION_
		// constant never reach this receiver.
		ctx.registerReceiver(this, filter);

		// Get App version
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(mPackageName, 0);
			mAppVerName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On a missing package the version falls back to an empty string, so labels and paths
			// still build, e.g. "/com.example.app//Model1".
			mAppVerName = "";
		}
		mDeviceID = AFServerLib.getDeviceId();
		// Initialize GA tracker
		mTracker.startNewSession(mAccount, ctx);
		// Custom variable slots 1 and 2 carry the device model and device id, both with scope 1.
		mTracker.setCustomVar(1, "device", mDeviceModel, 1);
		mTracker.setCustomVar(2, "deviceID", mDeviceID, 1);
	}
	public void unregister(Context ctx) {
		try {
			ctx.unregisterReceiver(this);
		}
		catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
		mTracker.stopSession();
	}
	@Override
	public void onReceive(Context ctx, Intent intent) {
		if(ACTION_TRACK_PURCHASE.equals(intent.getAction())) {
			// Purchases are not tracked
		}
		else if(ACTION_TRACK_EVENT.equals(intent.getAction())) {
			// The category comes only from the intent extra; events without one are dropped.
			String eventCategory = intent.getStringExtra(EXTRA_EVENT_CATEGORY);
			if(eventCategory != null) {
				// Category from the extra, action is the package name, label is the version name,
				// value is 0; dispatch sends it at once.
				mTracker.trackEvent(eventCategory, mPackageName, mAppVerName, 0);
				mTracker.dispatch();
			}
		}
		else if(ACTION_TRACK_APP_START.equals(intent.getAction())) {
			// Builds a page path such as "/com.example.app/1.2/Model1" from package name, version
			// name and device model.
			mTracker.trackPageView(""+
					"/"+mPackageName+""+
					"/"+mAppVerName+""+
					"/"+mDeviceModel);
			mTracker.dispatch();
		}
	}
 }
