package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3.x Graph request, for FacebookHelper: only the members it calls.
 * Requests go to the GraphApi stand-in; the callback runs later on the main thread. A request
 * without an open session fails, and so does a POST without the publish_actions permission.
 */
public class Request {
	private final Session session;
	private final String graphPath;
	private final HttpMethod method;
	private final Callback callback;
	private Bundle parameters;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
		this.method = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	/**
	 * Posts the photo's file name and size to "me/photos".
	 */
	public static Request newUploadPhotoRequest(Session session, File file, Callback callback) throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		Bundle parameters = new Bundle();
		parameters.putString("source", file.getName());
		parameters.putLong("size", file.length());
		return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject user = response.getGraphObject();
				callback.onCompleted(user == null ? null : new GraphUser(user.getInnerJSONObject()), response);
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				if (response.getGraphObject() != null) {
					users = new ArrayList<GraphUser>();
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++) {
						users.add(new GraphUser(data.optJSONObject(i)));
					}
				}
				callback.onCompleted(users, response);
			}
		});
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Response response = execute();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError(190, "the session is not open"));
		}
		if (method == HttpMethod.POST && !session.getPermissions().contains("publish_actions")) {
			return new Response(null, new FacebookRequestError(200, "publish_actions is needed"));
		}
		try {
			JSONObject answer = method == HttpMethod.POST ? GraphApi.post(graphPath, parameters) : GraphApi.get(graphPath);
			if (answer == null) {
				return new Response(null, new FacebookRequestError(803, "no object at " + graphPath));
			}
			return new Response(new GraphObject(answer), null);
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError(-1, e.toString()));
		}
	}
}
