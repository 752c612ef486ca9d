package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x token cache type, for FacebookHelper, which only passes null:
 * the Session stand-in keeps its tokens in the app's preferences.
 */
public abstract class TokenCachingStrategy {
}
