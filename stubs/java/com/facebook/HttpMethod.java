package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x request methods, for FacebookHelper.
 */
public enum HttpMethod {
	GET, POST
}
