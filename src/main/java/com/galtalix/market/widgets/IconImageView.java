/*
 * An ImageView that shows a spinning progress drawable until its image appears in the banner
 * store, then shows that image. setPath records the store and path and loads the image at once if
 * its hex-hash key is present. Otherwise onDraw keeps drawing the spinner, checks the store again
 * on each frame, and keeps posting invalidations until the bitmap loads.
 */
package com.galtalix.market.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galtalix.market.AdsUtils;
import com.galtalix.market.engine.BannerImagesStore;

public class IconImageView extends ImageView {

	/**
	 * Starts true, so a view that never gets a path still draws the spinner.
	 */
	private volatile boolean imageLoading = true;
	private BannerImagesStore bannerStore;
	private String path;
	private long time;
	private long last_time;
	private static final int DURATION = 1000;	
	private Drawable progress;
	private String hexPath;
	
	public IconImageView(Context context) {
		super(context);
		init();
	}

	public IconImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init()
	{
		progress = getContext().getResources().getDrawable(AdsUtils.GetDrawableId(getContext(), "ads_progress_circle_small"));
		progress.setBounds(0, 0, 100, 100);
		last_time = System.currentTimeMillis();
	}
	
	public void setPath(BannerImagesStore bannerStore, String path)
	{
		this.bannerStore = bannerStore;
		// Only the first path is taken; later calls update only the store.
		if (this.path == null)
		{
			this.path = path;
			// Uses the same key scheme as the download code: the hex of the path's hashCode.
			hexPath =Integer.toHexString(path.hashCode()); 
			if (bannerStore.contains(hexPath))
			{
				try
				{
					setImageBitmap(bannerStore.getThumbnail(path));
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
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (imageLoading)
		{
			final int pos = canvas.save(); 
			// time is milliseconds within the current turn: 250 ms gives 90 degrees, so one full
			// turn per second.
			float rotateDegree = 360.0f * (time / 1000.0f);
			// Offsets the 100x100 spinner by 25 px and rotates it about its own centre.
			canvas.translate(25, 25);
			canvas.rotate(rotateDegree, 50, 50);	
			progress.draw(canvas); 
			canvas.restoreToCount(pos);
			
			// Wraps time back into one turn; if more than two seconds passed between frames, the
			// second check resets it to 0.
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
					setImageBitmap(bannerStore.getThumbnail(path));
				}
				catch (Exception ef)
				{
					imageLoading = true;
				}
			}
			// Keeps the redraw loop running until the image is loaded.
			postInvalidate();			
		}
	}
}
