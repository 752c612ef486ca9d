package com.galtalix.cocos2d;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBilling;
import com.facebook.GraphApi;
import com.facebook.Session;
import com.galtalix.cocos2d.example.ExampleCocosActivity;
import com.galtalix.cocos2d.example.ExamplePushService;
import com.galtalix.cocos2d.example.NativeLog;
import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.ServerTestBase;
import com.galtalix.standin.GameServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the example game host against the stand-ins: the game server, Play billing (bound for
 * the billing intent) and the push service (bound for its class), as Android would bind them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

	protected GameServer server;
	protected PlayBilling play;
	protected ExamplePushService push;
	protected ActivityController<ExampleCocosActivity> controller;
	/**
	 * Null until startHost runs; each call replaces it along with controller.
	 */
	protected ExampleCocosActivity activity;

	@Before
	public void setUpStandIns() throws Exception {
		server = ServerTestBase.startServer();
		NativeLog.clear();
		GraphApi.clear();
		Session.setActiveSession(null);
		Application app = RuntimeEnvironment.getApplication();
		play = new PlayBilling(app);
		// The registered binder is the PlayBilling object itself, so tests can inspect the same
		// instance the activity talks to.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "PlayBilling"), play);
		// The service is built through its lifecycle before onBind is called, and the binder it
		// returns is what a bind for ExamplePushService receives.
		push = Robolectric.buildService(ExamplePushService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ExamplePushService.class),
				new ComponentName(app, ExamplePushService.class), push.onBind(null));
	}

	protected void startHost() {
		// setup runs create, start and resume, so the host binds its services and makes its native
		// init calls inside this call.
		controller = Robolectric.buildActivity(ExampleCocosActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void closeLibrary() {
		// The instance is null when nothing in the test created the library.
		if (AFServerLib.getInstance() != null) {
			AFServerLib.getInstance().close();
		}
	}

	/** Runs the main looper while the background work goes on, until done holds. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of idling and a 10 ms sleep, which is about ten seconds of waiting
		// plus the time the idled callbacks take.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Checks once more after the loop, so a condition that became true in the last round still
		// passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Waits for the native call that starts with prefix and answers it. */
	protected static String awaitNative(final String prefix) throws InterruptedException {
		// A one-element array, because the lambda can only capture effectively final locals but
		// must hand the match back.
		final String[] call = new String[1];
		await(() -> {
			// Scans the whole log each round and keeps the last match, so when several calls
			// match, the newest is returned.
			for (String c : NativeLog.calls()) {
				if (c.startsWith(prefix)) {
					call[0] = c;
				}
			}
			return call[0] != null;
		});
		return call[0];
	}
}
