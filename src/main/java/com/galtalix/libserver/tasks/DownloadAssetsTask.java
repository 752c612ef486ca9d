/*
 * Downloads a package's list of asset URLs into a local directory in two passes. First it requests
 * every URL to total their sizes, then it requests them again and writes each successful body
 * under the directory, publishing the running percentage of bytes. Progress values double as
 * status: -1 reports an error and 100 reports completion. onProgressUpdate turns them into
 * listener calls on the UI thread. Non-200 responses are skipped in both passes.
 */
package com.galtalix.libserver.tasks;

import android.os.AsyncTask;

import com.galtalix.libserver.ExtraPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DownloadAssetsTask extends AsyncTask<ExtraPackage, Integer, Boolean> {

	/**
	 * Fed by onProgressUpdate; onResult fires for each -1 or 100 that is published.
	 */
	public interface DownloadProgressListener
	{
		public enum Result
		{
			DOWNLOAD_END,
			ERROR
		}
		
		void onDownloadProgressChanged(int percent);
		
		void onResult(Result result);
	}
	
	private File mDir;
	private DownloadProgressListener mListener;
	
	public DownloadAssetsTask(File dir, DownloadProgressListener listener)
	{
		mDir = dir;
		mListener = listener;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		if (mListener != null)
		{
			int percent = values[0];
			// -1 is never forwarded as a percent; it only produces an ERROR result.
			if (percent == -1)
			{
				mListener.onResult(DownloadProgressListener.Result.ERROR);
			}
			else
			{
				mListener.onDownloadProgressChanged(percent);
				// Needs exactly 100, reached only when bytes read hit the measured total; integer
				// division gives 99 for 5,999 of 6,000 bytes.
				if (percent == 100)
				{
					mListener.onResult(DownloadProgressListener.Result.DOWNLOAD_END);
				}
			}
		}
	}
	
	@Override
	protected Boolean doInBackground(ExtraPackage... params) {
		
		Boolean result;
		
		ExtraPackage pkg = params[0];
		
		// A missing or non-directory target fails at once, before any network request.
		if ((mDir == null) || (!mDir.exists()) || (!mDir.isDirectory()))
		{
			publishProgress(-1);
			result = false;
		}
		else
		{
			int totalSize = getTotalFilesSize(pkg);
			
			if (totalSize == -1)
			{
				publishProgress(-1);
				result = false;
			}
			else {
				// Nothing to fetch, such as an empty asset list, counts as complete.
				if (totalSize == 0)
				{
					publishProgress(100);
					result = true;
				}
				else
				{					
					result = true;
					
					HttpClient client = new DefaultHttpClient();
					
					try
					{
						int downloadedSize = 0;
						byte[] buf = new byte[0xffff];
						for (String url : pkg.assetsList)
						{
							// Cancellation reports an error and stops before the next request.
							if (isCancelled())
							{
								publishProgress(-1);
								break;
							}
							HttpGet request = new HttpGet(url);
			                HttpResponse response = client.execute(request);
			                StatusLine status = response.getStatusLine();
			                if ((status != null) && (status.getStatusCode() == HttpURLConnection.HTTP_OK)) 
			                {
			                	// getFile keeps the URL's path and query, so /img/a.png?v=2 lands
			                	// at dir/img/a.png?v=2, with subdirectories.
			                	String fileName = new URL(url).getFile();
			                	File file = new File (mDir, fileName);
			                	// A path resolving outside the target, e.g. through '..' segments,
			                	// throws and ends the whole download as an error.
			                	if (!isInsideDir(mDir, file))
			                	{
			                		throw new IOException("Asset path outside of target directory: " + fileName);
			                	}
	                			file.getParentFile().mkdirs();
			                	try (FileOutputStream fos = new FileOutputStream(file);
			                			InputStream stream = response.getEntity().getContent()) {
				                	int numBytesRead;
					                while ((numBytesRead = stream.read(buf)) > 0){
					                    fos.write(buf, 0, numBytesRead);
					                    downloadedSize += numBytesRead;
					                    // Multiplies as long before dividing, since 30,000,000
					                    // bytes times 100 would overflow an int; 1,500 of 6,000
					                    // bytes gives 25.
					                    publishProgress((int) (((long) downloadedSize * 100) / totalSize));
					                }  		
				                
					                fos.flush();
				                	fos.close();			                	
					                stream.close();
			                	}
			                }
						}			
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						publishProgress(-1);
						result = false;
					}
					
					client.getConnectionManager().shutdown();
				}
			}
		}
		
		return  result;
	}	
	
	/**
	 * Canonical paths resolve '..' and links before comparing; the added separator keeps a sibling
	 * such as /data/assets2 from passing as inside /data/assets.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
	
	/**
	 * Sums the byte counts of all 200 responses, or returns -1 on cancellation or any failure,
	 * including a Content-Length that does not fit an int.
	 */
	private int getTotalFilesSize(ExtraPackage pkg)
	{
		int totalSize = 0;
		HttpClient client = new DefaultHttpClient();
		
		try
		{
			for (String url : pkg.assetsList)
			{
				if (isCancelled())
				{
					totalSize = -1;
					break;
				}
				HttpGet request = new HttpGet(url);
	            HttpResponse response = client.execute(request);
	            StatusLine status = response.getStatusLine();
			    if ((status != null) && (status.getStatusCode() == HttpURLConnection.HTTP_OK)) 
			    {
			    	Header header = response.getFirstHeader(HTTP.CONTENT_LEN);
			    	if (header != null) {
			    		totalSize += Integer.parseInt(header.getValue());
			    	} else {
			    		// a chunked answer gives no length, so its body is counted instead
			    		InputStream stream = response.getEntity().getContent();
			    		byte[] buf = new byte[0xffff];
			    		int numBytesRead;
			    		while ((numBytesRead = stream.read(buf)) > 0) {
			    			totalSize += numBytesRead;
			    		}
			    		stream.close();
			    	}
			    }
			    // the body is read to its end, so the client's one connection is free for the next asset
			    EntityUtils.consume(response.getEntity());
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			totalSize = -1;
		}
		
		client.getConnectionManager().shutdown();
		return totalSize;
	}
}
