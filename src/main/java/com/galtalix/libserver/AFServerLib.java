/*
 * Keeps one process-wide client for a companion service. init() builds the instance, probes the
 * device to set the static DEVICE_TYPE and DEVICE_CODE, and starts the first service that resolves
 * a fixed action. Requests go out as broadcasts named by ServiceReceiver actions, carrying their
 * arguments as extras. The inner Receiver turns response broadcasts back into ResultCode values
 * and passes them to whichever listener was set through the matching setter. Static scale fields,
 * computed once in the constructor from display metrics, feed the pixel-conversion helpers, and
 * close() tears everything down so init() can run again.
 */
package com.galtalix.libserver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton reached through init() and getInstance(); instance methods use mContext, mPackagesDb
 * and mServiceReceiver, so they need a live instance between init() and close().
 */
public class AFServerLib {

    /**
     * Device-type values compared case-insensitively against DEVICE_TYPE; init() assigns one of
     * them, paired with a one-letter DEVICE_CODE.
     */
    public static final String NOOK = "nook";

    /**
     * Holds "generic", the same string the constructor falls back to for deviceName, and
     * isKindle() also accepts a brand equal to it.
     */
    public static final String KINDLE = "generic";

    public static final String SAMSUNG = "samsung";

    public static final String NABI = "nabi";

    public static final String GOOGLE = "google";

    public static final String TABEO = "tabeo";

    /**
     * Receiver opens this name inside getAdsDirectory() when the applications response arrives, so
     * it must match the fileName extra sent by getMoreGamesFile.
     */
    public static final String FILENAME_MOREGAMES = "moregames.xml";

    /**
     * Receiver opens this name inside getAdsDirectory() when the featured response arrives, paired
     * with the extra sent by getShelfFile.
     */
    public static final String FILENAME_SHELF = "shelf.xml";

    /**
     * onReceiveCachedPackages is called synchronously from getPackages() with database contents;
     * onReceivePackages comes later from Receiver with the service's answer.
     */
    public interface ReceivePackageListener {
        void onReceivePackages(ResultCode resultCode, List<ExtraPackage> packages);
        void onReceiveCachedPackages(List<ExtraPackage> packages);
    }

    /**
     * Receives the fields of a three-element JSON array, plus the app's own package name taken
     * from the receiving context rather than from the response.
     */
    public interface ReceiveVersionListener {
        void onReceiveLatestVersion(ResultCode resultCode, String latestVersion,
                                    String packageName, String fullVersionEAN, String updateTxt);
    }

    public interface ReceiveMoregamesListener {
        void onReceiveMoreGames(ResultCode resultCode, File moregames);
    }

    public interface ReceiveFeedbackResultListener {
        void onFeedbackSent(ResultCode resultCode);
    }

    public interface ReceivePurchaseListener {
        void onReceivePurchaseResult(ResultCode resultCode);
    }

    public interface ReceiveScoreResultListener {
        void onScoreSent(ResultCode resultCode);
    }

    public interface ReceiveScoreByUserListener {
        void onScoreByUser(ResultCode resultCode, ScoreResult scoreResult, int total);
    }

    public interface ReceiveScoreByGroupListener {
        void onScoreByGroup(ResultCode resultCode, List<ScoreResult> scoreResultList);
    }

    public interface ReceiveNotificationsListener {
        void onReceiveNotifications(ResultCode resultCode, List<Notification> notifications);
    }

    public interface ReceivePayPalInitListener {
        void onPayPalInitDone();
    }

    public interface ReceiveIndexXMLListener {
        void onReceiveIndexXML(ResultCode resultCode, AkamaiURL akamaiURL);
    }

    public interface ReceiveShelfListener {
        void onReceiveShelf(ResultCode resultCode, File shelf);
    }

    /**
     * Built by Receiver.getResult from an integer extra; any integer that matches none of the four
     * service constants becomes ServerError.
     */
    public static enum ResultCode {
        OK, Cancelled, NetworkError, ServerError
    }

    /**
     * Sent over the wire by name(), so renaming a constant changes the value the request carries.
     */
    public static enum DateRange {
        Today, ThisWeek, AllTime
    }

    /**
     * Sent by ordinal(), so reordering these constants changes the number each mode sends.
     */
    public static enum ScoreMode {
	SUM, TOP, LAST
    }

    /**
     * Serializable so it can travel as an intent extra between the service side and Receiver; the
     * fixed serialVersionUID must stay unchanged while both sides exchange it.
     */
    public static class ScoreResult implements Serializable {

        private static final long serialVersionUID = -8953122400411460693L;

        public final int position;

        public final String category;

        public final String nick;

        public final long score;

        public ScoreResult(int position, String category, String nick, long score) {
            this.position = position;
            this.category = category;
            this.nick = nick;
            this.score = score;
        }
    }

    /**
     * Stays NOOK until init() detects otherwise, and keeps its prior value if detection throws.
     */
    public static String DEVICE_TYPE = NOOK;

