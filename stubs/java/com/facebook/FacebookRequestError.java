package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x request error, for FacebookHelper.
 */
public class FacebookRequestError {
	private final int errorCode;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "{errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
	}
}
