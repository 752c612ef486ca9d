/*
 * Shows a spinner until a screenshot appears in the banner store, then draws it. Unlike
 * IconImageView, it fetches a Drawable, resizes its own LinearLayout params from the drawable's
 * intrinsic size, and draws that drawable directly. setPath loads at once when the hex-hash key is
 * already cached. Otherwise onDraw checks the store again on each frame and keeps invalidating
 * until the load succeeds.
 */
package com.galtalix.market.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.market.AdsUtils;
import com.galtalix.market.engine.BannerImagesStore;

@SuppressWarnings("deprecation")
public class ScreenShotImageView extends ImageView {

	private volatile boolean imageLoading = true;
	private Drawable progress;
	private long time;
	private long last_time;
	private static final int DURATION = 1000;
	private BannerImagesStore bannerStore;
	private String path;
	private String hexPath;
	private Drawable drawable;
	
	public ScreenShotImageView(Context context) {
		super(context);
		init();
	}

	public ScreenShotImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init()
	{
		progress = getContext().getResources().getDrawable(AdsUtils.GetDrawableId(getContext(), "ads_progress_circle_dark"));
		// A 50x50 spinner at the top-left, rotated about its centre (25, 25) with no translation.
		progress.setBounds(0, 0, 50, 50);
		last_time = System.currentTimeMillis();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so only the spinner or the stored drawable is drawn, never
		// a bitmap set through ImageView.
		if (imageLoading)
		{
			final int pos = canvas.save();
			float rotateDegree = 360.0f * (time / 1000.0f);
			canvas.rotate(rotateDegree, 25, 25);
			progress.draw(canvas);
			canvas.restoreToCount(pos);
			if (time >= DURATION)
				time -= DURATION;
			if (time > DURATION)
				time = 0;
			time += (System.currentTimeMillis() - last_time);
			last_time = System.currentTimeMillis();
			if (hexPath != null && bannerStore != null && bannerStore.contains(hexPath))
			{
				imageLoading = false;
				try
				{
					drawable = bannerStore.getDrawable(path);
					// The cast needs LinearLayout params. A wrong type or null params throws,
					// which is caught below, so loading stays true and the load is tried again on
					// the next frame.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)getLayoutParams();
					// Adds 4 to the intrinsic width before scaling: a 300-wide drawable gives
					// SCALE(304).
					params.width = AFServerLib.SCALE(drawable.getIntrinsicWidth() + 4);
					params.height = AFServerLib.SCALE(drawable.getIntrinsicHeight());
					setLayoutParams(params);
				}
				catch (Exception ef)
				{
					imageLoading = true;
				}
			}
			postInvalidate();
		}
		else
		{
			// No bounds are set here, so the drawable draws with whatever bounds it already has.
			if (drawable != null)
				drawable.draw(canvas);
		}
	}
	
	public void setPath(BannerImagesStore bannerStore, String path)
	{
		this.bannerStore = bannerStore;
		// Only the first path is taken; later calls update only the store.
		if (this.path == null)
		{
			this.path = path;
			hexPath = Integer.toHexString(path.hashCode());
			if (bannerStore.contains(hexPath))
			{
				try
				{
					drawable = bannerStore.getDrawable(path);
					// Calling this before layout params exist throws and leaves loading for onDraw
					// to retry.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)getLayoutParams();
					params.width = AFServerLib.SCALE(drawable.getIntrinsicWidth() + 4);
					params.height = AFServerLib.SCALE(drawable.getIntrinsicHeight());
					setLayoutParams(params);
					imageLoading = false;
				}
				catch (Exception ef)
				{
					imageLoading = true;
				}
			}
			else
			{
				imageLoading = true;
			}
		}
	}
}
