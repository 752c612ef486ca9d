/*
 * Fetches one device's score entry and a total for a category from the server's getScoreByUser
 * action and returns both as a Pair. The query is built like the range request but has no from/to
 * positions. onPostExecute adds RESULT_OK, the score as scoreResult and the total as scoreTotal to
 * the result intent and sends it. Errors are reported from doInBackground, and the Pair is
 * returned with whatever was read.
 */
package com.galtalix.libserver.tasks;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import com.galtalix.libserver.AFServerLib.DateRange;
import com.galtalix.libserver.AFServerLib.ScoreMode;
import com.galtalix.libserver.AFServerLib.ScoreResult;
import com.galtalix.libserver.ServiceReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetScoreForUserTask extends
		Task<Bundle, Void, Pair<ScoreResult, Integer>> {

	private static final String action = "/getScoreByUser";

	public GetScoreForUserTask(Context context) {
		super(context, ServiceReceiver.ACTION_RESPONSE_SCORE_FOR_USER);
	}

	@Override
	protected Pair<ScoreResult, Integer> doInBackground(Bundle... params) {
		Bundle b = params[0];

		String server = b.getString("serverUrl");
		String appPkg = b.getString("appPackageName");
		String deviceid = b.getString("deviceId");
		String deviceType = b.getString("deviceType");

		if (deviceType == null)
			deviceType = Build.BRAND;

		String security = makeSecurityGetParams("deviceid", deviceid, false);

		String category = b.getString("scoreCategory");
		// SUM's ordinal is the default mode. An ordinal out of range throws before any request.
		ScoreMode scoremode = ScoreMode.values()[b.getInt("scoreMode", ScoreMode.SUM.ordinal())];
		String dateRangeStr = b.getString("scoreDateRange");
		String range = "alltime";
		
		// DateRange.valueOf throws on a null or unknown name before the try. A constant not listed
		// keeps "alltime".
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
		
		// A null category, timezone or package name makes URLEncoder.encode throw here, outside
		// the try.
		String uri = String.valueOf(server).concat(action).concat("?").concat(security)
				.concat("&device_type=").concat(URLEncoder.encode(deviceType))
				.concat("&app_package_name=")
				.concat(URLEncoder.encode(appPkg)).concat("&category=")
				.concat(URLEncoder.encode(category))
				.concat("&date_range=").concat(range).concat("&tz=").concat(URLEncoder.encode(timezone))
				.concat("&mode=").concat(URLEncoder.encode(scoremode.name()));

		// A null score and a total of 0 are what the receiver gets if the root check fails or an
		// error comes first.
		ScoreResult scoreResult = null;
		int total = 0;
		try {
			InputStream is = makeGetRequest(uri);

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(is);
			is.close();
			Element root = dom.getDocumentElement();
			
			// A root not named result, or an empty root, returns the defaults, and onPostExecute
			// still reports RESULT_OK.
			if (!root.getNodeName().equalsIgnoreCase("result") || root.getFirstChild() == null) {
				return new Pair<ScoreResult, Integer>(scoreResult, total);
			}
			
			try {

				// root.getElementsByTagName searches the whole tree, so the first pos, category,
				// nick and valueLong anywhere in the response are used.
				String pos = root.getElementsByTagName("pos").item(0)
						.getFirstChild().getNodeValue();
				String cat = root.getElementsByTagName("category").item(0)
						.getFirstChild().getNodeValue();
				String nick = root.getElementsByTagName("nick").item(0)
						.getFirstChild().getNodeValue();
				String value = root.getElementsByTagName("valueLong").item(0)
						.getFirstChild().getNodeValue();
				scoreResult = new ScoreResult(Integer.parseInt(pos), cat, nick, Long.parseLong(value));
			} catch (Exception e) {
				// a missing user score must not prevent reading the total
				scoreResult = null;
			}
			
			// total is required. If it is missing or non-numeric, a server error is sent, but an
			// already parsed scoreResult stays in the returned Pair with total 0.
			String tot = root.getElementsByTagName("total").item(0)
					.getFirstChild().getNodeValue();
			total = Integer.parseInt(tot);

		} catch (IOException e) {
			resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_NETWORK_ERROR);
			sendResultIntent();
		} catch (Exception e) {
			resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_SERVER_ERROR);
			sendResultIntent();
		}
		
		return new Pair<ScoreResult, Integer>(scoreResult, total);
	}

	@Override
	protected void onPostExecute(Pair<ScoreResult, Integer> result) {
		resultIntent.putExtra("resultCode", ServiceReceiver.RESULT_OK);
		// result.first is null when the response had no complete score entry.
		resultIntent.putExtra("scoreResult", result.first);
		resultIntent.putExtra("scoreTotal", result.second);
		sendResultIntent();
	}
}
