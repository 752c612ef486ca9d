/*
 * Checks what a host start leaves behind: the native init calls, the server library instance, the
 * crash handler, the feedback view, the ad shelf and a new-version dialog. The static field and
 * the server's version entry are set before startHost because the start reads them.
 */
package com.galtalix.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.galtalix.cocos2d.example.NativeLog;
import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.CrashHandler;
import com.galtalix.market.AdsNewVersionDialog;
import com.galtalix.market.AdsUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends HostTestBase {

	@Test
	public void startBringsUpTheServerLibraryAndReachesNativeCode() throws Exception {
		ReflectionHelpers.setStaticField(AdsUtils.class, "FIRST_RUN", true);
		server.setVersion("com.galtalix.wordbundle", "9.0", "123", "New levels");
		// Gives the package manager an icon for the package that the server's version entry names.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.galtalix.wordbundle", new ColorDrawable());
		startHost();

		// initServerHelper is the last native call once the start is done.
		assertEquals("initServerHelper(ExampleCocosActivity, FacebookHelper)", NativeLog.calls().get(NativeLog.calls().size() - 1));
		assertNotNull(AFServerLib.getInstance());
		// The installed handler is a class nested in CrashHandler, so the test compares its
		// enclosing class.
		assertEquals(CrashHandler.class, Thread.getDefaultUncaughtExceptionHandler().getClass().getEnclosingClass());
		assertNotNull(activity.feedBackView.getParent());
		// The feedback view is attached to a parent but hidden.
		assertEquals(View.GONE, activity.feedBackView.getVisibility());
		assertNotNull(activity.findViewById(AdsUtils.GetResourceId(activity, "ads_shelf_drawer")));
		// The dialog appears only after the background version check has answered, so the test
		// polls for it.
		await(() -> ShadowDialog.getLatestDialog() instanceof AdsNewVersionDialog);
	}
}
