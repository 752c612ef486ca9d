package com.galtalix.libserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.galtalix.standin.GameServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the library against the game server stand-in, emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected GameServer server;
	protected Context context;
	protected AFServerLib lib;

	@Before
	public void startLibrary() throws Exception {
		server = startServer();
		context = RuntimeEnvironment.getApplication();
		AFServerLib.init(context);
		lib = AFServerLib.getInstance();
	}

	/**
	 * The game server stand-in, emptied, with the library's settings pointed at it and the ads
	 * directory on the test's own external storage, not the machine's cache folder.
	 */
	public static GameServer startServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameServer server = GameServer.get();
		server.reset();
		AFServerLib.SERVER_URL = server.getServerUrl();
		AFServerLib.AKAMAI_SERVER_URL = server.getCdnUrl();
		return server;
	}

	@After
	public void closeLibrary() throws Exception {
		if (AFServerLib.getInstance() != null) {
			AFServerLib.getInstance().close();
		}
		server.start();
	}

	/** Runs the main looper while the background tasks work, until done holds. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
