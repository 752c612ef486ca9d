package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x session states, for FacebookHelper.
 */
public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
