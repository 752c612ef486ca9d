/*
 * Fetches a fixed index.xml and fills an AkamaiURL with three revision numbers and three URLs for
 * notifications, more games and the featured shelf. Revisions come from the hashes element. URLs
 * come from a device element whose type equals the library's device type, first seeking a model
 * match and otherwise taking entries without a model. onPostExecute sends the result in a
 * RESULT_OK broadcast.
 */
package com.galtalix.libserver.tasks;

import android.content.Context;
import android.os.Bundle;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.AkamaiURL;
import com.galtalix.libserver.ServiceReceiver;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetIndexXMLTask extends Task<Bundle, Void, AkamaiURL> {
	
	private final static String URL = AFServerLib.AKAMAI_SERVER_URL + "/index.xml";

	public GetIndexXMLTask(Context context) {
		super(context, ServiceReceiver.ACTION_RESPONSE_INDEX_XML);
	}
	
	@Override
	protected AkamaiURL doInBackground(Bundle... params) {
		
		// Returned even after an error, so fields not reached keep their defaults.
		AkamaiURL result = new AkamaiURL();
		
		try
		{			
			String deviceModel = "";
		    String deviceType =  AFServerLib.DEVICE_TYPE;
		    InputStream is = makeGetRequestNoSSL(URL);
				
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        Document dom = builder.parse(is);
	        Element doc = dom.getDocumentElement();
			
			Element hashes = (Element)doc.getElementsByTagName("hashes").item(0);
	        if (hashes == null)
	        {
	        	throw new Exception("no hashes in the response");
	        }
	        // getValue gives an empty string for a missing tag, and parseLong then throws, so a
	        // missing revision is reported as a server error.
	        result.revisionNotifications = Long.parseLong(getValue(hashes, "notif"));
	        result.revisionMoregames = Long.parseLong(getValue(hashes, "apps"));
	        result.revisionFeatured = Long.parseLong(getValue(hashes, "shelf"));
	        
	        boolean modelMatched = false;
	        // getElementsByTagName searches all descendants, not only direct children.
	        NodeList items = doc.getElementsByTagName("device");
	        int cnt = items.getLength();
	        for (int i = 0; i < cnt; i++) {
	        	Element itemNode = (Element) items.item(i);
	        	String model = itemNode.getAttribute("model");
	        	String type = itemNode.getAttribute("type");
	        	// With deviceModel empty, this matches entries whose model is empty or absent,
	        	// since getAttribute returns an empty string for a missing attribute; when several
	        	// match, the last one's URLs remain.
	        	if (deviceType.equalsIgnoreCase(type) && deviceModel.equalsIgnoreCase(model))
	        	{
	        		modelMatched = true;
	        		getUrls(itemNode, result);
	        	}        	
	        }
	        // Runs only when no entry matched above.
	        if (!modelMatched)
	        {
	        	for (int i = 0; i < cnt; i++) {
		        	Element itemNode = (Element) items.item(i);
		        	String model = itemNode.getAttribute("model");
		        	String type = itemNode.getAttribute("type");
		        	if (deviceType.equalsIgnoreCase(type) && "".equals(model))
		        	{
		        		getUrls(itemNode, result);
		        	}        	
		        }
	        }
	        
			is.close();
		}
		catch(IOException ioe) 
		{
			ioe.printStackTrace();
			resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_NETWORK_ERROR);
			sendResultIntent();
		}		
		catch(Exception e)
		{
			e.printStackTrace();
			resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_SERVER_ERROR);
			sendResultIntent();
		}

		
		return result;
	}
	
	@Override
	protected void onPostExecute(AkamaiURL result) {
		resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_OK);
		resultIntent.putExtra("akamaiUrls", result);
		sendResultIntent();
	}
	
	private void getUrls(Element element, AkamaiURL result)
	{
		result.urlNotifications = getValue(element, "url_notif");
		result.urlMoregames = getValue(element, "url_apps");
		result.urlFeatured = getValue(element, "url_shelf");
	}
	
	/**
	 * Reads the text of the first descendant with the tag; a missing tag or an empty element gives
	 * an empty string.
	 */
	private String getValue(Element element, String tag)
    {
    	Node node = element.getElementsByTagName(tag).item(0);
    	if (node != null)
    	{
    		Node child = node.getFirstChild();
        	if (child != null)
        	{
        		return child.getNodeValue();
        	}
    	}
    	return "";
    }
}
