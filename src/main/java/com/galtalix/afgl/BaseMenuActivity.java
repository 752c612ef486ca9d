/*
 * Extends the game activity with a feedback button overlay, an optional ads shelf and
 * server-library start-up. Methods such as openMoreGames, openFeedBackDialog and
 * setCustomerServiceVisible don't act on views directly; they post message codes to an AdsHandler,
 * which performs the action on the thread that built the activity. The handler holds the activity
 * weakly and ignores messages once it is gone. The boolean hooks all return false here, so the
 * shelf exists only when a subclass enables it.
 */
package com.galtalix.afgl;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.feedback.AFFeedbackDialog;
import com.galtalix.market.AdsScreen;
import com.galtalix.market.AdsShelf;
import com.galtalix.market.AdsUtils;
import com.galtalix.market.interfaces.IOnAdsReady;

import java.lang.ref.WeakReference;

public abstract class BaseMenuActivity extends BaseGameActivity implements IOnAdsReady
{
	// ===========================================================
	// Constants
	// ===========================================================

	private static final int MSG_SHOW_MORE_GAMES = 100001;
	/**
	 * Message codes read in AdsHandler.handleMessage; sendMessage keeps at most one pending
	 * message per code.
	 */
	private static final int MSG_SHOW_FEEDBACK_DIALOG = 100002;
	private static final int MSG_SHOW_FEEDBACK_BUTTON_AND_SHELF = 100003;
	private static final int MSG_HIDE_FEEDBACK_BUTTON_AND_SHELF = 100004;

	// ===========================================================
	// Public
	// ===========================================================

	public FrameLayout feedBackView;
	public Button feedBackButton;
	public AdsShelf	shelf;

	/**
	 * Read when a show message is handled, so a change affects the next show, not one already
	 * applied.
	 */
	public boolean feedbackButtonVisible = true;

	// ===========================================================
	// Private
	// ===========================================================

	private Class<? extends SceneView> menuClass;

	/**
	 * A Handler built without a Looper binds to the creating thread's Looper, here the thread
	 * constructing the activity.
	 */
	private AdsHandler adsHandler = new AdsHandler(this);
	private AFFeedbackDialog feedbackDialog;

