package com.facebook;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Graph API server, behind the Request stand-in: it holds the objects a
 * test gives it, by path (for instance "me", "me/friends" with a "data" list). A GET answers the
 * object at its path; a POST adds its parameters with a new id to the "data" list at its path and
 * answers that id.
 */
public final class GraphApi {
	private static final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();
	private static int lastId;

	private GraphApi() {
	}

	public static synchronized void put(String path, JSONObject object) {
		objects.put(path, object);
	}

	public static synchronized void clear() {
		objects.clear();
		lastId = 0;
	}

	/**
	 * A copy of the object at the path, or null when there is none.
	 */
	static synchronized JSONObject get(String path) throws JSONException {
		JSONObject object = objects.get(path);
		return object == null ? null : new JSONObject(object.toString());
	}

	static synchronized JSONObject post(String path, Bundle parameters) throws JSONException {
		JSONObject item = new JSONObject();
		for (String key : parameters.keySet()) {
			item.put(key, String.valueOf(parameters.get(key)));
		}
		String id = String.valueOf(++lastId);
		item.put("id", id);
		if (!objects.containsKey(path)) {
			objects.put(path, new JSONObject().put("data", new JSONArray()));
		}
		objects.get(path).getJSONArray("data").put(item);
		return new JSONObject().put("id", id);
	}
}
