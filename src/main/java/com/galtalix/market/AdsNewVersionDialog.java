/*
 * Shows a dialog offering a newer app version with its release text, and records a statistics
 * event for showing, for each button and for closing. versionIsHigher() compares two version
 * strings as numbers and is also used by the receiver's notification code.
 */
package com.galtalix.market;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.GATracker;
import com.galtalix.libserver.R;

public class AdsNewVersionDialog extends Dialog implements android.view.View.OnClickListener {
	
	private Context context;
	private SharedPreferences settings;
	private String newVersion;
	private String gameId;
	
	/**
	 * Compares versions as floats: ("1.5", "2.0") gives true; ("1.2", "1.10") gives false because
	 * 1.10 reads as 1.1. "1.2.3", null or any other parse failure gives false.
	 */
	public static boolean versionIsHigher(String currentVersion, String newVersion) {
		try {
			// convert to float
			float fVer1 = Float.parseFloat(currentVersion);
			float fVer2 = Float.parseFloat(newVersion);
			return (fVer1 < fVer2);
		} catch (NumberFormatException nfe) {
			// not a plain number
		} catch (Exception ext) {
			// do nothing
		}
		return false;
	}

	public AdsNewVersionDialog(Context context, SharedPreferences settings,
			String newVersion, String text, String aGameId) {
		super(context);
		
		try {
			this.context = context;
			this.settings = settings;
			this.newVersion = newVersion;
			this.gameId = aGameId;
			
			AFServerLib.getInstance().trackEvent(GATracker.ACTION_NEWS_DIALOG_SHOW);
			
			setCancelable(true);
			setCanceledOnTouchOutside(true);
			// Must come before setContentView; the platform throws if a window feature is
			// requested after content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawableResource(R.drawable.transparent);
			setContentView(R.layout.news);
			((TextView)findViewById(R.id.news_title)).setText("New version " + newVersion + " available");
			((TextView)findViewById(R.id.news_whats_new)).setText(text);
			// The icon lookup has its own try, so a failure leaves only the icon unset and the
			// buttons still get wired.
			try {
			((ImageView)findViewById(R.id.news_icon)).setImageDrawable(
					context.getPackageManager().getApplicationIcon(
							context.getPackageName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// All four buttons share onClick, which tells them apart by view id.
			findViewById(R.id.news_button_skip).setOnClickListener(this);
			findViewById(R.id.news_button_later).setOnClickListener(this);
			findViewById(R.id.news_button_update).setOnClickListener(this);
			findViewById(R.id.news_button_close).setOnClickListener(this);
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.news_button_skip) {
				// statistics
				AFServerLib.getInstance().trackEvent(GATracker.ACTION_NEWS_DIALOG_SKIP_CLICK);
				// save not to show
				SharedPreferences.Editor editor = settings.edit();
				// Example: version 2.0 writes skip_version_2.0 = true; commit() writes
				// synchronously.
				editor.putBoolean(AdsConstants.SKIP_VERSION + newVersion, true);
				editor.commit();
				// dismiss
				dismiss();
			} else
				if (v.getId() == R.id.news_button_later) {
					// statistics
					AFServerLib.getInstance().trackEvent(GATracker.ACTION_NEWS_DIALOG_LATER_CLICK);
					// dismiss
					dismiss();
				} else
					if (v.getId() == R.id.news_button_update) {
						// statistics
						AFServerLib.getInstance().trackEvent(GATracker.ACTION_NEWS_DIALOG_UPDATE_CLICK);
						// intent
						if (AFServerLib.isNook()) {
							// When AFServerLib.isNook() is true this opens that device's library
							// activity on its apps view; otherwise it opens a web page for gameId.
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setComponent(new ComponentName("com.bn.nook.library", "com.bn.nook.library.LibraryMainActivity"));
							intent.putExtra("media.type", "apps");
							context.startActivity(intent);
						} else {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
									Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + gameId));

							context.startActivity(browserIntent);
						}
						// dismiss
						dismiss();
					} else
						if (v.getId() == R.id.news_button_close) {
							// dismiss
							dismiss();
						}
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}

	/**
	 * Runs when the dialog is dismissed, so the close event is tracked after whichever button's
	 * own event.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		try {
			// statistics
			AFServerLib.getInstance().trackEvent(GATracker.ACTION_NEWS_DIALOG_CLOSE);
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}

}
