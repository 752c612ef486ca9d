/*
 * Application subclass that adds nothing to the framework's onCreate.
 */
package com.galtalix.wordbundle;

import android.app.Application;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
