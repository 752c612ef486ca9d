/*
 * Installs a process-wide uncaught-exception handler that turns each crash into a Bugreport and
 * stores it, with the server URL and Throwable, as a PostBugReport task through TaskSerializer. It
 * then either schedules an app relaunch and exits, or passes the crash to the handler saved
 * earlier. unregister puts that saved handler back.
 */
package com.galtalix.libserver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galtalix.libserver.tasks.PostBugReport;
import com.galtalix.libserver.tasks.TaskSerializer;

public class CrashHandler {

	final public static String EXTRA_BUGREPORT = "report";
	final public static String EXTRA_THROWABLE = "throwable";
	final public static String EXTRA_RESTART_APP = "isRestart";

	/**
	 * This is captured once, when the class is initialized, so it holds the handler that was the
	 * default before the first register call.
	 */
	public final static Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	
	public final static void register(final Context context, final String serverUrl, final boolean isRestart) {
		Thread.UncaughtExceptionHandler eh = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable throwable) {
				// build bug report
				Bugreport report = new Bugreport(context, thread, throwable);
				// schedule task
				Bundle params = new Bundle();
				params.putSerializable(EXTRA_THROWABLE, throwable);
				params.putString(EXTRA_BUGREPORT, report.toString());
				params.putString("serverUrl", serverUrl);
				params.putBoolean(EXTRA_RESTART_APP, isRestart);
				// The task is stored before anything else, because System.exit below ends the
				// process and the stored task is what outlives the crash.
				TaskSerializer.storeTask(context, PostBugReport.class, params);
				// restart app if requested
				if (isRestart) {
					// restart app after 1 sec
					Intent intent = new Intent(Intent.ACTION_MAIN);
					PackageManager manager = context.getPackageManager();
					String appName = context.getApplicationInfo().packageName;
					intent = manager.getLaunchIntentForPackage(appName);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
				    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				    AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				    // The RTC wall-clock alarm fires the launch intent 1000 ms later, after the
				    // process is gone, and does not wake a sleeping device.
				    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
				    // Exiting here skips the saved default handler entirely.
				    System.exit(2);
				} else {
					// or pass to default handler
					defaultHandler.uncaughtException(Thread.currentThread(), throwable);
				}
			}
		};
		// This replaces whatever handler is currently the default, including one installed by an
		// earlier register call.
		Thread.setDefaultUncaughtExceptionHandler(eh);
	}
	
	public final static void unregister() {
		// Restores the handler saved at class initialization, which may differ from the one active
		// just before the latest register.
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}
	
}
