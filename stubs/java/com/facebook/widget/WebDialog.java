package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK 3.x web dialog, for FacebookHelper: the feed dialog shows the
 * story it would post, one "key: value" line per field set.
 */
public class WebDialog extends Dialog {

	WebDialog(Context context, Bundle parameters) {
		super(context);
		StringBuilder story = new StringBuilder();
		for (String key : parameters.keySet()) {
			story.append(key).append(": ").append(parameters.getString(key)).append('\n');
		}
		TextView text = new TextView(context);
		text.setText(story.toString().trim());
		setContentView(text);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle parameters = new Bundle();

		public FeedDialogBuilder(Context context, Session session) {
			this.context = context;
		}

		public FeedDialogBuilder setTo(String id) {
			return set("to", id);
		}

		public FeedDialogBuilder setCaption(String caption) {
			return set("caption", caption);
		}

		public FeedDialogBuilder setDescription(String description) {
			return set("description", description);
		}

		public FeedDialogBuilder setName(String name) {
			return set("name", name);
		}

		public FeedDialogBuilder setLink(String link) {
			return set("link", link);
		}

		public FeedDialogBuilder setPicture(String picture) {
			return set("picture", picture);
		}

		public WebDialog build() {
			return new WebDialog(context, parameters);
		}

		private FeedDialogBuilder set(String key, String value) {
			parameters.putString(key, value);
			return this;
		}
	}
}
