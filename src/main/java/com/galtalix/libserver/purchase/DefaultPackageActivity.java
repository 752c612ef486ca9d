/*
 * Acts as a holding screen that hands the user over to a separate main app. Two seconds after
 * creation, or when a button is pressed, it launches or resumes that app and then ends its own
 * process. When the app is not installed, it instead sends a shop-detail intent for the EAN that
 * the subclass supplies. Subclasses give the target package, start activity name and EAN through
 * the three abstract methods, which are read again on each launch attempt. A delayed handler
 * message drives the automatic redirect, and both startApplication and the exit button cancel it
 * first.
 */
package com.galtalix.libserver.purchase;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.galtalix.libserver.GoogleAnalytics;

import java.util.List;

public abstract class DefaultPackageActivity extends Activity {
    
    public static final String EVENT_PACKAGE_MAIN_APP_START = "pkg main app start",
    							EVENT_PACKAGE_MAIN_APP_RETURN = "pkg main app return",
    							EVENT_PACKAGE_MAIN_APP_NOT_FOUND = "pkg main app is not exist", 
    							EVENT_PACKAGE_UI_REDIRECT = "pkg ui press redirect",
    							EVENT_PACKAGE_UI_EXIT = "pkg ui press exit";
    
    private static final int MSG_REDIRECT_TO_MAIN_APP = 1;
    
    /**
     * Delay in milliseconds before the automatic redirect; onCreate schedules it once.
     */
    private static final int REDIRECT_LATENCY = 2000;
    
    private GoogleAnalytics goolAnalytics;
    
    /**
     * Only the redirect message is handled; it passes secondTime false, so a missing app leads to
     * the purchase intent rather than an exit.
     */
    protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_REDIRECT_TO_MAIN_APP:
				startApplication(false);
				break;
			}
		}
	};
	
    public abstract String initMainAppStartActivityName();
    public abstract String initMainAppPackageName();
    public abstract String initMainAppEan();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Created before the redirect is scheduled, since each branch of startApplication may
    	// track an event.
    	goolAnalytics = new GoogleAnalytics(DefaultPackageActivity.this);
    	
    	handler.sendEmptyMessageDelayed(MSG_REDIRECT_TO_MAIN_APP, REDIRECT_LATENCY);
    }
    
    /**
     * secondTime only matters when the app is missing: false opens the purchase intent and leaves
     * this screen up, true finishes and exits.
     */
    public void startApplication(boolean secondTime) {
    	// Cancels a pending automatic redirect so a button or back press does not cause a second
    	// launch later.
    	handler.removeMessages(MSG_REDIRECT_TO_MAIN_APP);

    	String mainAppStartActivityName = initMainAppStartActivityName();
    	String mainAppPackageName = initMainAppPackageName();
    	String ean = initMainAppEan();
    	
    	boolean installed = isMainAppInstalled(mainAppPackageName);
        if (installed) {
        	boolean running = isMainAppRunning(mainAppPackageName);
        	
        	if (!running) {
	        	goolAnalytics.trackEvent(EVENT_PACKAGE_MAIN_APP_START);
	        	
	        	Intent intent = new Intent(Intent.ACTION_MAIN);
	        	intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        	
	        	// Each launcher activity from the target package, compared ignoring case,
	        	// overwrites the component, so the last match wins; with no match the intent stays
	        	// implicit.
	        	List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
	        	for (ResolveInfo resolveInfo : resolveInfos) {
	        		if(resolveInfo.activityInfo.packageName.equalsIgnoreCase(mainAppPackageName)) {
	        			Log.d("asd", "Run " + resolveInfo.activityInfo.packageName + "   " + resolveInfo.activityInfo.name);
	        			intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
	        		}
	        	}
	        	
	        	// The process is killed right after the handover, so nothing after these calls
	        	// runs.
	        	startActivity(intent);
	        	finish();
	        	System.exit(1);
        	}
        	else {
        		goolAnalytics.trackEvent(EVENT_PACKAGE_MAIN_APP_RETURN);
        		
				// Already running: the start activity is brought forward with SINGLE_TOP and a
				// refresh extra; its class is package plus '.' plus name, e.g. com.a.b and Main
				// give com.a.b.Main.
				Intent intent = new Intent(Intent.ACTION_VIEW);							
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setComponent(new ComponentName(mainAppPackageName, mainAppPackageName + 
					"." + mainAppStartActivityName));
				
				intent.putExtra("refresh", true);
				
				startActivity(intent);
				
				finish();
	        	System.exit(1);
        	}
        	
        	
        }
        else {
        	// The back button passes true, so leaving from this state exits instead of reopening
        	// the purchase intent.
        	if (secondTime) {
        		finish();
	        	System.exit(1);
        	}
        	else {
	        	goolAnalytics.trackEvent(EVENT_PACKAGE_MAIN_APP_NOT_FOUND);
	        	openBNPurchaseDialog(ean);
        	}
        }
    }
    
    @Override
    public void onBackPressed() {
    	startApplication(true);
    }
    
    /**
     * NameNotFoundException is swallowed and reported as not installed.
     */
    protected boolean isMainAppInstalled(String packageName) {
    	PackageManager packageManager = getPackageManager();
        boolean installed = false;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = packageInfo != null;
        }
        catch (PackageManager.NameNotFoundException ingorable) {
        };
        
        return installed;
    }
    
    /**
     * Compares running process names with the package name, ignoring case; a process whose name
     * differs from the package, such as one with a suffix, is not counted.
     */
    protected boolean isMainAppRunning(String packageName) {
    	ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningAppProcessInfo> runningAps = am.getRunningAppProcesses();
    	
    	for(ActivityManager.RunningAppProcessInfo runAps : runningAps) {
    		if (runAps.processName.equalsIgnoreCase(packageName)) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * A null or empty EAN launches nothing and leaves this screen shown.
     */
    private void openBNPurchaseDialog(String ean) {
        if (ean != null && ean.length() > 0) {
            Intent i = new Intent();
            i.setAction("com.bn.nook.shop.action.show.details");
            i.putExtra("product_details_ean", ean);
            startActivity(i);
        }
    }
    
    /**
     * Posted to the view's queue, so tracking and launching run after the current click handling.
     */
    public void uiPressRedirect(View v) {
    	v.post(new Runnable() {
			
			@Override
			public void run() {
				goolAnalytics.trackEvent(EVENT_PACKAGE_UI_REDIRECT);
		    	startApplication(false);
			}
    	});
    }
    
    /**
     * Cancels the pending redirect, then ends the process without launching the main app.
     */
    public void uiPressExit(View v) {
    	v.post(new Runnable() {
			
			@Override
			public void run() {
				handler.removeMessages(MSG_REDIRECT_TO_MAIN_APP);
				goolAnalytics.trackEvent(EVENT_PACKAGE_UI_EXIT);
				finish();
				System.exit(1);
			}
    	});
    }
}
