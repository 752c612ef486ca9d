/*
 * Fetches the extra packages offered for an app from the server's getPackages action and parses
 * the XML into ExtraPackage objects. onPostExecute reconciles them with the local PackagesDb
 * before broadcasting. A non-null result replaces the database contents, after dropping packages
 * that need a newer app versionCode than the installed one. A null result falls back to the
 * packages stored earlier. Before sending, each unpurchased package whose packageName is installed
 * on the device is marked purchased and passed to sendPurchasePackage.
 */
package com.galtalix.libserver.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.ExtraPackage;
import com.galtalix.libserver.ExtraPackage.PayType;
import com.galtalix.libserver.PackagesDb;
import com.galtalix.libserver.ServiceReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetPackagesTask extends Task<Bundle, Void, ArrayList<ExtraPackage>> {
	private static final String action = "getPackages";
	
	public GetPackagesTask(Context context) {
		super(context, ServiceReceiver.ACTION_RESPONSE_PACKAGES);
		// The result code starts at 1. doInBackground changes it to 2 on IOException and 3 on
		// other failures, and onPostExecute does not overwrite it.
		resultIntent.putExtra("resultCode", 1);
	}

	@Override
	protected ArrayList<ExtraPackage> doInBackground(Bundle... params) {
		Bundle b = params[0];
		// The security query parameters use the purchase device id and the bundle's testing flag;
		// the score tasks pass false instead.
		String params_security = makeSecurityGetParams("deviceid", b
				.getString("purchaseDeviceId"), b.getBoolean("testing"));
		String deviceType = b.getString("deviceType"), deviceModel = b
				.getString("deviceModel"), appPackage = b
				.getString("appPackageName");
		// A missing device type or model falls back to the running device's Build.BRAND or
		// Build.MODEL.
		if (deviceType == null)
			deviceType = Build.BRAND;
		if (deviceModel == null)
			deviceModel = Build.MODEL;
		ArrayList<ExtraPackage> packages = null;

		try {
			// Builds
			// serverUrl/getPackages?<security>&app_package_name=..&device_type=..&device_model=..
			// with encoded values. A null serverUrl or appPackageName throws NullPointerException
			// here, which is reported as code 3.
			String url = b.getString("serverUrl")
					.concat("/")
					.concat(action)
					.concat("?")
					.concat(params_security)
					.concat("&app_package_name=")
					.concat(URLEncoder.encode(appPackage))
					.concat("&device_type=")
					.concat(URLEncoder.encode(deviceType))
					.concat("&device_model=")
					.concat(URLEncoder.encode(deviceModel));
			InputStream is = makeGetRequest(url);

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(is);
			Element root = dom.getDocumentElement();

			// From this point the list is non-null. An exception while reading a later package
			// returns the packages parsed so far rather than null, and onPostExecute stores them
			// as the server list.
			packages = new ArrayList<ExtraPackage>();

			NodeList elements = root.getElementsByTagName("package");

			int cnt = elements.getLength();
			for (int i = 0; i < cnt; ++i) {
				Node node = elements.item(i);

				boolean purchased = false;

				// obtain purchased flag
				NamedNodeMap nnmAttr = node.getAttributes();
				// Scans the attributes case-insensitively for "purchased". An absent attribute, or
				// any value other than "true" in any case, leaves it false.
				for (int j = 0, jcnt = nnmAttr.getLength(); j < jcnt; ++j) {
					Node child = nnmAttr.item(j);

					if (child.getNodeName().equalsIgnoreCase("purchased")) {
						purchased = Boolean.parseBoolean(child.getNodeValue());
						break;
					}
				}

				// obtain other parameters
				NodeList nodeChildren = node.getChildNodes();

				long id = -1;
				String title = "";
				String description = "";
				double price = 0;
				String thumbnailUrl = "";
				int minAppVer = 0, packageVersion = 0;
				PayType type = PayType.PayPal;
				String packageName = null;
				String packageEan = null;

				for (int j = 0, jcnt = nodeChildren.getLength(); j < jcnt; ++j) {
					Node child = nodeChildren.item(j);

					String child_name = child.getNodeName();
					// Whitespace text nodes and empty elements such as <price/> have no first
					// child, so they are skipped and the defaults above stay. A non-numeric id,
					// price or version, or a type that is not a PayType constant, throws and is
					// reported as code 3.
					if (child.getFirstChild() == null)
						continue;

					else if (child_name.equalsIgnoreCase("id"))
						id = Long.parseLong(child.getFirstChild()
								.getNodeValue());

					else if (child_name.equalsIgnoreCase("title"))
						title = decodeTags(child.getFirstChild().getNodeValue());

					else if (child_name.equalsIgnoreCase("description"))
						description = decodeTags(
								child.getFirstChild().getNodeValue());

					else if (child_name.equalsIgnoreCase("price"))
						price = Double.parseDouble(child.getFirstChild()
								.getNodeValue());

					else if (child_name.equalsIgnoreCase("thumbnail"))
						thumbnailUrl = child.getFirstChild().getNodeValue();

					else if (child_name.equalsIgnoreCase("minAppVer"))
						minAppVer = Integer.parseInt(child.getFirstChild()
								.getNodeValue());

					else if (child_name.equalsIgnoreCase("type"))
						type = PayType.valueOf(child.getFirstChild()
								.getNodeValue());

					else if (child_name.equalsIgnoreCase("packageName"))
						packageName = child.getFirstChild().getNodeValue();

					else if (child_name.equalsIgnoreCase("packageEan"))
						packageEan = child.getFirstChild().getNodeValue();
					
					else if (child_name.equalsIgnoreCase("version"))
						packageVersion = Integer.parseInt(child.getFirstChild().getNodeValue());
				}

				// The last argument is the package's 1-based position in the response, so the
				// first package gets 1.
				ExtraPackage ep = new ExtraPackage(id, title, description, price,
						thumbnailUrl, minAppVer, packageVersion, type, packageName,
						packageEan, purchased, false, i + 1);
				
				// obtain pack assets list
				for (int j = 0, jcnt = nodeChildren.getLength(); j < jcnt; ++j) {
					Node child = nodeChildren.item(j);
					
					String child_name = child.getNodeName();
					
					// Only the first assets element is read, because of the break. Each non-empty
					// asset child adds its text to ep.assetsList in order.
					if (child_name.equalsIgnoreCase("assets")) {
						NodeList assetChildren = child.getChildNodes();
						
						for (int k = 0; k < assetChildren.getLength(); ++k) {
							Node assetChild = assetChildren.item(k);
							
							if (assetChild.getNodeName().equalsIgnoreCase("asset") && assetChild.getFirstChild() != null)
								ep.assetsList.add(assetChild.getFirstChild().getNodeValue());
						}
						
						break;
					}
				}

				packages.add(ep);
			}

			is.close();
		} catch (IOException e) {
			resultIntent.putExtra("resultCode", 2);
		} catch (Exception e) {
			resultIntent.putExtra("resultCode", 3);
		}

		return packages;
	}

	@Override
	protected void onPostExecute(ArrayList<ExtraPackage> result) {
		PackagesDb db = AFServerLib.getInstance().getPackageDatabase();
		
		if (result != null) {
			// appVersion stays 0 if the lookup fails, so every package with minAppVer above 0 is
			// then dropped.
			int appVersion = 0;
			
			try {
				PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
				appVersion = pInfo.versionCode;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			
			for (Iterator<ExtraPackage> i = result.iterator(); i.hasNext(); ) {
				ExtraPackage pack = i.next();
				
				// Every package goes through updateDownloadedState before the version check,
				// including those removed next. For example, minAppVer 12 against versionCode 10
				// is removed through the iterator, which avoids ConcurrentModificationException.
				db.updateDownloadedState(pack);
				if (pack.minAppVer > appVersion)
					i.remove();
			}
			
			// The database is cleared and refilled with the filtered list.
			db.clear();
			for (ExtraPackage pack : result)
				db.putPackage(pack);
		} else {
			result = db.getPackages();
		}
		
		PackageManager pmanager = getContext().getPackageManager();
		// getPackageInfo throws NameNotFoundException when no app with packageName is installed,
		// which leaves purchased false.
		for (ExtraPackage pack : result) {
			if (pack.purchased)
				continue;
			
			try {
				pmanager.getPackageInfo(pack.packageName, 0);
				
				// app installed - send purchase notification
				pack.purchased = true;
				AFServerLib.getInstance().sendPurchasePackage(pack);
			} catch (NameNotFoundException e) {
			}
		}
		
		// putParcelableArrayListExtra requires ExtraPackage to be Parcelable. The list sent is
		// either the filtered server result or the database contents.
		resultIntent.putParcelableArrayListExtra("packagesList", result);
		sendResultIntent();
	}
}
