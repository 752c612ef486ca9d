/*
 * Supplies one thumbnail view per game to a Gallery from an ads container. applyAds swaps in the
 * banner store and container and asks the Gallery to refresh; until it is called the count is
 * zero. Each getView call builds a new IconImageView sized for the screen and hands it the store
 * and the ad's thumbnail path, so the view itself either shows the cached image or waits for it.
 */
package com.galtalix.market.thumbnail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.market.AdsActivity;
import com.galtalix.market.engine.Ads;
import com.galtalix.market.engine.AdsContainer;
import com.galtalix.market.engine.BannerImagesStore;
import com.galtalix.market.widgets.IconImageView;

@SuppressWarnings("deprecation")
public class ThumbnailsAdapter extends BaseAdapter {

	/**
	 * Null until applyAds runs; getCount and getView both treat null as an empty gallery.
	 */
	private AdsContainer adsContainer;
	private BannerImagesStore bannerStore;
	
	public void applyAds(BannerImagesStore aBannerStore, AdsContainer currentAdsContainer)
	{
		bannerStore = aBannerStore;
		adsContainer = currentAdsContainer;
		// Makes the Gallery query getCount and getView again for the new container.
		notifyDataSetChanged();
		
	}
	
    @Override
    public int getCount() 
    {
    	return adsContainer == null ? 0 : adsContainer.getGamesCount();
    }

    @Override
    public Object getItem(int position) {
        // The position doubles as item and id; the Ads object for a position is attached as the
        // view's tag instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconImageView aImageView;
        // Sizes are in dp: 150x225, or 75x112 when the smallest width is under 420 dp, which keeps
        // roughly a 2:3 shape.
        int aWidth = 150;
        int aHeight = 225;

        if (adsContainer != null)
        {
        	Ads ads = adsContainer.getGameByPosition(position);
        	// A missing ad or store yields a blank view with no layout params and no tag.
        	if (ads == null || bannerStore == null)
        		return new IconImageView(AdsActivity.context);
        	
        	if (AFServerLib.getInstance().getSmallestWidthDP() < 420) {
        		aWidth = 75;
        		aHeight = 112;
        	}
        	
            // convertView is never reused, so each call gets a fresh view whose setPath always
            // accepts the path.
            aImageView = new IconImageView(AdsActivity.context);
            aImageView.setLayoutParams(new Gallery.LayoutParams(AFServerLib.DP_to_PX(aWidth), AFServerLib.DP_to_PX(aHeight)));
            aImageView.setPath(bannerStore, ads.path_thumbnail);
            aImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            aImageView.setTag(ads);    
        }
        else
        {
        	aImageView = new IconImageView(AdsActivity.context);
        }
        return aImageView;
    }
}
