/*
 * Builds a fixed row of shelf icons from a list of ads and places them in a LinearLayout. The
 * constructor decodes the frame, mask and selector bitmaps, asks the banner store for a framed
 * thumbnail of each of the first seven ads, and makes a clickable ShelfImageView for each one it
 * gets. For an ad with no thumbnail it starts a background download into the ads directory
 * instead. A "more games" icon is appended last. apply replaces the layout's children with these
 * views, count reports how many there are, and Release cancels the last download started.
 */
package com.galtalix.market.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.market.AdsUtils;
import com.galtalix.market.engine.Ads;
import com.galtalix.market.engine.BannerImagesStore;
import com.galtalix.market.engine.IOUtils;
import com.galtalix.market.widgets.ShelfImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailsAdapterMini {


	/**
	 * Cap on ad icons; the "more games" icon comes on top of this, so there are at most eight
	 * views.
	 */
	public static final int MAX_COUNT = 7;
	
	private List<ShelfImageView> views;
	private BannerImagesStore bannerStore;
	/**
	 * Only the most recently started task is kept, so Release can cancel only that one.
	 */
	private ThumbnailsLoadTask loadTask = null;

	
	public ThumbnailsAdapterMini(BannerImagesStore bannerStore, Context context, OnClickListener clickListener, List<Ads> ads)
	{
		this.bannerStore = bannerStore;
		// Icon side in dp: 130, or 65 when the smallest screen width is under 420 dp.
		int aHeight = 130;
		if (AFServerLib.getInstance().getSmallestWidthDP() < 420) { 
    		aHeight = 65;
    	}
        
		// With no ads, views stays null, so count returns 0, apply leaves the layout as it is, and
		// no "more games" icon is made.
		if (ads == null || ads.size() == 0)
		{
			return;
		}
		views = new ArrayList<ShelfImageView>();
        try {
        	BitmapFactory.Options mNoScale = new BitmapFactory.Options();
        	// Keeps resource bitmaps at their pixel size whatever the screen density, so frame and
        	// mask keep the sizes they are stored at.
        	mNoScale.inScaled = false;
        	Bitmap frame = BitmapFactory.decodeResource(context.getResources(), AdsUtils.GetDrawableId(context, "frame"), mNoScale);
        	Bitmap mask = BitmapFactory.decodeResource(context.getResources(), AdsUtils.GetDrawableId(context, "mask"), mNoScale);
        	Bitmap selector = BitmapFactory.decodeResource(context.getResources(), AdsUtils.GetDrawableId(context, "selector"), mNoScale);
        	Bitmap selectorMoreGames = BitmapFactory.decodeResource(context.getResources(), AdsUtils.GetDrawableId(context, "selector_mg"), mNoScale);
            for (int i = 0; i < ads.size(); i++)
            {
            	if (i >= MAX_COUNT)
            		break;
            	// A null result means no icon for this ad: no view is made and a download is
            	// started instead.
            	Bitmap icon = this.bannerStore.getShelfThumbnail(frame, mask, ads.get(i));
            	if (icon != null)
            	{
            		ShelfImageView aImageView = new ShelfImageView(context, selector);
            		aImageView.setImageBitmap(icon);
            		if (AFServerLib.isKindleFireHD()) {
                		
                		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AFServerLib.DP_to_PX(110), AFServerLib.DP_to_PX(110));
                		params.setMargins(AFServerLib.DP_to_PX(15), AFServerLib.DP_to_PX(15), 0, 0);
                    	
                		aImageView.setLayoutParams(params);
                    	
                	} else {
        		       	
        				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AFServerLib.DP_to_PX(aHeight), AFServerLib.DP_to_PX(aHeight));
        				params.setMargins(AFServerLib.DP_to_PX(5), AFServerLib.DP_to_PX(5), 0, 0);
        	        	
        				aImageView.setLayoutParams(params);
                	}
            		aImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            		// Ids start at 1 and follow the ad's index, so a skipped ad leaves a gap: if
            		// the second ad has no thumbnail, the ids are 1, 3, 4 and so on.
            		aImageView.setId(i + 1);
            		aImageView.setTag(ads.get(i));
            		aImageView.setOnClickListener(clickListener);            
            		views.add(aImageView);
            	}
            	else
            	{
            		loadTask = new ThumbnailsLoadTask();
            		// The icon is not added when the download finishes; this instance never
            		// rebuilds its views.
            		loadTask.execute(ads.get(i).path_thumbnail);
            	}
            }
            // Frame and mask are only needed to compose thumbnails. The selector bitmaps stay in
            // use by the views, so they are not recycled.
            frame.recycle();
            mask.recycle();
            
        	ShelfImageView aImageView = new ShelfImageView(context, selectorMoreGames);
        	aImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), AdsUtils.GetDrawableId(context, "ads_moregames")));
        	if (AFServerLib.isKindleFireHD()) {
        		
        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AFServerLib.DP_to_PX(110), AFServerLib.DP_to_PX(110));
        		params.setMargins(AFServerLib.DP_to_PX(15), AFServerLib.DP_to_PX(15), AFServerLib.DP_to_PX(0), AFServerLib.DP_to_PX(0));
            	
        		aImageView.setLayoutParams(params);
            	
        	} else {
		       	
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AFServerLib.DP_to_PX(aHeight), AFServerLib.DP_to_PX(aHeight));
				params.setMargins(AFServerLib.DP_to_PX(5), AFServerLib.DP_to_PX(5), AFServerLib.DP_to_PX(0), AFServerLib.DP_to_PX(0));
	        	
				aImageView.setLayoutParams(params);
        	}
    		
    		aImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    		// The id is one past the last ad index even when ads were capped: with 10 ads the ad
    		// ids stop at 7 and this icon gets 11.
    		aImageView.setId(ads.size() + 1);
    		aImageView.setOnClickListener(clickListener);            
    		views.add(aImageView);
        }
        catch (Exception ex)
        {
        	// Any failure throws away every icon, including those already built, so apply will
        	// then do nothing.
        	views.clear();
        }		
	}

	public void apply(LinearLayout layout)
	{
		try
		{
			if (views == null || views.isEmpty())
				return;
			// Old children are removed only after the non-empty check, so an empty adapter leaves
			// the previous content in place.
			layout.removeAllViews();
			for (ShelfImageView imageView : views)
			{
				layout.addView(imageView);
			}
		}
		catch (Exception ext)
		{
			ext.printStackTrace();
		}
	}
	
	public int count()
	{
		return views == null ? 0 : views.size();
	}
	
    private class ThumbnailsLoadTask extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			
			downloadBitmap(params[0]);
			return null;
		}
    }
    
    /**
     * Cached files are keyed by the hex of the URL's hashCode. The method returns true if the file
     * is already present, and also after any download attempt that gets a stream, even a failed
     * one. It returns false only when the URL or the connection throws.
     */
    private boolean downloadBitmap(String url) {
        try {

        	// Cached files are named after the hex hash of their URL
        	final String hexUrl = Integer.toHexString(url.hashCode());

        	if (bannerStore.contains(hexUrl)) 
        		return true;
        	
             URL u;
            u = new URL(url);
             
             URLConnection uc = u.openConnection();
             InputStream raw = uc.getInputStream();

             // The file name must match the key checked above, which the image views also look up.
             File f = new File(AFServerLib.getInstance().getAdsDirectory(), hexUrl);
             OutputStream out = null;
             boolean success = false;
             try {
                 out = new FileOutputStream(f);
                 IOUtils.copyLarge(raw, out);
                 success = true;
             } catch (NullPointerException ne) {
         		if (f.exists())
        			f.delete();
                 success = false;
             } catch (IOException ioe) {
         		if (f.exists())
        			f.delete();
                 success = false;
             } finally {
                 IOUtils.closeQuietly(out);
                 IOUtils.closeQuietly(raw);
             }
             // Removes a partial file so that a broken download is not later found as cached.
             if (!success && f.exists())
            	 f.delete();

             return true;
        	
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
        catch (Exception e) {
        }

        return false;
    }
    
    public void Release()
    {
    	// Passing true lets the running download thread be interrupted.
    	if (loadTask != null)
    		loadTask.cancel(true);
    	loadTask = null;    	
    }
}
