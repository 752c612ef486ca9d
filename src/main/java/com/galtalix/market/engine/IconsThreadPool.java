/*
 * Prefetches ad images to local storage on two background AsyncTasks: one fetches each ad's
 * thumbnail, the other every screenshot URL of every ad. Each URL is saved in the ads directory
 * under the hex form of its hash code, and is skipped when bannerStore already contains that key.
 * executeDownload cancels any running pair before starting a new pair over the same list, and
 * Release cancels both tasks and drops them.
 */
package com.galtalix.market.engine;

import android.os.AsyncTask;

import com.galtalix.libserver.AFServerLib;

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

public class IconsThreadPool {

	private BannerImagesStore bannerStore;
	private static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

	private DownloadTask downloadTask;
	private ScreenshotTask screenshotTask;

	public IconsThreadPool(BannerImagesStore bannerStore) {
		this.bannerStore = bannerStore;
	}

	public void Release() {
		if (downloadTask != null)
			downloadTask.cancel(true);
		downloadTask = null;

		if (screenshotTask != null)
			screenshotTask.cancel(true);
		screenshotTask = null;
	}

	/**
	 * Cancelling only raises the flag that the task loops check between URLs, so a download
	 * already under way finishes before the old task stops.
	 */
	public void executeDownload(ArrayList<Ads> ads) {
		try {
			if (downloadTask != null)
				downloadTask.cancel(true);

			if (screenshotTask != null)
				screenshotTask.cancel(true);

		} catch (Exception gene) {
		}

		downloadTask = new DownloadTask(ads);
		// Both tasks run over the same ads list; thumbnails and screenshots are fetched
		// independently, so neither waits for the other.
		downloadTask.execute();

		screenshotTask = new ScreenshotTask(ads);
		screenshotTask.execute();
	}

	private class DownloadTask extends AsyncTask<Void, Void, Void> {

		private final ArrayList<Ads> ads;

		public DownloadTask(ArrayList<Ads> ads) {
			this.ads = ads;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				for (Ads ad : ads) {
					if (isCancelled())
						return null;
					downloadBitmap(ad.path_thumbnail);
				}
			} catch (Exception gene) {
			}
			return null;
		}
	}

	private class ScreenshotTask extends AsyncTask<Void, Void, Void> {

		private final List<Ads> ads;

		public ScreenshotTask(List<Ads> ads) {
			this.ads = ads;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				for (Ads ad : ads) {
					for (String urlpath : ad.paths_screenshots) {
						if (isCancelled())
							return null;
						downloadBitmap(urlpath);
					}
				}
			} catch (Exception gene) {
			}
			return null;
		}
	}

	private boolean downloadBitmap(String url) {
		try {
			// Integer.toHexString uses the unsigned two's-complement form, so a hash code of -1
			// gives the key "ffffffff" and 255 gives "ff"; the same key names both the store entry
			// and the file.
			String hashUrl = Integer.toHexString(url.hashCode());
			if (!bannerStore.contains(hashUrl)) {

				URL fileUrl = new URL(url);
				URLConnection ucon = fileUrl.openConnection();
				InputStream is = ucon.getInputStream();
				OutputStream out = null;

				File destination = new File(AFServerLib.getInstance().getAdsDirectory(), hashUrl);
				try {
					ByteArrayBuffer baf = new ByteArrayBuffer(DEFAULT_BUFFER_SIZE);

					int current = 0;
					// The body is read one byte at a time into a buffer that starts at 8 KB and
					// grows, so the whole image is held in memory before anything is written.
					while ((current = is.read()) != -1) {
						baf.append(current);
					}

					// The file is written only after the full read succeeds, and a failed write is
					// deleted, so a failed download leaves no partial file under the hashed name.
					out = new FileOutputStream(destination);

					byte[] temp = baf.toByteArray();
					baf.clear();

					out.write(temp);
					IOUtils.closeQuietly(out);

					return true;
				} catch (NullPointerException gene) {
					gene.printStackTrace();
				} catch (IOException gene) {
					gene.printStackTrace();
					IOUtils.closeQuietly(out);
					// The destination file is removed so the failed write leaves nothing under the
					// key.
					destination.delete();
				} finally {
					// The connection's input stream is closed on every path out of the inner try.
					IOUtils.closeQuietly(is);
				}
			} else
				return true;
		} catch (MalformedURLException gene) {

		} catch (IOException gene) {

		} catch (Exception e) {

		}

		// Reached for a malformed URL, a failed connection or read, or any other exception; the
		// tasks ignore the result and continue with the next URL.
		return false;
	}
}
