/*
 * Requests a ranked slice of one score category from the server's getScoresByRange action and
 * returns it as ScoreResult entries. doInBackground turns the bundle's score options into query
 * parameters, then fetches and parses the XML. onPostExecute puts the list, with RESULT_OK, into
 * the result intent and sends it. Errors are reported from doInBackground through the same intent,
 * and the list built so far is still returned.
 */
package com.galtalix.libserver.tasks;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.galtalix.libserver.AFServerLib.DateRange;
import com.galtalix.libserver.AFServerLib.ScoreMode;
import com.galtalix.libserver.AFServerLib.ScoreResult;
import com.galtalix.libserver.ServiceReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetScoreForGroupTask extends
		Task<Bundle, Void, List<ScoreResult>> {

	/**
	 * The leading slash is needed because the action is appended directly to serverUrl.
	 */
	private static final String action = "/getScoresByRange";

	public GetScoreForGroupTask(Context context) {
		super(context, ServiceReceiver.ACTION_RESPONSE_SCORE_FOR_GROUP);
	}

	@Override
	protected List<ScoreResult> doInBackground(Bundle... params) {
		Bundle b = params[0];

		String server = b.getString("serverUrl");
		String appPkg = b.getString("appPackageName");
		String deviceid = b.getString("deviceId");
		String deviceType = b.getString("deviceType");

		if (deviceType == null)
			deviceType = Build.BRAND;

		String security = makeSecurityGetParams("deviceid", deviceid, false);

		String category = b.getString("scoreCategory");
		// The mode is stored as an enum ordinal, and SUM's ordinal is the default when the key is
		// absent. An out-of-range number throws ArrayIndexOutOfBoundsException before any request.
		ScoreMode scoremode = ScoreMode.values()[b.getInt("scoreMode", ScoreMode.SUM.ordinal())];
		// Positions that are absent from the bundle read as 0.
		int posFrom = b.getInt("scorePosFrom");
		int posTo = b.getInt("scorePosTo");
		String dateRangeStr = b.getString("scoreDateRange");
		String range = "alltime";
		
		// DateRange.valueOf throws on a null or unknown name, outside the try. A constant not
		// listed here keeps "alltime".
		switch (DateRange.valueOf(dateRangeStr)) {
		case AllTime:
			range = "alltime";
			break;
		case Today:
			range = "today";
			break;
		case ThisWeek:
			range = "week";
			break;
		}

		String timezone = b.getString("timezone");
		
		// String.valueOf turns a null server into "null" rather than throwing, but a null
		// category, timezone or package name makes URLEncoder.encode throw. Example tail:
		// &from=1&to=10&date_range=week&tz=..&mode=SUM.
		String uri = String.valueOf(server).concat(action).concat("?").concat(security)
				.concat("&device_type=").concat(URLEncoder.encode(deviceType))
				.concat("&app_package_name=")
				.concat(URLEncoder.encode(appPkg)).concat("&category=")
				.concat(URLEncoder.encode(category)).concat("&from=")
				.concat(Integer.toString(posFrom)).concat("&to=").concat(Integer.toString(posTo))
				.concat("&date_range=").concat(range).concat("&tz=").concat(URLEncoder.encode(timezone))
				.concat("&mode=").concat(URLEncoder.encode(scoremode.name()));

		List<ScoreResult> result = new LinkedList<ScoreResult>();
		try {
			InputStream is = makeGetRequest(uri);

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(is);
			is.close();
			Element root = dom.getDocumentElement();
			
			// A root not named result (case-insensitive), or an empty root, returns an empty list
			// without an error code. onPostExecute still reports RESULT_OK.
			if (!root.getNodeName().equalsIgnoreCase("result") || root.getFirstChild() == null) {
				return result;
			}
			
			NodeList nl = root.getElementsByTagName("score");

			int cnt = nl.getLength();
			for (int i = 0; i < cnt; ++i) {
				// Each score needs pos, category, nick and valueLong with text, and the first
				// match of each is taken. If one is missing or a number is malformed, the loop
				// stops, a server error is sent and the earlier entries are kept.
				Element e = (Element) nl.item(i);
				String pos = e.getElementsByTagName("pos").item(0)
						.getFirstChild().getNodeValue();
				String cat = e.getElementsByTagName("category").item(0)
						.getFirstChild().getNodeValue();
				String nick = e.getElementsByTagName("nick").item(0)
						.getFirstChild().getNodeValue();
				String value = e.getElementsByTagName("valueLong").item(0)
						.getFirstChild().getNodeValue();
				result.add(new ScoreResult(Integer.parseInt(pos), cat, nick, Long.parseLong(value)));
			}

		} catch (IOException e) {
			// IOException covers connection and read failures. Anything else, including malformed
			// XML, is reported as a server error.
			resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_NETWORK_ERROR);
			sendResultIntent();
		} catch (Exception e) {
			resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_SERVER_ERROR);
			sendResultIntent();
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(List<ScoreResult> result) {
		resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_OK);
		// The cast holds because the result is a LinkedList, which is Serializable.
		resultIntent.putExtra("scoreResultList", (Serializable)result);
		sendResultIntent();
	}
}
