package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3.x session, for FacebookHelper: only the members it calls. There
 * is no login screen: opening succeeds for any application id and keeps an access token in the
 * app's preferences, so a session built later for the same id starts as CREATED_TOKEN_LOADED.
 * Closing clears the token.
 */
public class Session {
	private static final String TOKEN_CACHE = "com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY";
	private static final String SAVE_KEY = "com.facebook.sdk.Session.saveSessionKey";

	private static Session activeSession;

	private final Context context;
	private final String applicationId;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state;
	private List<String> permissions = new ArrayList<String>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class OpenRequest {
		private StatusCallback callback;
		private List<String> permissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	public static final class Builder {
		private final Context context;
		private String applicationId;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(context, applicationId, null);
		}
	}

	private Session(Context context, String applicationId, SessionState state) {
		this.context = context.getApplicationContext();
		this.applicationId = applicationId;
		this.state = state != null ? state : tokens().contains(applicationId) ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Null when the bundle holds no saved session.
	 */
	public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy, StatusCallback callback, Bundle bundle) {
		Bundle saved = bundle.getBundle(SAVE_KEY);
		if (saved == null) {
			return null;
		}
		Session session = new Session(context, saved.getString("applicationId"), SessionState.valueOf(saved.getString("state")));
		session.permissions = saved.getStringArrayList("permissions");
		if (callback != null) {
			session.callbacks.add(callback);
		}
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		Bundle saved = new Bundle();
		saved.putString("applicationId", session.applicationId);
		saved.putString("state", session.state.name());
		saved.putStringArrayList("permissions", new ArrayList<String>(session.permissions));
		bundle.putBundle(SAVE_KEY, saved);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	List<String> getPermissions() {
		return permissions;
	}

	/**
	 * Opening without an application id fails with CLOSED_LOGIN_FAILED.
	 */
	public void openForPublish(OpenRequest request) {
		if (request.callback != null) {
			callbacks.add(request.callback);
		}
		permissions = new ArrayList<String>(request.permissions);
		setState(SessionState.OPENING, null);
		if (applicationId == null) {
			setState(SessionState.CLOSED_LOGIN_FAILED, new IllegalStateException("no application id"));
			return;
		}
		tokens().edit().putString(applicationId, UUID.randomUUID().toString()).commit();
		setState(SessionState.OPENED, null);
	}

	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		tokens().edit().remove(applicationId).commit();
		setState(SessionState.CLOSED, null);
	}

	private SharedPreferences tokens() {
		return context.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
	}

	private void setState(SessionState state, Exception exception) {
		this.state = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, state, exception);
		}
	}
}
