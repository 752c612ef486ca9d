package com.galtalix.cocos2d.pubnub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
			for (Object item = queue.take(); item != END; item = queue.take()) {
				Delivery delivery = (Delivery) item;
				try {
					if (!callback.subscribeCallback(channel, delivery.message)) {
						break;
					}
				} finally {
					delivery.handled.countDown();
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
	 * came over the wire, and returns once their callbacks have had it (at most 5 s). Answers how
	 * many subscribers it reached.
	 */
	public int publish(String channel, JSONObject message) throws Exception {
		List<Delivery> deliveries = new ArrayList<Delivery>();
		synchronized (server) {
			List<BlockingQueue<Object>> list = server.get(subscribeKey + "/" + channel);
			for (int i = 0; list != null && i < list.size(); i++) {
				Delivery delivery = new Delivery(new JSONObject(message.toString()));
				deliveries.add(delivery);
				list.get(i).add(delivery);
			}
		}
		for (Delivery delivery : deliveries) {
			delivery.handled.await(5, TimeUnit.SECONDS);
		}
		return deliveries.size();
	}

	private static class Delivery {
		final Object message;
		final CountDownLatch handled = new CountDownLatch(1);

		Delivery(Object message) {
			this.message = message;
		}
	}
}
