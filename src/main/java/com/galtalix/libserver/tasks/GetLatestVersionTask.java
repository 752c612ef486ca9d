/*
 * Asks the server's getVersion endpoint for the latest version of a package and broadcasts the
 * text it returns. The GET request carries the package name, a hash from SecurityToken.generate,
 * the device type and model, and a test flag when testing is set. Type and model default to the
 * build's brand and model. The response's root must be named result, and its text becomes the
 * version.
 */
package com.galtalix.libserver.tasks;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.galtalix.libserver.SecurityToken;
import com.galtalix.libserver.ServiceReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetLatestVersionTask extends Task<Bundle, Void, String> {
	
	private static final String action = "getVersion";

	public GetLatestVersionTask(Context context) {
		super(context, ServiceReceiver.ACTION_RESPONSE_LATEST_VERSION);
	}
	
	@Override
	protected String doInBackground(Bundle... params) {
		
		String result = "";
		
		try
		{
			Bundle b = params[0];
			String packageName = b.getString("appPackageName"),
				devType = b.getString("deviceType"),
				deviceModel = b.getString("deviceModel");
			
			if (devType == null)
			{
				devType = Build.BRAND;
			}
			
			if (deviceModel == null)
			{
				deviceModel = Build.MODEL;
			}
			
			String hash = URLEncoder.encode(SecurityToken.generate(packageName));
			
			// action has no leading slash, so one is added, giving
			// serverUrl/getVersion?app_package_name=...&security_hash=...&device_type=...&device_model=...
			String uri = b.getString("serverUrl").concat("/").concat(action).concat("?")
					.concat("app_package_name=").concat(URLEncoder.encode(packageName))
					.concat("&security_hash=").concat(hash)
					.concat("&device_type=").concat(URLEncoder.encode(devType))
					.concat("&device_model=").concat(URLEncoder.encode(deviceModel));
			
			// Only true appends test=1; false sends no test parameter.
			if (b.getBoolean("testing")) {
				uri = uri.concat("&test=1");
			}
			
			try 
			{
				InputStream is = makeGetRequest(uri);
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        DocumentBuilder builder = factory.newDocumentBuilder();
		        Document dom = builder.parse(is);
		        Element root = dom.getDocumentElement();
		           
		        if (root.getNodeName().equalsIgnoreCase("result") && root.getFirstChild() != null) {
		        	result =  root.getFirstChild().getNodeValue();
		        } 
		        else
		        {
		        	// Any other root name, or an empty root, counts as a server error.
		        	throw new Exception("Unknown response format");
		        }
		        
				is.close();
			}
			catch(IOException ioe)
			{
				resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_NETWORK_ERROR);
				sendResultIntent();
			} 
			catch (Exception e) {
				resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_SERVER_ERROR);
				sendResultIntent();
			}
		}		
		catch(Exception e)
		{
			// Failures before the request, such as a bundle without serverUrl, are only logged;
			// result stays empty.
			e.printStackTrace();
		}

		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Runs after every attempt, so an error broadcast from doInBackground is followed by
		// RESULT_OK and an empty version.
		resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_OK);
		resultIntent.putExtra("latestVersion", result);
		sendResultIntent();
	}

}
