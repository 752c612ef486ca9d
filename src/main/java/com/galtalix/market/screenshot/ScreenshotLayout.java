/*
 * Horizontal strip of screenshot thumbnails for one Ads. applyAds rebuilds it completely: it
 * records the ad, removes the old children, scrolls the enclosing HorizontalScrollView back to the
 * start, and adds one square image view per screenshot path. Each view is tagged with its path and
 * given bannerStore to load the image. Passing null leaves an empty strip.
 */
package com.galtalix.market.screenshot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.market.AdsActivity;
import com.galtalix.market.engine.Ads;
import com.galtalix.market.engine.BannerImagesStore;
import com.galtalix.market.widgets.ScreenShotImageView;

public class ScreenshotLayout extends LinearLayout {

	private Ads ads;

	public ScreenshotLayout(Context context) {
		super(context);
	}

	public ScreenshotLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Ads getAds() {
		return ads;
	}

	public void applyAds(BannerImagesStore bannerStore, Ads ads) {
		this.ads = ads;
		removeAllViews();

		// The direct parent must be a HorizontalScrollView; any other parent throws
		// ClassCastException, and a detached view has a null parent.
		HorizontalScrollView parent = (HorizontalScrollView) this.getParent();
		parent.scrollTo(0, 0);

		if (ads != null) {
			final int count = ads.getScreenShotCount();
			for (int i = 0; i < count; i++) {
				// Views are created with the static AdsActivity.context, not this layout's own
				// context.
				ScreenShotImageView imageView = new ScreenShotImageView(AdsActivity.context);
				imageView.setTag(ads.getPathByPosition(i));
				// Each thumbnail is sized through AFServerLib.DP_to_PX(50) on both sides and
				// stretched to fill it by FIT_XY.
				imageView.setLayoutParams(new LinearLayout.LayoutParams(AFServerLib.DP_to_PX(50), AFServerLib.DP_to_PX(50))); 
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				imageView.setPath(bannerStore, ads.getPathByPosition(i));
				addView(imageView);
			}
		}
	}

}
