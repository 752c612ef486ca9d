package com.galtalix.cocos2d.pubnub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Stand-in for the PubNub push server and its client, for BasePushService. The server's channels
 * live in this process, one set per subscribe key. subscribe blocks and hands its Callback every
 * message published on the channel until this client unsubscribes from it.
 */
public class Pubnub {
	private static final Map<String, List<BlockingQueue<Object>>> server = new HashMap<String, List<BlockingQueue<Object>>>();
	private static final Object END = new Object();

	private final String subscribeKey;
	private final Map<String, BlockingQueue<Object>> subscriptions = new HashMap<String, BlockingQueue<Object>>();

	public Pubnub(String publishKey, String subscribeKey, String secretKey, boolean ssl) {
		this.subscribeKey = subscribeKey;
	}

	/**
	 * Returns when this client unsubscribes from the channel, when the callback answers false, or
	 * with InterruptedException when the thread is interrupted.
	 */
	public void subscribe(String channel, Callback callback) throws InterruptedException {
		BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
		synchronized (server) {
			subscriptions.put(channel, queue);
			List<BlockingQueue<Object>> list = server.get(subscribeKey + "/" + channel);
			if (list == null) {
				list = new ArrayList<BlockingQueue<Object>>();
				server.put(subscribeKey + "/" + channel, list);
			}
			list.add(queue);
		}
		callback.connectCallback(channel);
		try {
			for (Object message = queue.take(); message != END; message = queue.take()) {
				if (!callback.subscribeCallback(channel, message)) {
					break;
				}
			}
		} finally {
			synchronized (server) {
				server.get(subscribeKey + "/" + channel).remove(queue);
				subscriptions.values().remove(queue);
			}
			callback.disconnectCallback(channel);
		}
	}

	public void unsubscribe(HashMap<String, Object> args) {
		synchronized (server) {
			BlockingQueue<Object> queue = subscriptions.remove(args.get("channel"));
			if (queue != null) {
				queue.add(END);
			}
		}
	}

	/**
	 * Sends the message to every subscriber of the channel, each getting its own copy as if it
	 * came over the wire.
	 */
	public void publish(String channel, JSONObject message) throws Exception {
		synchronized (server) {
			List<BlockingQueue<Object>> list = server.get(subscribeKey + "/" + channel);
			if (list != null) {
				for (BlockingQueue<Object> queue : list) {
					queue.add(new JSONObject(message.toString()));
				}
			}
		}
	}
}