    /**
     * Stays "x" until init() sets a detected code; it changes together with DEVICE_TYPE.
     */
    public static String DEVICE_CODE = "x";

    /**
     * Set by init() from the manifest meta-data key "extent_market"; false when that key is absent
     * or not a Boolean.
     */
    public static boolean EXTENT_MARKET = false;

    public static boolean IS_SAMSUNG = false;

    /**
     * Display density, set by the constructor; stays 1 if the constructor got a null context.
     */
    public static float SCALE = 1;

    /**
     * Ratio of the screen to a 600x1024 reference in the current orientation, taking the smaller
     * axis ratio.
     */
    public static float REAL_SCALE = 1.0f;

    /**
     * Set by the constructor when the shorter screen side exceeds 1000 px; this is independent of
     * isOva(), which checks the model.
     */
    public static boolean IS_OVA = false;

    /**
     * Set by the constructor when the shorter side is over 600 px but not over 1000 px; this is
     * independent of isHum().
     */
    public static boolean IS_HUM = false;

    /**
     * Passed to ServiceReceiver when the constructor runs, so it must be set before init() to have
     * an effect.
     */
    public static boolean TESTING_MODE = false;

    /**
     * Read by the constructor for ServiceReceiver and by setBugReportingEnabled for CrashHandler;
     * changes after init() reach only the latter.
     */
    public static String SERVER_URL = "https://api.example";

    public static String AKAMAI_SERVER_URL = "http://cdn.example";

    /**
     * Like SERVER_URL, copied into ServiceReceiver at construction.
     */
    public static String PAYPAL_APP_ID = "YOUR_PAYPAL_APP_ID";

    public static String PAYPAL_SELLER_EMAIL = "seller@shop.example";

    /**
     * The constructor passes GA_BN when isNook() holds and GA_AMZN otherwise.
     */
    public static String GA_BN = "YOUR_GA_TRACKING_ID_BN";

    public static String GA_AMZN = "YOUR_GA_TRACKING_ID_AMZN";

    private static final String SCORE_CATEGORY_DEFAULT = "default";

