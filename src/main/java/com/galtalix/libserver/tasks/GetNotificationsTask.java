/*
 * Downloads a zip archive from the URL in the bundle and parses the XML in its first entry into
 * Notification objects. The list goes out on the result intent set up for the notifications
 * response action. doInBackground does the fetch and parsing. onPostExecute then adds RESULT_OK
 * and the list to resultIntent and sends it. Failures are reported through the same intent from
 * inside doInBackground, and the list built up to that point is still returned.
 */
package com.galtalix.libserver.tasks;

import android.content.Context;
import android.os.Bundle;

import com.galtalix.libserver.Notification;
import com.galtalix.libserver.ServiceReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetNotificationsTask extends Task<Bundle, Void, List<Notification>> {
	
	public GetNotificationsTask(Context context) {
		super(context, ServiceReceiver.ACTION_RESPONSE_NOTIFICATIONS);
	}

	@Override
	protected List<Notification> doInBackground(Bundle... params) {

		// Only the first bundle is read, and its "url" key holds the full download address.
		String url = params[0].getString("url");
		
		List<Notification> result = new LinkedList<Notification>();
		
		try {
			InputStream is = makeGetRequestNoSSL(url);
			ZipInputStream zin = new ZipInputStream(is);
			
			// getNextEntry moves the stream to the start of the first entry's data, which the
			// parser then reads. An archive with no entry raises a plain Exception, which the
			// outer handler reports as a server error.
			if (zin.getNextEntry() == null) {
				throw new Exception("no file entry in zip");
			}
			
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(zin);
			Element root = dom.getDocumentElement();

			// getElementsByTagName searches all descendants, so notification elements at any depth
			// are collected in document order.
			NodeList nl = root.getElementsByTagName("notification");
			int cnt = nl.getLength();

			for (int fc = 0; fc < cnt; fc++) {
				Element notifyNode = (Element) nl.item(fc);
				// id, title and type are required. A missing element or empty text throws
				// NullPointerException here, which ends the loop and is reported as a server
				// error. Notifications added before that one stay in the list.
				String id = notifyNode.getElementsByTagName("id").item(0).getFirstChild().getNodeValue();
				String title = notifyNode.getElementsByTagName("title").item(0).getFirstChild().getNodeValue();
				String typeStr = notifyNode.getElementsByTagName("type").item(0).getFirstChild().getNodeValue();
				
				// Optional fields keep "" when the element is absent or has no text, because the
				// NullPointerException is swallowed.
				String description = "";
				try {
					description = notifyNode.getElementsByTagName("description").item(0).getFirstChild().getNodeValue();
				} catch (NullPointerException e) {
				}
				
				String application = "";
				try {
					application = notifyNode.getElementsByTagName("application").item(0).getFirstChild().getNodeValue();
				} catch (NullPointerException e) {
				}

				String version = "";
				try {
					version = notifyNode.getElementsByTagName("version").item(0).getFirstChild().getNodeValue();
				} catch (NullPointerException e) {
				}
				
				// Any type text other than exactly "new" or "update" (case-sensitive) maps to
				// Normal.
				Notification.Type notifType = Notification.Type.Normal;
				if ("new".equals(typeStr)) {
					notifType = Notification.Type.New;
				} else if ("update".equals(typeStr)) {
					notifType = Notification.Type.Update;
				}
				
				// A non-numeric id throws NumberFormatException, which the general handler reports
				// as a server error.
				result.add(new Notification(Long.parseLong(id), notifType, title, description, application, version));
			}

			try {
				zin.closeEntry();
				zin.close();
			} catch (Exception e) {
			}
		} catch (IOException e) {
			e.printStackTrace();
			resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_NETWORK_ERROR);
			sendResultIntent();
		} catch (Exception e) {
			e.printStackTrace();
			resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_SERVER_ERROR);
			sendResultIntent();
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(List<Notification> result) {
		resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_OK);
		// The cast holds because the list is a LinkedList, which is Serializable.
		resultIntent.putExtra("notificationsList", (Serializable)result);
		sendResultIntent();
	}
}
