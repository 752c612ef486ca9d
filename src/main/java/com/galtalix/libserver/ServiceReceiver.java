/*
 * Turns broadcast intents into background server tasks by registering one dynamic receiver for the
 * lifetime of the object, from the constructor until close(). For each request action, the
 * receiver builds a Bundle from the fixed device and server settings, adds that action's own
 * extras and starts the matching task with it. A PayPal purchase goes out to
 * PurchaseHelperActivity, comes back as ACTION_PAYPAL_RESPONSE, then becomes a
 * PurchasePackageTask. That purchase ends in ACTION_PURCHASE_PACKAGE_RESPONSE, which is reported
 * as ACTION_RESPONSE_PURCHASE, with an optional analytics broadcast. Regaining connectivity, and
 * construction itself, replays the tasks TaskSerializer has stored.
 */
package com.galtalix.libserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.galtalix.libserver.tasks.AddScoreTask;
import com.galtalix.libserver.tasks.GetApplicationsTask;
import com.galtalix.libserver.tasks.GetFeaturedTask;
import com.galtalix.libserver.tasks.GetIndexXMLTask;
import com.galtalix.libserver.tasks.GetLatestVersionTask;
import com.galtalix.libserver.tasks.GetNotificationsTask;
import com.galtalix.libserver.tasks.GetPackagesTask;
import com.galtalix.libserver.tasks.GetScoreForGroupTask;
import com.galtalix.libserver.tasks.GetScoreForUserTask;
import com.galtalix.libserver.tasks.PostFeedback;
import com.galtalix.libserver.tasks.PurchasePackageTask;
import com.galtalix.libserver.tasks.TaskSerializer;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class ServiceReceiver {

	//
	// Intent extras to be passed to the actions
	//
	public static final String EXTRA_APP_VERSION = "appVersion";
	public static final String EXTRA_DEVICEID = "deviceId";
	public static final String EXTRA_PURCHASE_DEVICEID = "purchaseDeviceId";
	public static final String EXTRA_DEVICE_TYPE = "deviceType";
	public static final String EXTRA_DEVICE_MODEL = "deviceModel";
	public static final String EXTRA_APP_PACKAGE_NAME = "appPackageName";
	public static final String EXTRA_SERVER_URL = "serverUrl";
	public static final String EXTRA_TESTING = "testing";
	public static final String EXTRA_AKAMAI_URLS = "akamaiUrls"; 
	public static final String EXTRA_GA_ACCOUNT = "googleAnalyticsAccount"; 
	public static final String EXTRA_PAYPAL_APPID = "paypalAppId"; 
	public static final String EXTRA_SELLER_EMAIL = "sellerEmail"; 
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_PACKAGE = "package";
	public static final String EXTRA_PAYMENT_ID = "paymentId";
	public static final String EXTRA_PURCHASE_TYPE = "purchaseType";
	public static final String EXTRA_FILE_NAME = "fileName";
	public static final String EXTRA_FEEDBACK = "feedback";
	public static final String EXTRA_EMAIL = "email";
	public static final String EXTRA_SCORE_VALUE = "scoreValue";
	public static final String EXTRA_SCORE_CATEGORY = "scoreCategory";
	public static final String EXTRA_SCORE_NICK = "scoreNickName";
	public static final String EXTRA_SCORE_DATE = "scoreDate";
	public static final String EXTRA_SCORE_DATE_RANGE = "scoreDateRange";
	public static final String EXTRA_SCORE_MODE = "scoreMode";
	public static final String EXTRA_SCORE_POS_FROM = "scorePosFrom";
	public static final String EXTRA_SCORE_POS_TO = "scorePosTo"; 
	public static final String EXTRA_TIMEZONE = "timezone";

	//
	// Intent extras to be returned from the afServer
	//
	public static final String EXTRA_LATEST_VERSION = "latestVersion";
	public static final String EXTRA_NOTIFICATIONS_LIST = "notificationsList";
	public static final String EXTRA_PACKAGES_LIST = "packagesList";
	public static final String EXTRA_RESULT_CODE = "resultCode";
	public static final String EXTRA_SCORE_RESULT = "scoreResult";
	public static final String EXTRA_SCORE_RESULT_LIST = "scoreResultList";
	public static final String EXTRA_SCORE_TOTAL = "scoreTotal";

	/**
	 * None of these codes is 0, so a response whose EXTRA_RESULT_CODE is missing (read with
	 * default 0) matches no case in the switches below.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_NETWORK_ERROR = 2;
	public static final int RESULT_SERVER_ERROR = 3;
	public static final int RESULT_CANCELLED = 4;

	// used to make completely unique permission identifiers
	public static final String PERMISSION = UUID.randomUUID().toString();

	//
	// Possible intent actions
	//
	public static final String ACTION_GET_PACKAGES = PERMISSION + ".ACTION_GETPACKAGES";
	public static final String ACTION_GET_APPLICATIONS = PERMISSION + ".ACTION_GETAPPLICATIONS";
	public static final String ACTION_GET_INDEX_XML = PERMISSION + ".ACTION_GETINDEXXML";
	public static final String ACTION_GET_LATEST_VERSION = PERMISSION + ".ACTION_GETLATESTVERSION";
	public static final String ACTION_POST_FEEDBACK = PERMISSION + ".ACTION_POST_FEEDBACK";
	public static final String ACTION_POST_SCORE = PERMISSION + ".ACTION_POST_SCORE";
	public static final String ACTION_GET_SCORE_FOR_USER = PERMISSION + ".ACTION_GET_SCORE_FOR_USER";
	public static final String ACTION_GET_SCORE_FOR_GROUP = PERMISSION + ".ACTION_GET_SCORE_FOR_GROUP";
	public static final String ACTION_GET_NOTIFICATIONS = PERMISSION + ".ACTION_GET_NOTIFICATIONS";
	public static final String ACTION_GET_FEATURED = PERMISSION + ".ACTION_GETFEATURED";

	public static final String ACTION_PURCHASE_PACKAGE = PERMISSION + ".ACTION_PURCHASE_PACKAGE";

	/**
	 * Of the response actions, only ACTION_RESPONSE_PURCHASE is sent by this class, and none of
	 * them is in the receiver's filter; they are meant for listeners elsewhere.
	 */
	public static final String ACTION_RESPONSE_PACKAGES = PERMISSION + ".ACTION_RECVPACKAGES";
	public static final String ACTION_RESPONSE_PURCHASE = PERMISSION + ".ACTION_RECVPURCHASE";
	public static final String ACTION_RESPONSE_APPLICATIONS = PERMISSION + ".ACTION_RECVAPPS";
	public static final String ACTION_RESPONSE_INDEX_XML = PERMISSION + ".ACTION_RECVINDEXXML";
	public static final String ACTION_RESPONSE_FEATURED = PERMISSION + ".ACTION_RECVFEATURED";
	public static final String ACTION_RESPONSE_LATEST_VERSION = PERMISSION + ".ACTION_RECVLATEST_VERSION";
	public static final String ACTION_RESPONSE_FEEDBACK_SENT = PERMISSION + ".ACTION_RECFEEDBACKSENT";
	public static final String ACTION_RESPONSE_NOTIFICATIONS = PERMISSION + ".ACTION_RECNOTIFICATIONS";
	public static final String ACTION_RESPONSE_SCORE_SENT = PERMISSION + ".ACTION_RECSCORESENT";
	public static final String ACTION_RESPONSE_SCORE_FOR_USER = PERMISSION + ".ACTION_RECSCOREFORUSER";
	public static final String ACTION_RESPONSE_SCORE_FOR_GROUP = PERMISSION + ".ACTION_RECSCOREFORGROUP";

	/**
	 * The first two of these are in the receiver's filter and drive the purchase flow;
	 * ACTION_PAYPAL_INIT_DONE is not registered here.
	 */
	public static final String ACTION_PAYPAL_RESPONSE = PERMISSION + ".ACTION_PAYPALRESPONSE";
	public static final String ACTION_PURCHASE_PACKAGE_RESPONSE = PERMISSION + ".ACTION_PKGPURCHRESPONSE";
	public static final String ACTION_PAYPAL_INIT_DONE = PERMISSION + ".ACTION_PAYPAL_INIT_DONE";

	//
	// Member variables
	//
	private String mDeviceId;
	private String mPurchaseDeviceId;
	/**
	 * These Build defaults only hold until the constructor runs, which assigns both from its
	 * arguments even when those are null.
	 */
	private String mDeviceType = Build.BRAND;
	private String mDeviceModel = Build.MODEL;
	private String mAppPackageName;
	private String mServerUrl;
	private boolean mTesting;
	private String mPayPalAppId;
	private String mSellerEmail;
	private String mGAAccount;

	/**
	 * Used to register and unregister the receivers and to send broadcasts; tasks are instead
	 * started with the context handed to onReceive.
	 */
	private Context mContext;
	private Receiver mReceiver;
	private GATracker mGATracker;
	
	//
	// Internal receiver class
	//
	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch below compares against one action; an action outside the filter
			// registered in the constructor never arrives here.
			String action = intent.getAction();

			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// Stored tasks are replayed only when an active network reports connected; a
				// disconnect broadcast is ignored.
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null && ni.isConnected())
					TaskSerializer.runStoredTasks(context);

			} else if (ACTION_GET_PACKAGES.equals(action)) {
				Bundle extras = makeBundle();
				new GetPackagesTask(context).execute(extras);
				
			} else if (ACTION_GET_LATEST_VERSION.equals(action)) {
				Bundle extras = makeBundle();
				new GetLatestVersionTask(context).execute(extras);
				
			} else if (ACTION_GET_INDEX_XML.equals(action)) {
				Bundle extras = makeBundle();
				new GetIndexXMLTask(context).execute(extras);
				
			} else if (ACTION_GET_APPLICATIONS.equals(action)) {
				Bundle extras = makeBundle();
				// EXTRA_URL is copied through even if absent, in which case a null string is put
				// in the bundle; the file name goes to the task constructor rather than the
				// bundle.
				extras.putString(EXTRA_URL, intent.getStringExtra(EXTRA_URL));
				String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
				new GetApplicationsTask(context, fileName).execute(extras);
				
			} else if (ACTION_GET_FEATURED.equals(action)) {
				Bundle extras = makeBundle();
				extras.putString(EXTRA_URL, intent.getStringExtra(EXTRA_URL));
				String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
				new GetFeaturedTask(context, fileName).execute(extras);
				
			} else if (ACTION_POST_FEEDBACK.equals(action)) {
				Bundle extras = makeBundle();
				extras.putString(EXTRA_FEEDBACK, intent.getStringExtra(EXTRA_FEEDBACK));
				// The email is added only when the caller supplied one, so the task sees no
				// EXTRA_EMAIL key at all rather than a null value.
				if (intent.getStringExtra(EXTRA_EMAIL) != null)
					extras.putString(EXTRA_EMAIL, intent.getStringExtra(EXTRA_EMAIL));
				new PostFeedback(context).execute(extras);
				
			} else if (ACTION_POST_SCORE.equals(action)) {
				Bundle extras = makeBundle();
				extras.putString(EXTRA_SCORE_CATEGORY, intent.getStringExtra(EXTRA_SCORE_CATEGORY));
				extras.putString(EXTRA_SCORE_NICK, intent.getStringExtra(EXTRA_SCORE_NICK));
				extras.putLong(EXTRA_SCORE_VALUE, intent.getLongExtra(EXTRA_SCORE_VALUE, 0));
				// Date.getTime() returns milliseconds since the epoch, so the GMT zone of the
				// Calendar does not change the stored value; the score date is the moment the
				// broadcast is handled, not a caller-supplied time.
				extras.putLong(EXTRA_SCORE_DATE, 
						   Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime().getTime());
				new AddScoreTask(context).execute(extras);
				
			} else if (ACTION_GET_SCORE_FOR_USER.equals(action)) {
				Bundle extras = makeBundle();
				extras.putString(EXTRA_SCORE_CATEGORY, intent.getStringExtra(EXTRA_SCORE_CATEGORY));
				extras.putString(EXTRA_SCORE_DATE_RANGE, intent.getStringExtra(EXTRA_SCORE_DATE_RANGE));
				extras.putInt(EXTRA_SCORE_MODE, intent.getIntExtra(EXTRA_SCORE_MODE, 0));
				// The device's default time zone ID is sent so score queries can be bucketed by
				// the user's local day; the score date sent with new scores carries no zone.
				extras.putString(EXTRA_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
				new GetScoreForUserTask(context).execute(extras);
				
			} else if (ACTION_GET_SCORE_FOR_GROUP.equals(action)) {
				Bundle extras = makeBundle();
				extras.putString(EXTRA_SCORE_CATEGORY, intent.getStringExtra(EXTRA_SCORE_CATEGORY));
				extras.putString(EXTRA_SCORE_DATE_RANGE, intent.getStringExtra(EXTRA_SCORE_DATE_RANGE));
				extras.putInt(EXTRA_SCORE_POS_FROM, intent.getIntExtra(EXTRA_SCORE_POS_FROM, 0));
				extras.putInt(EXTRA_SCORE_POS_TO, intent.getIntExtra(EXTRA_SCORE_POS_TO, 0));
				extras.putInt(EXTRA_SCORE_MODE, intent.getIntExtra(EXTRA_SCORE_MODE, 0));
				extras.putString(EXTRA_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
				new GetScoreForGroupTask(context).execute(extras);
				
			} else if (ACTION_GET_NOTIFICATIONS.equals(action)) {
				Bundle extras = makeBundle();
				extras.putString(EXTRA_URL, intent.getStringExtra(EXTRA_URL));
				new GetNotificationsTask(context).execute(extras);

			} else if (ACTION_PURCHASE_PACKAGE.equals(action)) {
				Bundle extras;

				// A missing or unreadable package extra leaves pkg null, and the request is
				// dropped without any response broadcast.
				ExtraPackage pkg = intent.getParcelableExtra(EXTRA_PACKAGE);

				if (pkg != null) {

					if (pkg.payType == ExtraPackage.PayType.PayPal) {
						// PayPal package, launch Activity
						Intent i = new Intent(context, PurchaseHelperActivity.class);
						// The activity is started from a receiver context rather than an Activity,
						// which Android only allows with FLAG_ACTIVITY_NEW_TASK.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						i.putExtra(EXTRA_SELLER_EMAIL, mSellerEmail);
						i.putExtra(EXTRA_PAYPAL_APPID, mPayPalAppId);
						i.putExtra(EXTRA_PACKAGE, pkg);
						context.startActivity(i);
						
						if(mGATracker != null) {
							// The tracking intent is built here but held back; it gets a
							// transactionId on PayPal success and is only broadcast once the
							// purchase response reports RESULT_OK.
							mTrackPurchaseIntent = new Intent(GATracker.ACTION_TRACK_PURCHASE);
							mTrackPurchaseIntent.putExtra("itemId", String.valueOf(pkg.id));
							mTrackPurchaseIntent.putExtra("name", pkg.title);
							mTrackPurchaseIntent.putExtra("price", pkg.price);
						}
						
					} else {
						// not a PayPal package, skip to purchase task
						extras = makeBundle();

						ExtraPackage parcel = intent.getParcelableExtra(EXTRA_PACKAGE);
						extras.putParcelable(EXTRA_PACKAGE, parcel);
						// Non-PayPal purchases have no external transaction, so a random UUID
						// serves as the payment id, and the pay type is sent by enum name, for
						// example "PayPal" for ExtraPackage.PayType.PayPal.
						extras.putString(EXTRA_PAYMENT_ID, UUID.randomUUID().toString());
						extras.putString(EXTRA_PURCHASE_TYPE, parcel.payType.name());
						new PurchasePackageTask(context).execute(extras);
					}
				}

			} else if(ACTION_PAYPAL_RESPONSE.equals(action)) {
				// response from PurchaseHelperActivity

				switch(intent.getIntExtra(EXTRA_RESULT_CODE, 0)) {
					// On success, the package and the PayPal payment id returned by the activity
					// are forwarded to the purchase task, reusing the same bundle layout as the
					// non-PayPal branch.
					case RESULT_OK:

						Bundle extras = makeBundle();

						ExtraPackage parcel = intent.getParcelableExtra(EXTRA_PACKAGE);
						extras.putParcelable(EXTRA_PACKAGE, parcel);
						String trId = intent.getStringExtra(EXTRA_PAYMENT_ID);
						extras.putString(EXTRA_PAYMENT_ID, trId);
						extras.putString(EXTRA_PURCHASE_TYPE, parcel.payType.name());
						if(mGATracker != null && mTrackPurchaseIntent != null) { 
							mTrackPurchaseIntent.putExtra("transactionId", trId);
						}	
						
						new PurchasePackageTask(context).execute(extras);
						break;
						
					// Errors and cancellations are reported to listeners straight away without
					// contacting the server; RESULT_NETWORK_ERROR and any other code fall through
					// with no broadcast.
					case RESULT_SERVER_ERROR:
						sendBroadcast(new Intent(ACTION_RESPONSE_PURCHASE).putExtra(EXTRA_RESULT_CODE, RESULT_SERVER_ERROR));
						break;

					case RESULT_CANCELLED:
						sendBroadcast(new Intent(ACTION_RESPONSE_PURCHASE).putExtra(EXTRA_RESULT_CODE, RESULT_CANCELLED));
						break;
				}

			} else if(ACTION_PURCHASE_PACKAGE_RESPONSE.equals(action)) {
				// response from PurchasePackageTask

				boolean error = false;
				// Any code other than RESULT_OK, including a missing extra read as 0, counts as
				// failure.
				switch(intent.getIntExtra(EXTRA_RESULT_CODE, 0)) {
					case RESULT_OK:
						sendBroadcast(new Intent(ACTION_RESPONSE_PURCHASE).putExtra(EXTRA_RESULT_CODE, RESULT_OK)); 
						if(mGATracker != null && mTrackPurchaseIntent != null) {
							// The purchase is tracked only after the server confirms it, so
							// cancelled or failed purchases never reach analytics.
							sendBroadcast(mTrackPurchaseIntent);
						}
						break;
					
					default: error = true;  
				}
				if (error) {
					// purchase was not successful, try again in 10 seconds
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							new PurchasePackageTask(context).executeAfterError();
						}
					}, 10000);
				}
			}
		}
		
		/**
		 * Builds the fields shared by every request from the values the constructor set; callers
		 * add their action-specific extras to the returned bundle.
		 */
		private Bundle makeBundle() {
			Bundle extras = new Bundle();

			extras.putString(EXTRA_DEVICEID, mDeviceId);
			extras.putString(EXTRA_PURCHASE_DEVICEID, mPurchaseDeviceId);
			extras.putString(EXTRA_DEVICE_TYPE, mDeviceType);
			extras.putString(EXTRA_DEVICE_MODEL, mDeviceModel);
			extras.putString(EXTRA_APP_PACKAGE_NAME, mAppPackageName);
			extras.putString(EXTRA_SERVER_URL, mServerUrl);
			extras.putBoolean(EXTRA_TESTING, mTesting);
			return extras;
		}

		/**
		 * Holds one pending purchase-tracking intent per receiver; a later PayPal purchase
		 * replaces it, and it is not cleared after being sent.
		 */
		private Intent mTrackPurchaseIntent;

	} // end class Receiver

	//
	// Constructor
	//
	public ServiceReceiver(Context context, String purchaseDeviceId, String deviceType, 
						   String deviceModel, String serverUrl, String payPalAppId,
						   String sellerEmail, String aGAccount, boolean aTesting) {

		mPurchaseDeviceId = purchaseDeviceId;
		// The device id comes from AFServerLib rather than the arguments, while the purchase
		// device id is taken as given.
		mDeviceId = AFServerLib.getDeviceId();
		mDeviceType = deviceType;
		mDeviceModel = deviceModel;
		mServerUrl = serverUrl;
		mPayPalAppId = payPalAppId;
		mSellerEmail = sellerEmail;
		mGAAccount = aGAccount;
		mTesting = aTesting;
		mContext = context;

		// The package name of the hosting application is sent with every request through
		// makeBundle.
		mAppPackageName = mContext.getApplicationInfo().packageName;

		// The receiver must be registered before runStoredTasks below so that responses from
		// replayed tasks, and a later connectivity change, can be handled.
		mReceiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(ACTION_GET_PACKAGES);
		filter.addAction(ACTION_PURCHASE_PACKAGE);
		filter.addAction(ACTION_PAYPAL_RESPONSE);
		filter.addAction(ACTION_PURCHASE_PACKAGE_RESPONSE);
		filter.addAction(ACTION_GET_INDEX_XML);
		filter.addAction(ACTION_GET_APPLICATIONS);
		filter.addAction(ACTION_GET_FEATURED);
		filter.addAction(ACTION_GET_LATEST_VERSION);
		filter.addAction(ACTION_POST_FEEDBACK);
		filter.addAction(ACTION_POST_SCORE);
		filter.addAction(ACTION_GET_SCORE_FOR_USER);
		filter.addAction(ACTION_GET_SCORE_FOR_GROUP);
		filter.addAction(ACTION_GET_NOTIFICATIONS);
		mContext.registerReceiver(mReceiver, filter);

		// Analytics is optional; with a null account, mGATracker stays null and every tracking
		// step in the purchase flow is skipped.
		if (mGAAccount != null) {
			mGATracker = new GATracker(mGAAccount, mAppPackageName);
			mGATracker.register(mContext);
		}
		
		// Tasks that TaskSerializer stored earlier are retried once on construction, in addition
		// to on each reconnect.
		TaskSerializer.runStoredTasks(mContext);
	} 

	//
	// Destructor
	//
	public void close() {
		// Unregistering a receiver that is not registered, for example on a second call to
		// close(), throws; the exception is printed and ignored so the tracker below is still
		// unregistered.
		try {
			mContext.unregisterReceiver(mReceiver);
		}
		catch (Exception e) { e.printStackTrace(); }
		
		if (mGATracker != null) mGATracker.unregister(mContext);
	}

	//
	// Get application version
	//
	public static String getApplicationVersion(Context context) {
		// Returns the empty string when the package manager cannot find the calling package, and
		// otherwise the manifest's versionName as reported.
		String appVerName = "";
		try {
			String packageName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			appVerName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appVerName;
	}
	
	/**
	 * Sends through the stored context, so the broadcast reaches any receiver registered for the
	 * intent's action.
	 */
	private void sendBroadcast(Intent intent) {
		mContext.sendBroadcast(intent);
	}

} // end of class ServiceReceiver