    /**
     * Brand match, case-insensitive, against either of two values.
     */
    public static boolean isNook() {
        return NOOK.equalsIgnoreCase(Build.BRAND) || "bookworms".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * True for every model except the three listed; it does not check the brand, so
     * getAdsDirectory and getDeviceId call it only after isNook().
     */
    public static boolean isNewNook() {
        return !Build.MODEL.equalsIgnoreCase("BNTV250") && !Build.MODEL.equalsIgnoreCase("BNTV250A")
                        && !Build.MODEL.equalsIgnoreCase("BNRV200");
    }

    /**
     * True when the manufacturer or the brand matches one fixed value, or when the brand equals
     * KINDLE's "generic".
     */
    public static boolean isKindle() {
        return Build.MANUFACTURER.equalsIgnoreCase("Amazon") ||
                Build.BRAND.equalsIgnoreCase("Amazon") || KINDLE.equalsIgnoreCase(Build.BRAND) || "Amazon".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Excludes the HD model codes below and the model "Swift".
     */
    public static boolean isKindleFire() {
        return isKindle() && !isKindleFireHD() && !Build.MODEL.equalsIgnoreCase("Swift");
    }

    /**
     * True when either HD check matches; each of them already requires isKindle().
     */
    public static boolean isKindleFireHD() {
        return isKindleFireHD7() || isKindleFireHD9();
    }

    public static boolean isKindleFireHD7() {
        return isKindle() && (Build.MODEL.equalsIgnoreCase("KFTT") || Build.MODEL.equalsIgnoreCase("KFOT"));
    }

    public static boolean isKindleFireHD9() {
        return isKindle() && (Build.MODEL.equalsIgnoreCase("KFJWI") || Build.MODEL.equalsIgnoreCase("KFJWA"));
    }

    public static boolean isHum() {
        return isNook() && Build.MODEL.equalsIgnoreCase("BNTV400");
    }

    public static boolean isOva() {
        return isNook() && Build.MODEL.equalsIgnoreCase("BNTV600");
    }

    /**
     * Of the type constants, only KINDLE gets past the five exclusions, and the device must also
     * pass isKindle(), so both the detected store and the hardware have to agree.
     */
    public static boolean needFixHandleButtonPadding() {
        return !DEVICE_TYPE.equalsIgnoreCase(NOOK) && !DEVICE_TYPE.equalsIgnoreCase(SAMSUNG)
                && !DEVICE_TYPE.equalsIgnoreCase(GOOGLE) && !DEVICE_TYPE.equalsIgnoreCase(TABEO)
                && !DEVICE_TYPE.equalsIgnoreCase(NABI) && isKindle();
    }

    /**
     * Adds 0.5 before truncating, which rounds positive values half up: SCALE 1.5, dp 3 gives 4.5
     * + 0.5 = 5.0, so 5.
     */
    public static int DP_to_PX(int dp) {
        return (int) (SCALE * dp + 0.5f);
    }

    /**
     * Also applies REAL_SCALE: SCALE 2, REAL_SCALE 1.25, dp 10 gives 25 + 0.5 = 25.5, truncated to
     * 25.
     */
    public static int SCALE(int dp) {
        return (int) (SCALE * REAL_SCALE * dp + 0.5f);
    }

    /**
     * Unlike the int overload, this uses density only, without REAL_SCALE and without rounding.
     */
    public static float SCALE(float dp) {
        return SCALE * dp;
    }


    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * the next line means it exists.
     */
    public boolean IsGameExists(String packName) {
        boolean result = false;
        try {
            mContext.getPackageManager().getPackageInfo(packName, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return result;
    }

    /**
     * Looks up the app's own manifest meta-data bundle and returns the raw value, or null when
     * there is no bundle, no such key, or the lookup throws.
     */
    public static Object GetMetaData(Context context, String key) {
        try {
            ApplicationInfo ai;
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (ai != null && ai.metaData != null) {

                return ai.metaData.get(key);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A value stored as a string such as "true" fails the cast and yields false, the same as a
     * missing key.
     */
    public static boolean GetMetaDataBoolean(Context context, String key) {
        Object value = GetMetaData(context, key);
        if (value != null) {
            try {
                return (Boolean) value;
            } catch(ClassCastException ext) {
                ext.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Set by init() and cleared by close(); getInstance() returns it as is, so callers see null
     * outside that window.
     */
    private static AFServerLib instance;

    /**
     * Only the first call does anything; later calls return at once until close() clears instance.
     * The constructor runs before detection, so anything it reads uses Build values, not the
     * DEVICE_TYPE chosen below.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AFServerLib(context);
            startService(context);
            EXTENT_MARKET = GetMetaDataBoolean(context, "extent_market");
            // Checked before the store probes and matched as a lowercase substring, so any model
            // or manufacturer containing these words wins outright.
            if (Build.MODEL.toLowerCase().contains("nabi") || Build.MANUFACTURER.toLowerCase().contains("fuhu"))
            {
                DEVICE_TYPE = NABI;
                DEVICE_CODE = "f";
                Log.i("AFServerLib", "detected_device_type=" + DEVICE_TYPE);
            }
            else {
                // Detect the device's store by probing which market intents can be resolved
                try {
                    PackageManager man = context.getPackageManager();
                    String pname = context.getPackageName();
                    Intent nook_find = new Intent(
                                "com.bn.nook.shop.action.show.details");
                    nook_find.putExtra("product_details_ean", "2940043350824");
                    Intent nook_find_new = new Intent(
                        "com.nook.lib.shop.action.show.details");
                    nook_find_new.putExtra("product_details_ean", "2940043350824");
                    Intent amazon_find = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("amzn://apps/android?p="+pname));
                    Intent samsung_find = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("samsungapps://ProductDetail/"+pname));
                    // Returns null when that package is not installed, which is what is_tabeo
                    // tests.
                    Intent tabeo_find = man.getLaunchIntentForPackage("com.spoiledmilk.launcher");

                    // MATCH_DEFAULT_ONLY keeps only activities that accept the default category,
                    // as a startActivity call would. If any probe throws, the empty catch below
                    // leaves DEVICE_TYPE and DEVICE_CODE as they were before init().
                    List<ResolveInfo> ni = man.queryIntentActivities(nook_find, PackageManager.MATCH_DEFAULT_ONLY);
                    List<ResolveInfo> ni1 = man.queryIntentActivities(nook_find_new, PackageManager.MATCH_DEFAULT_ONLY);
                    List<ResolveInfo> ai = man.queryIntentActivities(amazon_find, PackageManager.MATCH_DEFAULT_ONLY);
                    List<ResolveInfo> si = man.queryIntentActivities(samsung_find, PackageManager.MATCH_DEFAULT_ONLY);

                    // Either of the two shop actions resolving counts as the same store.
                    boolean is_nook = ((ni != null && !ni.isEmpty()) || (ni1 != null && !ni1.isEmpty()));
                    boolean is_amazon = ai != null && !ai.isEmpty();
                    boolean is_samsung = si != null && !si.isEmpty();
                    boolean is_tabeo = tabeo_find != null;
                    // Case-sensitive brand test, unlike the lowercased model and manufacturer
                    // check above.
                    boolean is_nabi = Build.BRAND.contains("nabi");

                    // First match wins in this order, with GOOGLE as the fallback: a device that
                    // resolves both the amzn and samsungapps schemes ends up KINDLE with code "a".
                    if (is_nook)
                    {
                        DEVICE_TYPE = NOOK;
                        DEVICE_CODE = "n";
                    }
                    else if (is_tabeo) {DEVICE_TYPE = TABEO;DEVICE_CODE = "t";}
                    else if (is_nabi){DEVICE_TYPE = NABI;DEVICE_CODE = "f";}
                    else if (is_amazon){DEVICE_TYPE = KINDLE;DEVICE_CODE = "a";}
                    else if (is_samsung){DEVICE_TYPE = SAMSUNG;DEVICE_CODE = "s";}
                    else {DEVICE_TYPE = GOOGLE;DEVICE_CODE = "g";}

                    Log.i("AFServerLib", "detected_device_type=" + DEVICE_TYPE);
                }
                catch (Exception ext)
                {

                }
            }
        }
    }

    public static AFServerLib getInstance() {
        return instance;
    }

    //service
    public static ComponentName startService(Context context) {
        // Looks for services declared for a fixed action, then starts one by explicit component;
        // returns null when none resolves, otherwise whatever Context.startService returns.
        PackageManager packageManager = context.getPackageManager();
        Intent searchIntent = new Intent("com.galtalix.market.ADS_SERVICE_V2");
        List<ResolveInfo> services = packageManager.queryIntentServices(searchIntent, 0);

        if (services != null && services.size() != 0) {
            // Takes whichever match PackageManager lists first when several packages declare the
            // action.
            ResolveInfo service = services.get(0);

            String packageName = service.serviceInfo.packageName;
            String className = service.serviceInfo.name;

            ComponentName cn = new ComponentName(packageName, className);

            Intent intent = new Intent();
            intent.setComponent(cn);

            return context.startService(intent);
        }

        return null;
    }


    /**
     * Nulled by close(); instance methods that broadcast through it cannot run after that.
     */
    private Context mContext;
    private PackagesDb mPackagesDb;

    private ServiceReceiver mServiceReceiver;

    /**
     * Each listener field holds one listener; a setter replaces the previous one, and a null field
     * means Receiver drops that response.
     */
    private ReceivePackageListener mPackageListener;

    private ReceiveVersionListener mVersionListener;

    private ReceiveFeedbackResultListener mFeedbackResultListener;
    private ReceivePurchaseListener mPurchaseListener;
    private ReceiveMoregamesListener mMoregamesListener;
    private ReceiveShelfListener mShelfListener;
    private ReceiveScoreResultListener mScoreResultListener;
    private ReceiveScoreByUserListener mScoreByUserListener;
    private ReceiveScoreByGroupListener mScoreByGroupListener;
    private ReceiveNotificationsListener mNotificationsListener;
    private ReceivePayPalInitListener mPayPalInitDoneListener;
    private ReceiveIndexXMLListener mIndexXMLListener;

    private Receiver mReceiver;

    public void setFeedbackResultListener(ReceiveFeedbackResultListener listener) {
        mFeedbackResultListener = listener;
    }

    public void setIndexXMLListener(ReceiveIndexXMLListener listener) {
        mIndexXMLListener = listener;
    }

    public void setMoregamesListener(ReceiveMoregamesListener listener) {
        mMoregamesListener = listener;
    }

    public void setPackageListener(ReceivePackageListener listener) {
        mPackageListener = listener;
    }

    public void setPurchaseListener(ReceivePurchaseListener listener) {
        mPurchaseListener = listener;
    }

    public void setScoreResultListener(ReceiveScoreResultListener listener) {
    	mScoreResultListener = listener;
    }

    public void setShelfListener(ReceiveShelfListener listener) {
        mShelfListener = listener;
    }

    public void setVersionListener(ReceiveVersionListener listener) {
        mVersionListener = listener;
    }

    public void setScoreByUserListener(ReceiveScoreByUserListener listener) {
    	mScoreByUserListener = listener;
    }

    public void setScoreByGroupListener(ReceiveScoreByGroupListener listener) {
    	mScoreByGroupListener = listener;
    }

    public void setNotificationsListener(ReceiveNotificationsListener listener) {
        mNotificationsListener = listener;
    }

    public void setPayPalInitListener(ReceivePayPalInitListener listener) {
        mPayPalInitDoneListener = listener;
    }

    /**
     * Picks the reference orientation from the screen's own shape, then takes the smaller axis
     * ratio so the 600x1024 reference fits both ways. Example: 800x1280 portrait gives 800/600 ≈
     * 1.33 and 1280/1024 = 1.25, so REAL_SCALE is 1.25, and the 800 px short side sets IS_HUM.
     */
    private AFServerLib(Context context) {
        if (context != null) {
            float scaleW = 1.0f;
            float scaleH = 1.0f;
            float ww = context.getResources().getDisplayMetrics().widthPixels;
            float wh = context.getResources().getDisplayMetrics().heightPixels;
            if (ww < wh) {
                scaleW = (float) context.getResources().getDisplayMetrics().widthPixels / 600;
                scaleH = (float) context.getResources().getDisplayMetrics().heightPixels / 1024;
                REAL_SCALE = Math.min(scaleW, scaleH);
            } else {
                scaleW = (float) context.getResources().getDisplayMetrics().widthPixels / 1024;
                scaleH = (float) context.getResources().getDisplayMetrics().heightPixels / 600;
                REAL_SCALE = Math.min(scaleW, scaleH);
            }
            if (Math.min(ww, wh) > 1000)
                IS_OVA = true;
            else if(Math.min(ww, wh) > 600)
                IS_HUM = true;
            SCALE = context.getResources().getDisplayMetrics().density;
        }
        mContext = context;

        // Registered before any request can be sent, so responses to early broadcasts are not
        // missed.
        mReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ServiceReceiver.ACTION_RESPONSE_PACKAGES);
        intentFilter.addAction(ServiceReceiver.ACTION_RESPONSE_PURCHASE);
        intentFilter.addAction(ServiceReceiver.ACTION_RESPONSE_APPLICATIONS);
        intentFilter.addAction(ServiceReceiver.ACTION_RESPONSE_INDEX_XML);
        intentFilter.addAction(ServiceReceiver.ACTION_RESPONSE_FEATURED);
        intentFilter.addAction(ServiceReceiver.ACTION_RESPONSE_LATEST_VERSION);
        intentFilter.addAction(ServiceReceiver.ACTION_RESPONSE_FEEDBACK_SENT);
        intentFilter.addAction(ServiceReceiver.ACTION_RESPONSE_SCORE_SENT);
        intentFilter.addAction(ServiceReceiver.ACTION_RESPONSE_SCORE_FOR_USER);
        intentFilter.addAction(ServiceReceiver.ACTION_RESPONSE_SCORE_FOR_GROUP);
        intentFilter.addAction(ServiceReceiver.ACTION_RESPONSE_NOTIFICATIONS);
        intentFilter.addAction(ServiceReceiver.ACTION_PAYPAL_INIT_DONE);
        // From API 33 the flag overload exists; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app and the system.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, intentFilter);
        }

        mPackagesDb = new PackagesDb(context);

        String gaDistrib = isNook() ? GA_BN : GA_AMZN;
        // Normalises the brand: "bookworms" becomes "nook", and anything other than nook or
        // generic becomes "generic", so a brand of "samsung" is sent as "generic".
        String deviceName = Build.BRAND;
        if (deviceName.equalsIgnoreCase("bookworms")) {
            deviceName = "nook";
        }
        String deviceModel = Build.MODEL;
        if (!deviceName.equalsIgnoreCase("nook") && !deviceName.equalsIgnoreCase("generic")) {
            deviceName = "generic";
        }

        // getDeviceId() does file I/O on external storage here, on whatever thread calls init().
        mServiceReceiver = new ServiceReceiver(context, getDeviceId(), deviceName, deviceModel, SERVER_URL,
                PAYPAL_APP_ID, PAYPAL_SELLER_EMAIL, gaDistrib, TESTING_MODE);
    }
    
    /**
     * Hands SERVER_URL, as it stands now, to CrashHandler; disabling unregisters it.
     */
    public void setBugReportingEnabled(boolean enabled, boolean isRestartApp) {
        if (enabled) {
            CrashHandler.register(mContext, SERVER_URL, isRestartApp);
        } else {
            CrashHandler.unregister();
        }
    }

    /**
     * Closes the database and the service link, unregisters the receiver, which may throw if it is
     * already gone, and clears the fields. Clearing instance lets a later init() build a fresh
     * object.
     */
    public void close() {
        mPackagesDb.close();

        mServiceReceiver.close();

        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mContext = null;

        CrashHandler.unregister();
        mServiceReceiver = null;
        instance = null;
    }

    public PackagesDb getPackageDatabase() {
        return mPackagesDb;
    }

    /**
     * Broadcasts the request first, then at once hands cached database rows to the listener; the
     * fresh list arrives later through Receiver's onReceivePackages.
     */
    public void getPackages() {
        Intent i = new Intent(ServiceReceiver.ACTION_GET_PACKAGES);
        mContext.sendBroadcast(i);

        if (mPackageListener != null) {
            List<ExtraPackage> packages = mPackagesDb.getPackages();
            mPackageListener.onReceiveCachedPackages(packages);
        }
    }

    /**
     * The answer reaches mIndexXMLListener with a deserialized AkamaiURL when the result is OK.
     */
    public void getIndexXML() {
        Intent i = new Intent(ServiceReceiver.ACTION_GET_INDEX_XML);
        mContext.sendBroadcast(i);
    }

    //static files
    public void getMoreGamesFile(String url) {
        // Receiver later looks for the result at getAdsDirectory() plus FILENAME_MOREGAMES, so the
        // name in this extra and that constant must stay equal.
        Intent i = new Intent(ServiceReceiver.ACTION_GET_APPLICATIONS);
        i.putExtra("fileName", FILENAME_MOREGAMES);
        i.putExtra("url", url);
        mContext.sendBroadcast(i);
    }

    public void getShelfFile(String url) {
        // Same pattern as getMoreGamesFile, answered through the featured response and the shelf
        // listener.
        Intent i = new Intent(ServiceReceiver.ACTION_GET_FEATURED);
        i.putExtra("fileName", FILENAME_SHELF);
        i.putExtra("url", url);
        mContext.sendBroadcast(i);
    }

    public void getLatestVersion() {
        Intent i = new Intent(ServiceReceiver.ACTION_GET_LATEST_VERSION);
        mContext.sendBroadcast(i);
    }

    /**
     * Tracks "purchase free" only when price compares exactly equal to 0.00, and tracks it at
     * request time whatever the later purchase result.
     */
    public void sendPurchasePackage(ExtraPackage extraPackage) {
        Intent i = new Intent(ServiceReceiver.ACTION_PURCHASE_PACKAGE);
        i.putExtra("package", extraPackage);
        mContext.sendBroadcast(i);
        if (extraPackage.price == 0.00) {
            trackEvent("purchase free");
        } else {
            trackEvent("purchase");
        }
    }

    /**
     * Writes straight to the local database without any broadcast.
     */
    public void putFreePackageToDb(ExtraPackage freePackage) {
        mPackagesDb.putPackage(freePackage);
    }

    public void markPackageAsDownloaded(ExtraPackage downloadedPackage) {
        mPackagesDb.markDownloaded(downloadedPackage.id);
    }

    /**
     * Uses a fixed path on the brand-detected devices; otherwise uses external storage when
     * mounted, else the download cache directory. Returns null when the folder is missing and
     * mkdirs fails; Receiver then calls new File(null, name), which gives a bare relative path.
     */
    public File getAdsDirectory() {
        File f;

        if (isNook()) {
            if (isNewNook()) {
                f = new File("/sdcard/.galtalix/ads/");
            } else {
                f = new File("/media/.galtalix/ads/");
            }
        } else {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File sdCard = Environment.getExternalStorageDirectory();
                f = new File(sdCard.getAbsolutePath() + "/.galtalix/ads");
            } else {
                File sdCard = Environment.getDownloadCacheDirectory();
                f = new File(sdCard.getAbsolutePath() + "/.galtalix/ads");
            }
        }

        if (!f.exists()) {
            if (!f.mkdirs()) {
                f = null;
            }
        }

        return f;
    }

    /**
     * Static, so it works before init(). Reads the first line of the deviceid file; if the file is
     * missing or empty, it writes a fresh random UUID there. If the folder cannot be made or I/O
     * fails, each call returns a new random UUID, so the id is stable only while the file can be
     * kept.
     */
    public static String getDeviceId() {
        File d;

        if (isNook()) {
            if (isNewNook()) {
                d = new File("/sdcard/.galtalix");
            } else {
                d = new File("/media/.galtalix");
            }
        } else {
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File sdCard = Environment.getExternalStorageDirectory();
                d = new File(sdCard, ".galtalix");
            } else {
                File sdCard = Environment.getDownloadCacheDirectory();
                d = new File(sdCard, ".galtalix");
            }
        }

        if (!d.exists()) {
            if (!d.mkdirs()) {
                d = null;
            }
        }

        // Fallback used when the folder is unavailable or reading throws before rtn is replaced.
        String rtn = UUID.randomUUID().toString();

        if (d != null) {
            try {
                File f = new File(d, "deviceid");
                if (f.exists()) {
                    BufferedReader r = new BufferedReader(new FileReader(f));
                    rtn = r.readLine();
                    r.close();
                }
                // readLine() returns null for an empty file, so an existing empty file is
                // overwritten with a new id too.
                if (!f.exists() || rtn == null) {
                    if (rtn == null) {
                        rtn = UUID.randomUUID().toString();
                    }
                    BufferedWriter w = new BufferedWriter(new FileWriter(f));
                    w.write(rtn);
                    w.newLine();
                    w.flush();
                    w.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rtn;
    }

    public void sendFeedback(String text) {
        sendFeedback(text, null);
    }

    /**
     * The email extra is omitted when userEmail is null rather than sent empty.
     */
    public void sendFeedback(String text, String userEmail) {
        Intent i = new Intent(ServiceReceiver.ACTION_POST_FEEDBACK);
        i.putExtra("feedback", text);
        if (userEmail != null) {
            i.putExtra("email", userEmail);
        }
        mContext.sendBroadcast(i);
    }

    public void sendScore(String scoreNickName, long scoreValue) {
    	sendScore(scoreNickName, SCORE_CATEGORY_DEFAULT, scoreValue);
    }
    
    /**
     * The outcome comes back through mScoreResultListener.
     */
    public void sendScore(String scoreNickName, String category, long scoreValue) {
        Intent i = new Intent(ServiceReceiver.ACTION_POST_SCORE);
        i.putExtra("scoreCategory", category);
        i.putExtra("scoreNickName", scoreNickName);
        i.putExtra("scoreValue", scoreValue);
        mContext.sendBroadcast(i);
    }

    public void getScoreByUser(DateRange dateRange, ScoreMode mode) {
    	getScoreByUser(SCORE_CATEGORY_DEFAULT, dateRange, mode);
    }

    /**
     * Date range travels as its name and mode as its ordinal, so DATE_RANGE ThisWeek with TOP
     * sends "ThisWeek" and 1.
     */
    public void getScoreByUser(String category, DateRange dateRange, ScoreMode mode) {
        Intent i = new Intent(ServiceReceiver.ACTION_GET_SCORE_FOR_USER);
        i.putExtra("scoreCategory", category);
        i.putExtra("scoreDateRange", dateRange.name());
        i.putExtra("scoreMode", mode.ordinal());
        mContext.sendBroadcast(i);
    }

    public void getGroupScore(int positionFrom, int positionTo, DateRange dateRange, ScoreMode mode) {
    	getGroupScore(SCORE_CATEGORY_DEFAULT, positionFrom, positionTo, dateRange, mode);
    }
    
    /**
     * Positions are passed through unchecked; the answer arrives as a list on
     * mScoreByGroupListener.
     */
    public void getGroupScore(String category, int positionFrom, int positionTo, DateRange dateRange, ScoreMode mode) {
        Intent i = new Intent(ServiceReceiver.ACTION_GET_SCORE_FOR_GROUP);
        i.putExtra("scoreCategory", category);
        i.putExtra("scorePosFrom", positionFrom);
        i.putExtra("scorePosTo", positionTo);
        i.putExtra("scoreDateRange", dateRange.name());
        i.putExtra("scoreMode", mode.ordinal());
        mContext.sendBroadcast(i);
    }

    public void getNotifications(String url) {
        Intent i = new Intent(ServiceReceiver.ACTION_GET_NOTIFICATIONS);
        i.putExtra("url", url);
        mContext.sendBroadcast(i);
    }

    /**
     * Goes to the GATracker action rather than a ServiceReceiver one.
     */
    public void trackEvent(String category) {
        Intent i = new Intent(GATracker.ACTION_TRACK_EVENT);
        i.putExtra("eventCategory", category);
        mContext.sendBroadcast(i);
    }

    public void trackAppStart() {
        Intent i = new Intent(GATracker.ACTION_TRACK_APP_START);
        mContext.sendBroadcast(i);
    }

    /**
     * Converts both sides to dp and keeps the smaller: 1200x1920 px at density 2 gives 600x960 dp,
     * so 600.
     */
    public float getSmallestWidthDP() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float pixelWidth =  metrics.widthPixels;
        float pixelHeight = metrics.heightPixels;
        float dpiWidth =  pixelWidth / metrics.density;
        float dpiHeight = pixelHeight / metrics.density;
        return Math.min(dpiWidth, dpiHeight); //this is the width we need
    }

    /**
     * Registered by the constructor without a handler, so onReceive runs on the main thread; each
     * branch maps one response action to one listener.
     */
    private class Receiver extends BroadcastReceiver {

        private ResultCode getResult(Intent intent) {
            // A missing resultCode extra reads as 0 and is then matched like any other value.
            int resultCode = intent.getIntExtra("resultCode", 0);
            ResultCode result;
            switch (resultCode) {
                case ServiceReceiver.RESULT_OK:
                    result = ResultCode.OK;
                    break;
                case ServiceReceiver.RESULT_NETWORK_ERROR:
                    result = ResultCode.NetworkError;
                    break;
                case ServiceReceiver.RESULT_SERVER_ERROR:
                    result = ResultCode.ServerError;
                    break;
                case ServiceReceiver.RESULT_CANCELLED:
                    result = ResultCode.Cancelled;
                    break;
                default:
                    result = ResultCode.ServerError;
                    break;
            }
            return result;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ServiceReceiver.ACTION_RESPONSE_APPLICATIONS.equals(action)) {
                ResultCode result = getResult(intent);
                // The file object is built from the fixed name even before the result is checked;
                // on any non-OK result the listener gets null instead.
                File file = new File(getAdsDirectory(), FILENAME_MOREGAMES);
                if (result != ResultCode.OK) {
                    file = null;
                }
                if (mMoregamesListener != null) {
                    mMoregamesListener.onReceiveMoreGames(result, file);
                }
            } else if (ServiceReceiver.ACTION_RESPONSE_INDEX_XML.equals(action)) {
                ResultCode result = getResult(intent);
                AkamaiURL akamaiURL = null;
                if (result == ResultCode.OK) {
                    // The extra is read only on OK; otherwise the listener receives null.
                    akamaiURL = (AkamaiURL) intent.getSerializableExtra("akamaiUrls");
                }
                if (mIndexXMLListener != null) {
                    mIndexXMLListener.onReceiveIndexXML(result, akamaiURL);
                }
            } else if (ServiceReceiver.ACTION_RESPONSE_FEATURED.equals(action)) {
                ResultCode result = getResult(intent);
                File file = new File(getAdsDirectory(), FILENAME_SHELF);
                if (result != ResultCode.OK) {
                    file = null;
                }
                if (mShelfListener != null) {
                    mShelfListener.onReceiveShelf(result, file);
                }
            } else if (ServiceReceiver.ACTION_RESPONSE_PACKAGES.equals(action)) {
                ResultCode result = getResult(intent);
                // Forwarded whatever the result, so the list may be null on errors.
                ArrayList<ExtraPackage> packages = intent.getParcelableArrayListExtra("packagesList");

                if (mPackageListener != null) {
                    mPackageListener.onReceivePackages(result, packages);
                }
            } else if (ServiceReceiver.ACTION_RESPONSE_LATEST_VERSION.equals(action)) {
                ResultCode result = getResult(intent);
                String latestVersion = null;
                // The version listener is called only when the result is OK and the extra is
                // present, so failures never reach it.
                if (result == ResultCode.OK) {
                    latestVersion = intent.getStringExtra("latestVersion");
                }
                if ((mVersionListener != null) && (latestVersion != null)) {

                    String versionName = "";
                    String fullVersionEAN = "";
                    String updateTxt = "";
                    try {
                        // Expects [version, EAN, text]; fields stay "" past the first one that
                        // fails, so a two-element array keeps version and EAN and leaves updateTxt
                        // as "".
                        JSONArray jvc = new JSONArray(latestVersion);
                        versionName = jvc.getString(0);
                        fullVersionEAN = jvc.getString(1);
                        updateTxt = jvc.getString(2);
                    } catch (JSONException ext) {
                        ext.printStackTrace();
                    }
                    String ownPackageName = context.getPackageName();
                    mVersionListener.onReceiveLatestVersion(result, versionName, ownPackageName, fullVersionEAN, updateTxt);
                }
            } else if (ServiceReceiver.ACTION_RESPONSE_FEEDBACK_SENT.equals(action)) {
                ResultCode result = getResult(intent);
                if (mFeedbackResultListener != null) {
                    mFeedbackResultListener.onFeedbackSent(result);
                }
            } else if (ServiceReceiver.ACTION_RESPONSE_SCORE_SENT.equals(action)) {
                ResultCode result = getResult(intent);
                if (mScoreResultListener != null) {
                    mScoreResultListener.onScoreSent(result);
                }
            } else if (ServiceReceiver.ACTION_RESPONSE_SCORE_FOR_USER.equals(action)) {
                ResultCode result = getResult(intent);
                if (mScoreByUserListener != null) {
                    // Read whatever the result; a missing total reads as 0.
                    ScoreResult scoreResult = (ScoreResult) intent.getSerializableExtra("scoreResult");
                    int scoreTotal = intent.getIntExtra("scoreTotal", 0);
                    mScoreByUserListener.onScoreByUser(result, scoreResult, scoreTotal);
                }
            } else if (ServiceReceiver.ACTION_RESPONSE_SCORE_FOR_GROUP.equals(action)) {
                ResultCode result = getResult(intent);
                if (mScoreByGroupListener != null) {
                    List<ScoreResult> scoreResultList = null;
                    if (result == ResultCode.OK) {
                        // Unchecked cast of the serialized list, done only on OK; otherwise the
                        // listener gets null.
                        scoreResultList = (List<ScoreResult>) intent.getSerializableExtra("scoreResultList");
                    }
                    mScoreByGroupListener.onScoreByGroup(result, scoreResultList);
                }
            } else if (ServiceReceiver.ACTION_RESPONSE_PURCHASE.equals(action)) {
                if (mPurchaseListener != null) {
                    // Passes only the mapped result; there is no payload.
                    mPurchaseListener.onReceivePurchaseResult(getResult(intent));
                }
            } else if (ServiceReceiver.ACTION_RESPONSE_NOTIFICATIONS.equals(action)) {
                if (mNotificationsListener != null) {
                    // Result is computed only when a listener is set; the list is read only on OK.
                    ResultCode result = getResult(intent);
                    List<Notification> notifications = null;
                    if (result == ResultCode.OK) {
                        notifications = (List<Notification>) intent.getSerializableExtra("notificationsList");
                    }
                    mNotificationsListener.onReceiveNotifications(result, notifications);
                }
            } else if (ServiceReceiver.ACTION_RESPONSE_NOTIFICATIONS.equals(action)) {
                if (mNotificationsListener != null) {
                    ResultCode result = getResult(intent);
                    List<Notification> notifications = null;
                    if (result == ResultCode.OK) {
                        notifications = (List<Notification>) intent.getSerializableExtra("notificationsList");
                    }
                    mNotificationsListener.onReceiveNotifications(result, notifications);
                }
            } else if (ServiceReceiver.ACTION_PAYPAL_INIT_DONE.equals(action)) {
                if (mPayPalInitDoneListener != null) {
                    // Fires with no result code; it only signals that the init-done broadcast
                    // arrived.
                    mPayPalInitDoneListener.onPayPalInitDone();
                }
            }
        }
    }

}
