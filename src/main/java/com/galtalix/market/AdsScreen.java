package com.galtalix.market;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtalix.market.screenshot.ScreenshotLayout;
import com.galtalix.market.thumbnail.ThumbnailsAdapter;
import com.galtalix.market.thumbnail.ThumbnailsCoverFlow;

/**
 * The more-games screen: AdsActivity with the "ads_screen" layout of the app package. Every view
 * field AdsActivity reads is assigned here, and each clickable view carries its BUTTON_ action as
 * an Integer tag.
 */
public class AdsScreen extends AdsActivity {

	/**
	 * Views are looked up by name in the host app's resources, so its layout must define every
	 * name below. A missing one leaves its field null, and setAdapter or setAction on it throws
	 * NullPointerException.
	 */
	@Override
	protected void onSetContentView() {
		setContentView(AdsUtils.GetLayoutId(this, "ads_screen"));

		buttonGetIt = (Button)find("ads_button_get_it");
		gameTitle = (TextView)find("ads_game_title");
		gameDescription = (TextView)find("ads_game_description");
		screenshotLine = find("ads_screenshot_line");
		screenshotTitle = (TextView)find("ads_screenshot_title");
		gameDescriptionLine = find("ads_description_line");
		gameDescriptionTitle = (TextView)find("ads_description_title");
		buttonMore = (TextView)find("ads_button_more");
		progressBar = find("ads_progress");
		mThumbnailsCoverFlow = (ThumbnailsCoverFlow)find("ads_cover_flow");
		mScreenshots = (ScreenshotLayout)find("ads_screenshots");

		mThumbnailsAdapter = new ThumbnailsAdapter();
		mThumbnailsCoverFlow.setAdapter(mThumbnailsAdapter);

		setAction(buttonGetIt, BUTTON_GET_IT);
		setAction(buttonMore, BUTTON_MORE);
		setAction(find("ads_button_close"), BUTTON_CLOSE);
	}

	private View find(String name) {
		return findViewById(AdsUtils.GetResourceId(this, name));
	}

	private void setAction(View view, int action) {
		// The action is boxed into an Integer tag; the shared clickListener reads it back to tell
		// the three buttons apart.
		view.setTag(action);
		view.setOnClickListener(clickListener);
	}
}
