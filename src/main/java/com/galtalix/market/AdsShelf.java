package com.galtalix.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.GATracker;
import com.galtalix.market.engine.Ads;
import com.galtalix.market.engine.AdsContainerMini;
import com.galtalix.market.engine.BannerImagesStore;
import com.galtalix.market.interfaces.IOnAdsReady;
import com.galtalix.market.parser.SaxFeedParser;
import com.galtalix.market.thumbnail.ThumbnailsAdapterMini;

import java.io.File;
import java.util.ArrayList;

/**
 * The featured-games shelf: a sliding drawer ("ads_shelf" layout) added over the activity's
 * content, opened and closed by its handle. It lists the thumbnails of the cached shelf feed and
 * a "more games" tile; AdsContainerMini refreshes that feed and its thumbnails in the cache.
 */
@SuppressWarnings("deprecation")
public class AdsShelf implements View.OnClickListener {

	private Activity activity;
	private IOnAdsReady listener;
	private SharedPreferences settings;
	private File adsDirectory;
	private BannerImagesStore bannerStore;
	private ThumbnailsAdapterMini adapter;

	private View root;
	private SlidingDrawer drawer;
	private View handle;
	private LinearLayout items;
	private int[] handlePadding;

	/**
	 * Nothing is built when the host turns the shelf off, or without the server library or an ads
	 * directory; every call below then does nothing.
	 */
	public AdsShelf(Activity activity, IOnAdsReady listener) {
		this.activity = activity;
		this.listener = listener;
		settings = activity.getSharedPreferences(AdsConstants.ADS_SETTINGS, Context.MODE_PRIVATE);

		if (listener.isShelfEnabled() && AFServerLib.getInstance() != null)
			adsDirectory = AFServerLib.getInstance().getAdsDirectory();
		if (adsDirectory == null)
			return;

		bannerStore = new BannerImagesStore(adsDirectory);
		// refreshes the cached shelf feed and its thumbnails for this and later fills
		new AdsContainerMini(bannerStore, true);
		build(listener.isShelfOpenOnStart());
		show();
	}

	private void build(boolean open) {
		root = LayoutInflater.from(activity).inflate(AdsUtils.GetLayoutId(activity, "ads_shelf"), null);
		root.setVisibility(View.GONE);
		drawer = (SlidingDrawer)root.findViewById(AdsUtils.GetResourceId(activity, "ads_shelf_drawer"));
		handle = root.findViewById(AdsUtils.GetResourceId(activity, "ads_shelf_handle"));
		items = (LinearLayout)root.findViewById(AdsUtils.GetResourceId(activity, "ads_shelf_items"));

		if (open)
			drawer.open();
		if (handlePadding != null)
			handle.setPadding(handlePadding[0], handlePadding[1], handlePadding[2], handlePadding[3]);

		drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				AFServerLib.getInstance().trackEvent(GATracker.ACTION_SHELF_OPEN);
			}
		});
		drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				AFServerLib.getInstance().trackEvent(GATracker.ACTION_SHELF_CLOSE);
			}
		});

		activity.addContentView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Fills the shelf from the cached feed and shows it. It stays hidden while the host may not
	 * show it, when the user turned it off in AdsSettings, or while nothing is cached yet.
	 */
	public void show() {
		if (root == null)
			return;
		if (!listener.isShelfCanShow() || settings.getBoolean(AdsConstants.SHELF_DISABLED, false)
				|| AFServerLib.getInstance() == null) {
			hide();
			return;
		}

		// Installed games are left out by parseShelf; thumbnails not cached yet get no tile this
		// time and are fetched for the next fill.
		File shelfFile = new File(adsDirectory, AFServerLib.FILENAME_SHELF);
		ArrayList<Ads> ads = shelfFile.exists() ? new SaxFeedParser(shelfFile).parseShelf(activity.getPackageName()) : null;
		if (adapter != null)
			adapter.Release();
		adapter = new ThumbnailsAdapterMini(bannerStore, activity, this, ads);
		adapter.apply(items);

		root.setVisibility(adapter.count() > 0 ? View.VISIBLE : View.GONE);
	}

	public void hide() {
		if (root != null)
			root.setVisibility(View.GONE);
	}

	/**
	 * Slides the drawer shut; the handle stays on screen.
	 */
	public void close() {
		if (drawer != null)
			drawer.close();
	}

	/**
	 * Builds the shelf view again for the new configuration, keeping it open and shown as it was.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (root == null)
			return;
		boolean open = drawer.isOpened();
		boolean shown = root.getVisibility() == View.VISIBLE;
		((ViewGroup)root.getParent()).removeView(root);
		build(open);
		if (shown)
			show();
	}

	public void setHandleButtonPadding(int left, int top, int right, int bottom) {
		handlePadding = new int[] { left, top, right, bottom };
		if (handle != null)
			handle.setPadding(left, top, right, bottom);
	}

	/**
	 * A game tile carries its Ads and opens that game's store page; the last tile opens the
	 * more-games screen.
	 */
	public void onClick(View view) {
		if (view.getTag() instanceof Ads) {
			AFServerLib.getInstance().trackEvent(GATracker.ACTION_SHELF_GAME_CLICK);
			AdsActivity.openDetails(activity, (Ads)view.getTag());
		} else {
			AFServerLib.getInstance().trackEvent(GATracker.ACTION_SHELF_MORE_GAMES_CLICK);
			close();
			if (!AFServerLib.EXTENT_MARKET)
				activity.startActivity(new Intent(activity, AdsScreen.class));
		}
	}
}
