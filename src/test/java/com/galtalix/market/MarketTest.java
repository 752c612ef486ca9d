package com.galtalix.market;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.standin.GameServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Common ground of the market tests: the game-server stand-in on localhost, the library pointed
 * at it, and the ads directory on the test's own external storage.
 */
public abstract class MarketTest {

	protected Application app;
	protected GameServer server;
	protected File adsDir;

	@Before
	public void startLibrary() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = GameServer.get();
		server.reset();
		AFServerLib.SERVER_URL = server.getServerUrl();
		AFServerLib.AKAMAI_SERVER_URL = server.getCdnUrl();
		AFServerLib.init(app);
		adsDir = AFServerLib.getInstance().getAdsDirectory();
	}

	@After
	public void closeLibrary() {
		if (AFServerLib.getInstance() != null)
			AFServerLib.getInstance().close();
	}

	/** Runs the main looper until done holds (background tasks post their results to it). */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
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
