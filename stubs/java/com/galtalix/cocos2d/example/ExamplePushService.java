package com.galtalix.cocos2d.example;

import android.content.Intent;

import com.galtalix.cocos2d.pubnub.BasePushService;

import org.json.JSONObject;

/**
 * Stand-in for a Cocos2d-x game's push service: each message {"id", "title", "text"} becomes a
 * notification.
 */
public class ExamplePushService extends BasePushService
{
	static
	{
		PUBLISH_KEY = "pub-example";
		SUBSCRIBE_KEY = "sub-example";
		SECRET_KEY = "sec-example";
	}

	@Override
	protected void onMessage(JSONObject message)
	{
		generateNotification(this, android.R.drawable.stat_notify_chat, message.optInt("id"),
				message.optString("title"), message.optString("text"), Intent.ACTION_MAIN);
	}
}
