package com.galtalix.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;

import com.galtalix.libserver.ServerTestBase;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The library against the game-server stand-in, with the ads directory on the test's own
 * external storage.
 */
public abstract class MarketTest extends ServerTestBase {

	protected Application app;
	protected File adsDir;

	@Before
	@Override
	public void startLibrary() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.startLibrary();
		app = RuntimeEnvironment.getApplication();
		adsDir = lib.getAdsDirectory();
	}

	/**
	 * Lets the background work the test started run out, so none of it writes into the next
	 * test's ads directory.
	 */
	@After
	public void drainTasks() throws Exception {
		for (int i = 0; i < 5; i++) {
			final boolean[] ran = new boolean[1];
			AsyncTask.SERIAL_EXECUTOR.execute(() -> ran[0] = true);
			await(() -> ran[0]);
		}
	}

	/** The cache file of an image URL of the stand-in's feeds. */
	File cached(String image) {
		return new File(adsDir, Integer.toHexString((server.getCdnUrl() + "/images/" + image).hashCode()));
	}

	void install(String packageName, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = versionName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
