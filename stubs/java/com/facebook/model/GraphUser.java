package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3.x graph user, for FacebookHelper: the fields of a user object,
 * null when absent.
 */
public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getFirstName() {
		return getInnerJSONObject().optString("first_name", null);
	}

	public String getLastName() {
		return getInnerJSONObject().optString("last_name", null);
	}

	public String getUsername() {
		return getInnerJSONObject().optString("username", null);
	}

	public String getName() {
		return getInnerJSONObject().optString("name", null);
	}
}
