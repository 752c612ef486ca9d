package com.galtalix.afgl.logo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.R;
import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.entity.Scene;

/**
 * Activity for logo splash screens.
 * 
 */
public abstract class GLLogoSplashActivity extends BaseGameActivity {

	/** Ending splash task. */
	private static final int MSG_DONE = 100500;
	/** Start splash task. */
	private static final int MSG_INIT = 100501;

	/** Our thread-safe handler. */
	private Handler handler = new Handler() {
		// Both messages come back here on the thread that owns the handler, so onInit and onDone
		// run in order on that thread.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_DONE) {
				onDone();
			} else if (msg.what == MSG_INIT) {
				onInit();
				// onDone is always scheduled 100 ms after onInit finishes, so it never runs before
				// initialization.
				handler.sendEmptyMessageDelayed(MSG_DONE, 100L);
			}
		};
	};

	/** Colback for application initialization */
	protected abstract void onInit();

	/** Callback for application deinitialization */
	protected abstract void onDone();

	/**
	 * The resolution is fixed for each orientation, and the two sizes are swapped between
	 * landscape and portrait.
	 */
	@Override
	public Engine onLoadEngine() {
		Engine result = null;
		final Configuration conf;
		final boolean landspace;

		// get configuration for display
		conf = this.getResources().getConfiguration();
		// determine orientation of display
		landspace = (((conf.orientation == Configuration.ORIENTATION_LANDSCAPE)) ? true
				: false);

		if (landspace) {
			// use landscape engine
			result = new Engine(1024, 600);
		} else {
			// use portrait engine
			result = new Engine(600, 1024);
		}

		return ((result));
	}

	/**
	 * Returns no scene. Initialization starts 200 ms later through the handler, so loading does
	 * not block this call.
	 */
	@Override
	public Scene onLoadScene() {
		// send messages about loading
		this.handler.sendEmptyMessageDelayed(MSG_INIT, 200L);
		return (null);
	}

	@Override
	public void onLoadResources() {
	}

	/**
	 * Start activity from here.
	 * 
	 * @param context Context from where starting.
	 */
	protected void startMainActivity(final Context context,
			final Class<?> activity) {
		Intent intent;

		intent = new Intent(context, activity);
		context.startActivity(intent);
		// The fade animation has to follow startActivity to apply to this transition.
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);

		// Finishing removes the splash from the back stack, so Back does not return to it.
		this.finish();
	}
}
