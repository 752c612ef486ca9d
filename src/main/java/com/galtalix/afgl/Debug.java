package com.galtalix.afgl;

import android.util.Log;

import com.galtalix.afgl.engine.Engine;

/**
 * Log helpers of the engine. Errors are always logged; printed traces only while Engine.debug is
 * on.
 */
public class Debug {

	public static void e(String tag, Exception e) {
		// The message is the exception's own text ("null" for a null exception), with its stack
		// trace attached.
		Log.e(tag, String.valueOf(e), e);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void print(Exception e) {
		if (Engine.debug) {
			Log.w("afgl", e);
		}
	}
}
