package com.galtalix.market;

/**
 * The class for storing ads constants.
 */
public class AdsConstants {
	
	/**
	 * SharedPreferences
	 */
	public static final String ADS_SETTINGS = "ads_settings";
	
	/**
	 * Categories
	 */
	public static final int GAME = 1;
	/**
	 * Values follow GAME = 1; the string names below are the matching text keys.
	 */
	public static final int UTILITY = 2;
	public static final int KIDS = 3;
	 /**
     * Categories constants
     */
    public static final String CATEGORY_GAME = "game";
    public static final String CATEGORY_UTILITY = "utility";
    public static final String CATEGORY_KIDS = "kids";
	
	public static final String SHELF_DISABLED = "shelf_disabled";
	
	/**
	 * skip new version
	 */
	public static final String SKIP_VERSION = "skip_version_";
	
	/**
	 * path to ads images
	 */
	public static final String OVI_XML_PATH = "/sdcard/.galtalix/ads/";
	/**
	 * path to ads xmls
	 */
	public static final String LOCAL_XML_PATH = "/media/.galtalix/ads/";
}
