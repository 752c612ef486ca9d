/*
 * Builds the list of ads from a feed file and starts background downloads of their banner images.
 * The constructor either parses a file already on disk or asks the server library for the index,
 * then for the file, through two one-shot listeners. XMLParserTask parses off the UI thread. Its
 * onPostExecute stores the list, queues up to the first 25 unqueued ads to a new IconsThreadPool
 * and notifies the IDownload listener. SelectAds queues later windows of ads. Release raises a
 * flag that makes later callbacks return early, cancels the parse task, releases every pool and
 * releases each Ads.
 */
package com.galtalix.market.engine;

import android.os.AsyncTask;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.AkamaiURL;
import com.galtalix.market.interfaces.IDownload;
import com.galtalix.market.parser.SaxFeedParser;

import java.io.File;
import java.util.ArrayList;

/**
 * Ads container which have all information about ads (ads list, paths, downloading etc)
 */

public class AdsContainer
{
	/** sax parser */
	private SaxFeedParser saxFeedParser = null;

	/** ads array*/
	private ArrayList<Ads> adsList;

	/** bg thread which download banner pictures*/
	private  ArrayList <IconsThreadPool> iconsThreadPoolList = null; 

	/** service listener to receive feedback */
	private IDownload listener;

	/** package name passed to the parser */
	private final String packageName;

	/** set once the container has been released */
	private boolean released = false;

	/**
	 * Passed to every IconsThreadPool this container creates.
	 */
	private BannerImagesStore bannerStore;

	/**
	 * Holds the latest parse task so Release can cancel it.
	 */
	private XMLParserTask xmlParserTask = null; 

	/**
	 * default constructor
	 */
	public AdsContainer(IDownload listener, final String packageName, BannerImagesStore bannerStore)
	{
		this.iconsThreadPoolList = new ArrayList <IconsThreadPool>();
		this.listener = listener;
		this.packageName = packageName;
		this.bannerStore = bannerStore;

		// Any failure here is only logged, so construction never throws; adsList then stays null
		// and getGamesCount reports 0.
		try {
		   // first, we should do parsing xml.  
		   File moregamesFile = new File(AFServerLib.getInstance().getAdsDirectory(), AFServerLib.FILENAME_MOREGAMES); 
		   if(moregamesFile.exists()) {
		      // A file already on disk is parsed at once; reloadOnFinish makes the task request
		      // the index and the file again afterwards.
		      xmlParserTask = new XMLParserTask(true);
		      xmlParserTask.execute(moregamesFile);
		   } else {
		      // With no file on disk the chain is index, then file, then parse, each step started
		      // from the previous listener.
		      AFServerLib.getInstance().setMoregamesListener(new AFServerLib.ReceiveMoregamesListener() {

		         @Override
		         public void onReceiveMoreGames(AFServerLib.ResultCode resultCode, File file) {
		            // The listener removes itself, so that the refetch after a failed parse does not
		            // parse again and refetch without end.
		            AFServerLib.getInstance().setMoregamesListener(null);
		            if(resultCode == AFServerLib.ResultCode.OK) {
		               // A file arriving after Release is not parsed.
		               if (!released) {
		                  xmlParserTask = new XMLParserTask(false);
		                  xmlParserTask.execute(file);
		               }
		            } else {
		               AdsContainer.this.listener.onNetworkError();
		            }
		         }
		      });
		      AFServerLib.getInstance().setIndexXMLListener(new AFServerLib.ReceiveIndexXMLListener() {

                  @Override
                  public void onReceiveIndexXML(AFServerLib.ResultCode resultCode, AkamaiURL akamaiURL) {
                     // The file is fetched only when the index succeeded and carries a more-games
                     // URL; every other case reports a network error.
                     if(resultCode == AFServerLib.ResultCode.OK && akamaiURL != null && akamaiURL.urlMoregames != null) {
                        AFServerLib.getInstance().getMoreGamesFile(akamaiURL.urlMoregames);
                     } else {
                        AdsContainer.this.listener.onNetworkError();
                     }
                     // Cleared in both branches so this container reacts to one index result only.
                     AFServerLib.getInstance().setIndexXMLListener(null);
                  }
               });
		      // Both listeners are registered before this request, so the result has somewhere to
		      // go.
		      AFServerLib.getInstance().getIndexXML();
		   }
		} catch (Exception ext) {
			ext.printStackTrace(); 
		}
	}

	/* ---External functions --- */

	/* Get number of games */
	public int getGamesCount()
	{
		// Zero until parsing has finished, and again after Release.
		return adsList != null ? adsList.size() : 0;
	}

	/* get game by index */
	public Ads getGameByPosition(int position)
	{
		// Returns null before parsing, after Release, or past the end; a negative position is not
		// guarded.
		return (adsList != null && adsList.size() > position) ? adsList.get(position) : null;
	}


