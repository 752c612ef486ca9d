package com.galtalix.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.galtalix.market.engine.Ads;
import com.galtalix.market.interfaces.IOnAdsReady;
import com.galtalix.wordbundle.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsShelfTest extends MarketTest {

	private static IOnAdsReady host(final boolean enabled, final boolean canShow, final boolean openOnStart) {
		return new IOnAdsReady() {
			public boolean isNewsDialogCanShow() { return false; }
			public boolean isShelfCanShow() { return canShow; }
			public boolean isShelfEnabled() { return enabled; }
			public boolean isShelfOpenOnStart() { return openOnStart; }
		};
	}

	@Test
	public void showsFeaturedGamesOpensTheirPagesAndMoreGames() throws Exception {
		install("com.example.app.notes", "1.0");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdsShelf shelf = new AdsShelf(activity, host(true, true, true));
		SlidingDrawer drawer = (SlidingDrawer)activity.findViewById(R.id.ads_shelf_drawer);
		View root = (View)drawer.getParent();
		// nothing is cached on the first run: the shelf waits for the feed and its thumbnails
		assertEquals(View.GONE, root.getVisibility());
		await(() -> cached("thumb1.png").exists() && cached("thumb2.png").exists());
		assertFalse(cached("thumb3.png").exists());

		shelf.show();
		assertEquals(View.VISIBLE, root.getVisibility());
		assertTrue(drawer.isOpened());
		LinearLayout items = (LinearLayout)activity.findViewById(R.id.ads_shelf_items);
		assertEquals(3, items.getChildCount());
		assertEquals("com.example.game.colors", ((Ads)items.getChildAt(1).getTag()).packageName);

		items.getChildAt(0).performClick();
		assertEquals("market://details?id=com.example.game.puzzle",
				shadowOf(activity).getNextStartedActivity().getDataString());
		items.getChildAt(2).performClick();
		assertEquals(AdsScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(drawer.isOpened());

		shelf.hide();
		assertEquals(View.GONE, root.getVisibility());
		shelf.show();
		assertEquals(View.VISIBLE, root.getVisibility());

		// switched off in the settings it stays hidden
		Activity settings = Robolectric.buildActivity(AdsSettings.class).setup().get();
		((CheckBox)settings.findViewById(R.id.ads_settings_shelf)).performClick();
		shelf.hide();
		shelf.show();
		assertEquals(View.GONE, root.getVisibility());
	}

	@Test
	public void hostFlagsDecideWhetherItIsBuiltShownAndOpen() throws Exception {
		// a cached feed with its thumbnails
		String feed = new String(Files.readAllBytes(Paths.get("stubs/server/cdn/shelf.xml")), StandardCharsets.UTF_8);
		Files.write(new File(adsDir, "shelf.xml").toPath(), feed.replace("{cdn}", server.getCdnUrl()).getBytes(StandardCharsets.UTF_8));
		for (String image : new String[] { "thumb1.png", "thumb2.png", "thumb3.png" })
			Files.copy(Paths.get("stubs/server/cdn/images", image), cached(image).toPath());

		Activity off = Robolectric.buildActivity(Activity.class).setup().get();
		new AdsShelf(off, host(false, true, true));
		assertNull(off.findViewById(R.id.ads_shelf_drawer));

		Activity closed = Robolectric.buildActivity(Activity.class).setup().get();
		new AdsShelf(closed, host(true, true, false));
		SlidingDrawer drawer = (SlidingDrawer)closed.findViewById(R.id.ads_shelf_drawer);
		assertEquals(View.VISIBLE, ((View)drawer.getParent()).getVisibility());
		assertFalse(drawer.isOpened());
		assertEquals(4, ((LinearLayout)closed.findViewById(R.id.ads_shelf_items)).getChildCount());

		Activity menuShut = Robolectric.buildActivity(Activity.class).setup().get();
		new AdsShelf(menuShut, host(true, false, true)).show();
		assertEquals(View.GONE, ((View)menuShut.findViewById(R.id.ads_shelf_drawer).getParent()).getVisibility());
	}
}
