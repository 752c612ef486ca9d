/*
 * Downloads a zip archive from the first bundle's url extra and writes its first entry to the ads
 * directory, under the file name given at construction. It then broadcasts RESULT_OK or
 * RESULT_SERVER_ERROR. The protected constructor lets subclasses reuse the whole flow under
 * another broadcast action.
 */
package com.galtalix.libserver.tasks;

import android.content.Context;
import android.os.Bundle;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.ServiceReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GetApplicationsTask extends Task<Bundle, Void, Boolean> {
	
	private final String mFileName;

	public GetApplicationsTask(Context context, String fileName) {
		this(context, ServiceReceiver.ACTION_RESPONSE_APPLICATIONS, fileName);
	}
	
	protected GetApplicationsTask(Context context, String intentAction, String fileName) {
		super(context, intentAction);		
		mFileName = fileName;
	}
	
	@Override
	protected Boolean doInBackground(Bundle... params) {
		
		try
		{
			String url = params[0].getString("url");
			try 
			{
				// Any failure from the request to the file write makes the task report a server
				// error.
				InputStream is = makeGetRequestNoSSL(url);
				
				File file = new File(AFServerLib.getInstance().getAdsDirectory(), mFileName);
				// An existing file of the same name is overwritten.
				FileOutputStream fos = new FileOutputStream(file);
				
				// only the first entry of the archive is extracted
				ZipInputStream zin = new ZipInputStream(is);
	            ZipEntry ze = zin.getNextEntry();
	         
	            // An archive with no entries still leaves an empty file and counts as success.
	            if (ze != null) 
	            {
	                byte[] buffer = new byte[512];
	                int read = 0;
	                while((read = zin.read(buffer)) != -1) {
	                	 fos.write(buffer, 0, read);
	                }
	            
	                fos.flush();
	                try
	                {
	                	zin.closeEntry();
	                	zin.close();
	                }
	                catch(Exception e) { }
	            }
	            fos.close();
                
			} catch (Exception e) {
				e.printStackTrace();		
				return false;
			}
		}		
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		resultIntent.putExtra("resultCode", result ? ServiceReceiver.RESULT_OK : ServiceReceiver.RESULT_SERVER_ERROR);
		
		sendResultIntent();
	}

}
