/*
 * Holds one advertised item: identifiers, display text, a thumbnail path, screenshot paths and a
 * flag saying whether its images are already queued for download. copy builds a new instance with
 * its own screenshot list, clear resets the fields to empty values so the object can be reused,
 * and Release nulls them so the object is finished.
 */
package com.galtalix.market.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * ads how to download and text about ads
 */
public class Ads {

	/**
	 * Not touched by clear, copy or Release, so it keeps its value through all of them.
	 */
	public boolean enabled = true;
	/** category index */
	public int category = 0;
	/** GTIN standard */
	public String ean = ""; 
	/** name */
	public String title = ""; 
	public String description = ""; 
	public String price = ""; 
	public String packageName = ""; 
	public String version = ""; 
	public String path_thumbnail = ""; 
	public List<String> paths_screenshots;
	/** if false we can set it and add to download process*/
	public boolean threadDownload = false; 
	
	public Ads()
	{
		paths_screenshots = new ArrayList<String>();
	}
	
	public Ads(String ean, String packageName)
	{
		this.ean = ean;
		this.packageName = packageName;
		paths_screenshots = new ArrayList<String>();
	}
	
	/** add screenshot path */
	public void addScreenShot(String path)
	{
		paths_screenshots.add(path);
	}
	
	/**
	 * After this, addScreenShot, copy and clear throw NullPointerException on the null list, while
	 * getPathByPosition and getScreenShotCount still answer with an empty string and 0.
	 */
	public void Release()
	{
		ean = null;
		title  = null;
		description  = null;
		price  = null;
		packageName = null;
		version = null;
		path_thumbnail = null;    
		paths_screenshots.clear();
		paths_screenshots = null;
	}
	
	/**
	 * The new list holds the same path strings, so adding to either list leaves the other alone;
	 * enabled and threadDownload are not copied and start at true and false.
	 */
	public Ads copy()
	{
		Ads newAds = new Ads();
		newAds.ean = this.ean;
		newAds.title = this.title;
		newAds.description = this.description;
		newAds.price = this.price;
		newAds.path_thumbnail = this.path_thumbnail;
		newAds.category = this.category;
		newAds.packageName = this.packageName;
		newAds.version = this.version;
		for (String path : this.paths_screenshots) {
			newAds.addScreenShot(path);
		}
		
		return newAds;
	}	
	
	/**
	 * Keeps the existing list object and leaves enabled and threadDownload unchanged.
	 */
	public void clear()
	{
		ean = "";
		title  = "";
		description  = "";
		price  = "";
		path_thumbnail = "";
		category = 0;
		packageName = "";
		version = "";
		paths_screenshots.clear();
	}
	
	public void print()
	{
		// Logs at error level, and packageName, version and screenshots are not printed.
		Log.e("ADS", "-----------------");
		Log.e("ADS", "ean " + ean);
		Log.e("ADS", "title " + title);
		Log.e("ADS", "description " + description);
		Log.e("ADS", "price " + price);
		Log.e("ADS", "thumbnail " + path_thumbnail);
	}
	
	public String getPathByPosition(int position)
	{
		// Position must be non-negative; past the end gives an empty string, e.g. with 3 paths,
		// position 3 returns an empty string.
		return (paths_screenshots != null && paths_screenshots.size() > position) ? paths_screenshots.get(position) : "";
	}
	
	public int getScreenShotCount()
	{
		return paths_screenshots == null ? 0 : paths_screenshots.size();
	}
	
}
