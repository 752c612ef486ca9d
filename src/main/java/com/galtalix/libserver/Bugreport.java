/*
 * Builds a snapshot of the device, the app, memory, settings, the display and a crash, and turns
 * it into indented JSON. The constructor fills every field once, using the Context, the crashing
 * thread and its Throwable, and runs a `dumpsys meminfo` shell command through dumpsys. toString
 * then walks all declared fields by reflection, so each field becomes a JSON key holding its
 * string value. CrashHandler builds one instance per uncaught exception and passes on only the
 * toString text.
 */
package com.galtalix.libserver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;

import org.json.JSONObject;

public class Bugreport {
    /**
     * Build values are read when each instance is created, and like every field here they show up
     * in the report under the field's own name.
     */
    private String model = Build.MODEL;
    private String brand = Build.BRAND;
    private String deviceType = Build.PRODUCT;
    private String deviceVersion = Build.DISPLAY;
    private String androidVersion = Build.VERSION.RELEASE;
    /**
     * Each instance gets a new random UUID, so two reports of the same crash still have different
     * ids.
     */
    private String reportId = java.util.UUID.randomUUID().toString();

    private String appPackageName;
    private String appVerName;
    private String appVerCode;
    private String deviceId;
    private String totalAvailableMemory;
    private String isLowMemory;
    private String dumpsysMeminfo;
    private String configuration;
    private String secureSettings;
    private String systemSettings;

    private String stackTrace;
    private String thread;
    /**
     * Holds newline-separated "name = value" lines, for example "width = 1080\nheight =
     * 1920\nrefreshRate = 60.0".
     */
    private String display;

    @SuppressWarnings("deprecation")
    public Bugreport(Context context, Thread thread, Throwable throwable) {
        appPackageName = context.getApplicationInfo().packageName;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(appPackageName, 0);
            appVerName = pi.versionName;
            appVerCode = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            appVerName = "";
            appVerCode = "0";
        }
        deviceId = AFServerLib.getDeviceId();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is the system's available memory in bytes, stored as its decimal string.
        totalAvailableMemory = String.valueOf(memoryInfo.availMem);
        isLowMemory = String.valueOf(memoryInfo.lowMemory);
        // Runs a shell command synchronously, so the constructor blocks until dumpsys exits or
        // fails.
        dumpsysMeminfo = dumpsys(appPackageName);
        configuration = org.acra.ConfigurationInspector.toString(context.getResources().getConfiguration());
        secureSettings = org.acra.SettingsCollector.collectSecureSettings(context);
        systemSettings = org.acra.SettingsCollector.collectSystemSettings(context);
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Printing into a StringWriter keeps the full trace text, including causes, instead of
        // sending it to stderr.
        throwable.printStackTrace(printWriter);
        stackTrace = writer.toString();
        this.thread = thread.toString();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // getWidth and getHeight are deprecated, which is why the constructor carries the
        // deprecation suppression.
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        display.getMetrics(metrics);
        this.display = "width = " + displayWidth + "\nheight = " + displayHeight + "\nrefreshRate = " + display.getRefreshRate() + "\npixelFormat = " + display.getPixelFormat()
                + "\nmetrics.density = " + metrics.density + "\nmetrics.densityDpi = " + metrics.densityDpi + "\nmetrics.scaledDensity = " + metrics.scaledDensity
                + "\nmetrics.xdpi = " + metrics.xdpi + "\nmetrics.ydpi = " + metrics.ydpi;
    }

    /**
     * Returns the command's stdout as text, or "" if starting, reading or waiting throws.
     */
    private String dumpsys(String processName) {
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec("dumpsys meminfo " + processName);
            // read the ouput from the command
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));

            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            while (true) {
                int len = stdInput.read(buffer);
                // read returns -1 at end of stream, and the <= 0 test also stops on a zero-length
                // read.
                if (len <= 0) {
                    break;
                }
                output.append(buffer, 0, len);
            }
            stdInput.close();
            // Waiting only after the output is fully drained keeps the child from stalling on a
            // full pipe.
            process.waitFor();
            return output.toString();
        } catch (Exception ex) {
        } finally {
            // also closes the command's streams when reading failed
            if (process != null) {
                // This runs even after the successful return above, so the process is destroyed on
                // every path.
                process.destroy();
            }
        }
        return "";
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            // getDeclaredFields includes private fields, so any field added to this class shows up
            // in the report with no other change. field.get succeeds on them because the caller is
            // the declaring class.
            Field[] fields = Bugreport.class.getDeclaredFields();
            for (Field field : fields) {
                String key = field.getName();
                // String.valueOf turns a null field into the text "null" instead of leaving the
                // key out.
                json.put(key, String.valueOf(field.get(this)));
            }
            // Indents 4 spaces per nesting level.
            return json.toString(4);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This is reached only when reflection or JSON building threw.
        return "";
    }
}
