package com.galtalix.libserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtalix.libserver.AFServerLib.ResultCode;
import com.galtalix.libserver.AFServerLib.ScoreMode;
import com.galtalix.libserver.leadersboard.AFLeadersboardDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LeadersboardDialogTest extends ServerTestBase {

	private ListView list;

	/**
	 * The list's adapter wraps the rows with a header at index 0 and a footer last; the wrapped
	 * adapter holds only the score rows.
	 */
	private ListAdapter rows() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Joins place, name and score with spaces, for example "1 Player5 500".
	 */
	private String row(int i) {
		View v = rows().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.af_leadersboard_item_txt_place)).getText() + " "
				+ ((TextView) v.findViewById(R.id.af_leadersboard_item_txt_name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.af_leadersboard_item_txt_score)).getText();
	}

	private String title() {
		View head = list.getAdapter().getView(0, null, list);
		return ((TextView) head.findViewById(R.id.af_leadersboard_head_txt_title)).getText().toString();
	}

	@Test
	public void listsTheRangesMarksTheUserAndLoadsMore() throws Exception {
		final ResultCode[] sent = new ResultCode[1];
		lib.setScoreResultListener(r -> sent[0] = r);
		lib.sendScore("Me", 250);
		await(() -> sent[0] != null);
		long now = System.currentTimeMillis();
		String pkg = context.getPackageName();
		for (int i = 1; i <= 5; i++) {
			server.addScore(pkg, "default", "p" + i, "Player" + i, i * 100, now);
		}
		// 400 days is 34,560,000,000 ms, beyond int range, hence the long literal.
		server.addScore(pkg, "default", "old", "Old", 1234567, now - 400L * 24 * 3600 * 1000);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AFLeadersboardDialog dialog = new AFLeadersboardDialog(activity,
				AFLeadersboardDialog.LeadersBoardStyle.Green, ScoreMode.TOP);
		dialog.show();
		list = (ListView) dialog.findViewById(R.id.af_leadersboard_main_list);
		// Six players but five rows, so the first page is full and one score is left for the next
		// page.
		await(() -> rows().getCount() == 5);
		assertEquals(" 6 Players ", title());
		assertEquals("1 Player5 500", row(0));
		// Sorted by score, 500, 400 and 300 come before the user's 250, which puts the user
		// fourth.
		assertEquals("4 Me (YOU) 250", row(3));
		assertEquals("4", ((TextView) dialog.findViewById(R.id.af_leadersboard_txt_userplace)).getText());

		View foot = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		View loadMore = foot.findViewById(R.id.af_leadersboard_foot_fr_loadmore);
		assertEquals(View.VISIBLE, loadMore.getVisibility());
		loadMore.performClick();
		await(() -> rows().getCount() == 6);
		assertEquals("6 Player1 100", row(5));
		// After the sixth row there is nothing left to load, so the footer hides the load-more
		// view.
		assertEquals(View.GONE, loadMore.getVisibility());

		dialog.findViewById(R.id.leadersboard_radio_week).performClick();
		await(() -> rows().getCount() == 5);
		assertEquals(" 6 Players ", title());

		dialog.findViewById(R.id.leadersboard_radio_alltime).performClick();
		// The week page already has five rows, so waiting on the count alone would pass at once;
		// the new title shows that the all-time page has arrived.
		await(() -> rows().getCount() == 5 && title().equals(" 7 Players "));
		// Scores are shown with grouping commas, and the old score now leads, pushing the user to
		// fifth.
		assertEquals("1 Old 1,234,567", row(0));
		assertEquals("5 Me (YOU) 250", row(4));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void failedPageCanBeRequestedAgain() throws Exception {
		// Six players, so a second page exists for the load-more click.
		for (int i = 1; i <= 6; i++) {
			server.addScore(context.getPackageName(), "default", "p" + i, "Player" + i, i * 100, System.currentTimeMillis());
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AFLeadersboardDialog dialog = new AFLeadersboardDialog(activity,
				AFLeadersboardDialog.LeadersBoardStyle.Blue, ScoreMode.TOP);
		dialog.show();
		list = (ListView) dialog.findViewById(R.id.af_leadersboard_main_list);
		await(() -> rows().getCount() == 5);
		View foot = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		View loadMore = foot.findViewById(R.id.af_leadersboard_foot_fr_loadmore);
		View spinner = foot.findViewById(R.id.af_leadersboard_foot_fr_progress);

		server.stop();
		loadMore.performClick();
		// After the failed request the footer is back to load-more with the spinner hidden, which
		// lets the same view be clicked again.
		await(() -> loadMore.getVisibility() == View.VISIBLE && spinner.getVisibility() == View.GONE);
		server.start();
		loadMore.performClick();
		await(() -> rows().getCount() == 6);
		assertEquals("6 Player1 100", row(5));
	}
}