	// ===========================================================
	// Activity override
	// ===========================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(this);
		feedBackView = (FrameLayout)inflater.inflate(R.layout.af_feedback_button, null);
		feedBackButton = (Button)feedBackView.findViewById(R.id.main_btn_feedback);
		feedBackButton.setOnClickListener(feedBackClickListener);
		feedBackView.setVisibility(View.GONE);
		addContentView(feedBackView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Ends INVISIBLE rather than GONE, so the overlay keeps its layout but stays hidden until
		// a show message arrives.
		feedBackView.setVisibility(View.INVISIBLE);

		// Null unless isShelfEnabled is overridden to return true; every shelf call in this class
		// checks for null.
		shelf = isShelfEnabled() ? new AdsShelf(this, this) : null;

		AdsUtils.checkNewVersion(this, this);

		// init must run before the getInstance calls that follow.
		AFServerLib.init(getApplicationContext());

		// Enable bug reporting
		AFServerLib.getInstance().setBugReportingEnabled(true, false);
		AFServerLib.getInstance().trackAppStart();

		feedbackDialog = new AFFeedbackDialog(this);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	
	public void openMoreGames() {
		// The shelf closes at once, while the more-games screen opens only when the handler
		// processes the message.
		closeShelf();
		sendMessage(MSG_SHOW_MORE_GAMES);
	}
	
	public void setFeedBackButtonGravity(int gravity) {
		((android.widget.FrameLayout.LayoutParams)feedBackButton.getLayoutParams()).gravity = gravity;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (shelf != null)
			shelf.onConfigurationChanged(newConfig);
	}
	
	public void openFeedBackDialog() {
		sendMessage(MSG_SHOW_FEEDBACK_DIALOG);
	}
	
	public void showShelf() {
		if ( shelf != null )
			shelf.show();
	}
	
	public void closeShelf() {
		if ( shelf != null )
			shelf.close();
	}

	public void refreshShelf() {
		if ( !isShelfCanShow() )
			hideShelf();
		else
			showShelf();
	}
	
	public void hideShelf() {
		if ( shelf != null )
			shelf.hide();
	}

	public void setCustomerServiceVisible(boolean visible, long delay) {
		if (!visible) {
			// A pending hide is replaced rather than stacked, and a pending show is dropped; the
			// hide itself is sent without delay.
			if (adsHandler.hasMessages(MSG_HIDE_FEEDBACK_BUTTON_AND_SHELF))
				adsHandler.removeMessages(MSG_HIDE_FEEDBACK_BUTTON_AND_SHELF);
			adsHandler.removeMessages(MSG_SHOW_FEEDBACK_BUTTON_AND_SHELF);
			Message msg = adsHandler.obtainMessage (MSG_HIDE_FEEDBACK_BUTTON_AND_SHELF);
			adsHandler.sendMessage(msg);
		} else {
			// A show is delayed by delay ms, and a newer show replaces a pending one, restarting
			// the wait. Example: show with 2000 at 0 ms, then show with 500 at 1000 ms, shows at
			// 1500 ms.
			if (adsHandler.hasMessages(MSG_SHOW_FEEDBACK_BUTTON_AND_SHELF))
				adsHandler.removeMessages(MSG_SHOW_FEEDBACK_BUTTON_AND_SHELF);
			Message msg = adsHandler.obtainMessage(MSG_SHOW_FEEDBACK_BUTTON_AND_SHELF);
			adsHandler.sendMessageDelayed(msg, delay);
		}
	}
	
	// Exit from game
	public void exitGame() {
		if ( AFServerLib.getInstance() != null )
			AFServerLib.getInstance().close();
		// close top activity
		finish();
		// terminate the process
		System.exit(1);
	}

	public void setMenuScene(Class<? extends SceneView> menuClass) {
		this.menuClass = menuClass;
	}

	/**
	 * Hooks for subclasses to override; each returns false here.
	 */
	public boolean isNewsDialogCanShow() {
		return false;
	}

	public boolean isShelfCanShow() {
		return false;
	}

	public boolean isShelfOpenOnStart() {
		return false;
	}

	public boolean isShelfEnabled() {
		return false;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	/**
	 * Holds the activity weakly so pending messages don't leak it
	 */
	private static class AdsHandler extends Handler
	{
		private final WeakReference<BaseMenuActivity> mTarget;

		public AdsHandler(BaseMenuActivity target)
		{
			mTarget = new WeakReference<BaseMenuActivity>(target);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final BaseMenuActivity self = mTarget.get();
			if (self != null)
				switch(msg.what) {
					case MSG_SHOW_MORE_GAMES:
						// With EXTENT_MARKET set, this message does nothing. Otherwise a device
						// type of google opens a publisher search in the store app, and any other
						// type opens AdsScreen with no transition animation.
						if (!AFServerLib.EXTENT_MARKET)
							if (AFServerLib.DEVICE_TYPE.equalsIgnoreCase("google")) {
								String urlToClick = "market://search?q=pub:Sample%20Publisher";
								final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToClick));
                                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
								self.startActivity(rateIntent);
							} else {
								final Intent intent = new Intent(self, AdsScreen.class);
								self.startActivity(intent);
								self.overridePendingTransition(0, 0);
							}
						break;
					case MSG_SHOW_FEEDBACK_DIALOG:
						// The check keeps repeated taps from reopening a dialog that is already
						// showing.
						if (!self.feedbackDialog.isShowing())
							self.feedbackDialog.show();
						break;
					case MSG_HIDE_FEEDBACK_BUTTON_AND_SHELF:
						self.feedBackView.setVisibility(View.GONE);
						if ( self.shelf != null )
							self.shelf.hide();
						break;
					case MSG_SHOW_FEEDBACK_BUTTON_AND_SHELF: {
							if (self.feedbackButtonVisible) {
								self.feedBackView.setVisibility(View.VISIBLE);
							}
							if ( self.shelf != null )
								self.shelf.show();
						}
						break;
				}
		}
	}

	// Just send message to show dialog on button "tap"
	private View.OnClickListener feedBackClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			sendMessage(MSG_SHOW_FEEDBACK_DIALOG);
		}
	};

	// Used to send messages from Activity as well as from scenes
	protected void sendMessage(int what) {
		// Removing pending messages with the same code first collapses repeated calls into one.
		adsHandler.removeMessages(what);
		Message msg = adsHandler.obtainMessage(what);
		adsHandler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fix shelf toggle button position where needed
		if ( AFServerLib.needFixHandleButtonPadding() && shelf != null ) {
			// The padding differs between landscape and portrait game sizes, and each value is
			// converted from dp to pixels.
			if (Engine.gameWidth > Engine.gameHeight)
				shelf.setHandleButtonPadding(AFServerLib.DP_to_PX(10), 0, 0, AFServerLib.DP_to_PX(250));
			else
				shelf.setHandleButtonPadding(AFServerLib.DP_to_PX(250), AFServerLib.DP_to_PX(10), 0, 0);
		}
	}
}
