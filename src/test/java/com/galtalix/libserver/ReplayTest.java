package com.galtalix.libserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.galtalix.libserver.AFServerLib.DateRange;
import com.galtalix.libserver.AFServerLib.ResultCode;
import com.galtalix.libserver.AFServerLib.ScoreMode;
import com.galtalix.libserver.AFServerLib.ScoreResult;

import org.json.JSONObject;
import org.junit.Test;

public class ReplayTest extends ServerTestBase {

	@Test
	public void crashIsReportedWhenTheLibraryStartsAgain() throws Exception {
		lib.setBugReportingEnabled(true, false);
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		crashing.join();
		assertTrue(server.getBugReports().isEmpty());

		lib.close();
		AFServerLib.init(context);
		await(() -> !server.getBugReports().isEmpty());
		JSONObject report = new JSONObject(server.getBugReports().get(0).get("data"));
		assertTrue(report.getString("stackTrace").contains("IllegalStateException: boom"));
		assertEquals(context.getPackageName(), report.getString("appPackageName"));
	}

	@Test
	public void scoreSentWhileDownIsReplayedWhenUp() throws Exception {
		final ResultCode[] sent = new ResultCode[1];
		lib.setScoreResultListener(r -> sent[0] = r);
		server.stop();
		lib.sendScore("Ann", 300);
		await(() -> sent[0] != null);
		assertEquals(ResultCode.NetworkError, sent[0]);

		server.start();
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final Object[] user = new Object[1];
		lib.setScoreByUserListener((r, score, total) -> user[0] = score);
		// the replay is queued on the tasks' serial executor before this request
		lib.getScoreByUser(DateRange.Today, ScoreMode.LAST);
		await(() -> user[0] != null);
		assertEquals(300, ((ScoreResult) user[0]).score);
	}
}
