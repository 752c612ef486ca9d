/*
 * Fetches the featured shelf feed and stores thumbnails of its first seven ads as files. The
 * constructor registers a shelf listener and a one-shot index listener, then requests the index.
 * The index supplies the shelf URL, XMLParserTask parses the shelf file, and ThumbnailsLoadTask
 * downloads each thumbnail. Files are named by the hex of the URL's hash code, the same naming
 * BannerImagesStore uses to find them. Only the files remain; the parsed list is dropped. Release
 * raises a flag and cancels both tasks.
 */
package com.galtalix.market.engine;

import android.os.AsyncTask;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.AkamaiURL;
import com.galtalix.market.parser.SaxFeedParser;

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

import org.apache.http.util.ByteArrayBuffer;

public class AdsContainerMini
{
   /**
    * Starting capacity of the in-memory download buffer, which grows as bytes are appended.
    */
   private static final int DEFAULT_BUFFER_SIZE = 4096;

	private XMLParserTask xmlParserTask; 
	private ThumbnailsLoadTask loadTask;

	/** set once the container has been released */
	private boolean released = false;

	private BannerImagesStore bannerStore;

	/**
	 * Does nothing when AFServerLib has no instance; failures while registering are only logged.
	 */
	public AdsContainerMini(BannerImagesStore bannerStore, final boolean directly)
	{
		this.xmlParserTask = null; 
		this.loadTask = null;
		this.bannerStore = bannerStore;
		if(AFServerLib.getInstance() != null) {
		   try {
		      // Unlike the index listener, this one stays registered, so each later OK shelf
		      // result starts a new parse until Release.
		      AFServerLib.getInstance().setShelfListener(new AFServerLib.ReceiveShelfListener() {

               @Override
               public void onReceiveShelf(AFServerLib.ResultCode resultCode, File file) {
                  if (resultCode == AFServerLib.ResultCode.OK && !released) {
                     xmlParserTask = new XMLParserTask();
                     xmlParserTask.execute(file);
                  }
               }
            });
            AFServerLib.getInstance().setIndexXMLListener(new AFServerLib.ReceiveIndexXMLListener() {
      
               @Override
               public void onReceiveIndexXML(AFServerLib.ResultCode resultCode, AkamaiURL akamaiURL) {
                  // The shelf is fetched only when the index succeeded and carries a featured URL;
                  // otherwise the chain stops silently.
                  if(resultCode == AFServerLib.ResultCode.OK && akamaiURL != null && akamaiURL.urlFeatured != null) {
                     AFServerLib.getInstance().getShelfFile(akamaiURL.urlFeatured);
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
	
	/*SAX Parse xml */
	private class XMLParserTask extends AsyncTask<File, Void, ArrayList<Ads>> 
	{

		protected ArrayList<Ads> doInBackground(File... path) 
		{
			SaxFeedParser saxFeedParser = null;
			ArrayList<Ads> ads = null;
			try 
			{
				if(path[0] != null && path[0].exists()) {
					saxFeedParser = new SaxFeedParser(path[0]);
					// The result is null when the file is missing or parsing throws.
					ads = saxFeedParser.parseShelf(null);
				}

			} catch (Exception ext) {
				ext.printStackTrace();
			}

			return ads;
		}

		// Start downloading images for the first 7 (maximum) 
		protected void onPostExecute(ArrayList<Ads> ads) 
		{
			// A null result ends the chain; an empty list creates no download task.
			if (ads == null) {
				return;
			}
			
			// At most 7 ads, e.g. 12 parsed ads give 7 downloads, and 3 give 3.
			int counts = Math.min (ads.size(), 7);
			ArrayList <Ads> shortAdsList = new ArrayList <Ads> ();
			for (int i = 0; i < counts; i++)
			{
				shortAdsList.add(ads.get(i));
			}

			if(shortAdsList.size() > 0) 
			{
				// Only the latest task is remembered, so Release cancels only that one.
				loadTask = new ThumbnailsLoadTask(shortAdsList);
				loadTask.execute();
			}
		}
	}

	private class ThumbnailsLoadTask extends AsyncTask<Void, Void, Void> 
	{
		final List <Ads> ads;

		public ThumbnailsLoadTask (List <Ads> ads) {
			this.ads = ads;
		}

		@Override
		protected Void doInBackground(Void... params) {
    			try 
    			{
    			   // Cancellation is checked between files, so Release stops the loop after the
    			   // current download.
    			   for (Ads eachAds : this.ads) {
    			      if (isCancelled())
    			         break;
    			      // The result is ignored: a failed thumbnail is skipped and the loop goes on.
    			      downloadBitmap(eachAds.path_thumbnail);
    			   }
            } catch (Exception ext) {
               ext.printStackTrace();
            } 
			return null;
		}
	}

	/**
	 * Returns true when the file is already there or a download was attempted, even if the copy
	 * failed and the partial file was deleted. Returns false when opening the URL fails or
	 * anything else throws, including a null URL, whose hashCode call throws.
	 */
	private boolean downloadBitmap(String urlToDownload) {
	   try 
	   {
         // A negative hash gives its two's-complement hex, e.g. -1 becomes ffffffff.
         String key = Integer.toHexString (urlToDownload.hashCode() ); 

         // The lookup goes to bannerStore's directory while the file is written to the ads
         // directory, so a cached file is found only when the store uses that directory.
         if (bannerStore.contains(key)) {
            return true;
         }
         URL url = new URL(urlToDownload);
         URLConnection ucon = url.openConnection();  
         InputStream inputStream = ucon.getInputStream();
         File bitmapFile = new File(AFServerLib.getInstance().getAdsDirectory(), key);
         OutputStream fos = null; 
         boolean successful = false;
         try {
            // The whole body is buffered before the file is opened, so a read failure leaves no
            // file behind.
            ByteArrayBuffer baf = new ByteArrayBuffer(DEFAULT_BUFFER_SIZE);
            for (;;) {
               int c = inputStream.read();
               if (c == -1) break;
               baf.append(c);
            }
            fos = new FileOutputStream(bitmapFile);
            fos.write( baf.toByteArray() );
            successful = true;
         } catch(NullPointerException npe) {
            if (bitmapFile.exists())
               bitmapFile.delete();
         } catch (IOException ioe) {
            if (bitmapFile.exists())
               bitmapFile.delete();
         } finally {
            IOUtils.closeQuietly(fos);
            fos = null;
            IOUtils.closeQuietly(inputStream);
         }                       
         // Covers failures not caught above, so a partly written file never stays on disk.
         if (!successful && bitmapFile.exists()) {
            bitmapFile.delete();
         }
         return true;
      } catch(MalformedURLException e) { 
            return false;
      } catch (IOException e) {         
            return false;
      } catch (Exception e) {            
            return false;
      }
   }

	public void Release()
	{
		// Set first so a shelf result still pending is not parsed.
		released = true; 
	
		if(xmlParserTask != null) {
			xmlParserTask.cancel(true);
		}
		xmlParserTask = null;
	
		if(loadTask != null) {
			loadTask.cancel(true);
		} 
		loadTask = null;
	}
}
