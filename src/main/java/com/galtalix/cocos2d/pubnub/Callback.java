/*
 * Receives a subscription's events (messages, presence, errors, and connect, disconnect and
 * reconnect), each tagged with its channel name.
 */
package com.galtalix.cocos2d.pubnub;

public interface Callback {
	public boolean subscribeCallback(String channel, Object message);
	public boolean presenceCallback(String channel, Object message);
	public void errorCallback(String channel, Object message);
	public void connectCallback(String channel);
	public void disconnectCallback(String channel);
	public void reconnectCallback(String channel);
}
