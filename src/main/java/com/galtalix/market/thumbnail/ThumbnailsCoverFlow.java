package com.galtalix.market.thumbnail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The row of game thumbnails on the more-games screen; ThumbnailsAdapter fills it with
 * Gallery.LayoutParams views tagged with their Ads.
 */
@SuppressWarnings("deprecation")
public class ThumbnailsCoverFlow extends Gallery {

	public ThumbnailsCoverFlow(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor, so the layout can declare the cover flow as this
	 * class.
	 */
	public ThumbnailsCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