	/**
	 * Queues a window of up to 6 ads starting at the given one, skipping ads already flagged, so
	 * each ad is queued at most once. For example, with 10 ads and the 8th selected (index 7),
	 * counts is min(10, 13) = 10 and indexes 7 to 9 are checked. The ad must be an element of the
	 * list: indexOf would return -1 and get(-1) would throw.
	 */
	public void SelectAds(Ads ads)
	{
		if(adsList == null || adsList.size() <= 0) return;

		ArrayList <Ads> shortAdsList = new ArrayList <Ads> ();
		int selectAdsPosition = adsList.indexOf(ads);
		int counts = Math.min(adsList.size() , selectAdsPosition + 6);

		for (int i = selectAdsPosition; i < counts; i++) 
		{
			Ads addsTemp = adsList.get(i);
			if(addsTemp.threadDownload == false)
			{
				addsTemp.threadDownload = true;
				shortAdsList.add(addsTemp);
			}
		}

		//execute next short list
		if(shortAdsList.size() > 0) 
		{
			// Each window gets its own pool, and all pools are kept so Release can stop them.
			IconsThreadPool iconsThreadPool = new IconsThreadPool(this.bannerStore);
			iconsThreadPoolList.add(iconsThreadPool);
			iconsThreadPool.executeDownload(shortAdsList);

		}        
	}

	public void Release()
	{
		try {
			// Set first so callbacks arriving during or after Release return early.
			released = true;

			if(xmlParserTask != null) {
				xmlParserTask.cancel(true);
			}
			xmlParserTask = null;

			if (iconsThreadPoolList != null) {
				for (IconsThreadPool iconsThreadPool : iconsThreadPoolList) {
					iconsThreadPool.Release();

				}
				iconsThreadPoolList.clear();
				iconsThreadPoolList = null;
			}

			if (adsList != null) {
				for (Ads ads : adsList) {
					if (ads != null) {
						ads.Release();
					}
				}
				adsList.clear();
				adsList = null;
			}
		} catch(NullPointerException ext) {
			ext.printStackTrace();
		}

	}


	/*SAX Parse xml */
	private class XMLParserTask extends AsyncTask<File, Void, ArrayList<Ads>> 
	{
		/* request the index again once parsing has finished */
		private boolean reloadOnFinish = false;

		public XMLParserTask(boolean reloadOnFinish){
			this.reloadOnFinish = reloadOnFinish;
		}

		protected ArrayList<Ads> doInBackground(File... path) 
		{
			try 
			{
				// A null or missing file falls through to a null result.
				if(path[0] != null && path[0].exists()) {
					saxFeedParser = new SaxFeedParser(path[0]);
					return saxFeedParser.parse(packageName);
				}
			} catch (Exception ext) {
				ext.printStackTrace();
			}
			// Reached only on failure. Clearing the flag does not stop the refetch, because a null
			// result triggers it anyway.
			reloadOnFinish = false;
			return null;
		}

		// Start downloading images for the first 25 (maximum) 
		protected void onPostExecute(ArrayList<Ads> ads) 
		{
			// After Release nothing is stored, queued or reported.
			if (released) {
				return;
			}
			adsList = ads;
			  
			if(adsList != null && adsList.size() > 0) {
				// With 40 ads the first 25 are queued; with 10 ads all 10 are.
				int counts = Math.min(25, adsList.size());
				ArrayList <Ads> shortAdsList = new ArrayList <Ads> ();
				for (int i = 0; i < counts; i++) 
				{
					Ads addsTemp = adsList.get(i);
					
					if(addsTemp.threadDownload == false)
					{
						addsTemp.threadDownload = true;
						shortAdsList.add(addsTemp);
					}
				}
				//execute next short list
				if(shortAdsList.size() > 0) 
				{

					IconsThreadPool iconsThreadPool = new IconsThreadPool(bannerStore);
					iconsThreadPoolList.add(iconsThreadPool);
 
					iconsThreadPool.executeDownload(shortAdsList);
				}
				
				// The listener hears onXMLDownload only for a non-empty list; a null or empty list
				// reports onNetworkError instead.
				listener.onXMLDownload();
				
			} else {
				listener.onNetworkError();
			}
			
			// Refetches when asked to, or when parsing gave null; an empty but non-null list does
			// not refetch unless reloadOnFinish is set.
			if(reloadOnFinish || (ads == null && AFServerLib.getInstance() != null)) {
            
	            try {
	            AFServerLib.getInstance().setIndexXMLListener(new AFServerLib.ReceiveIndexXMLListener() {
	
	                  @Override
	                  public void onReceiveIndexXML(AFServerLib.ResultCode resultCode, AkamaiURL akamaiURL) {
	                     // The result code is ignored here: any index with a more-games URL
	                     // triggers a fetch.
	                     if(akamaiURL != null && akamaiURL.urlMoregames != null) {
	                        AFServerLib.getInstance().getMoreGamesFile(akamaiURL.urlMoregames);
	                     }
	                     AFServerLib.getInstance().setIndexXMLListener(null);
	                  }
	               });
	               AFServerLib.getInstance().getIndexXML();
	            } catch (Exception ext) {
	               ext.printStackTrace();
	            }
	         }

		}
	}
}
