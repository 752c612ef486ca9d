/*
 * Checks work that could not reach the server and is sent later. A crash caught by the library's
 * handler is reported only after the library is closed and initialised again. A score sent while
 * the server is down reports NetworkError and is replayed after a connectivity broadcast. A stored
 * request file naming a class that does not exist is deleted, and the other stored requests still
 * run.
 */
package com.galtalix.libserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcel;

import com.galtalix.libserver.AFServerLib.DateRange;
import com.galtalix.libserver.AFServerLib.ResultCode;
import com.galtalix.libserver.AFServerLib.ScoreMode;
import com.galtalix.libserver.AFServerLib.ScoreResult;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class ReplayTest extends ServerTestBase {

	@Test
	public void crashIsReportedWhenTheLibraryStartsAgain() throws Exception {
		lib.setBugReportingEnabled(true, false);
		// The thread's uncaught exception goes to the default handler, and nothing reaches the
		// server until the next init.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		crashing.join();
		assertTrue(server.getBugReports().isEmpty());

		// Closing and initialising again stands for the next start, which sends the stored report.
		lib.close();
		AFServerLib.init(context);
		await(() -> !server.getBugReports().isEmpty());
		// The report travels as JSON in the "data" field of the bug report request.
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
		// The caller sees NetworkError even though the score is kept for a later replay.
		assertEquals(ResultCode.NetworkError, sent[0]);

		server.start();
		// The connectivity broadcast is what starts the replay of stored requests.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final Object[] user = new Object[1];
		lib.setScoreByUserListener((r, score, total) -> user[0] = score);
		// the replay is queued on the tasks' serial executor before this request
		lib.getScoreByUser(DateRange.Today, ScoreMode.LAST);
		await(() -> user[0] != null);
		assertEquals(300, ((ScoreResult) user[0]).score);
	}

	@Test
	public void storedRequestWhoseClassIsGoneIsDroppedAndTheOthersRun() throws Exception {
		// Plants a stored request by hand, as a marshalled Parcel holding a Bundle whose class
		// name cannot be loaded.
		File gone = new File(context.getCacheDir(), "stored_requests/gone");
		gone.getParentFile().mkdirs();
		Bundle b = new Bundle();
		b.putString("classNameForParcel", "com.galtalix.libserver.tasks.RemovedTask");
		Parcel p = Parcel.obtain();
		p.writeBundle(b);
		Files.write(gone.toPath(), p.marshall());
		final ResultCode[] sent = new ResultCode[1];
		lib.setFeedbackResultListener(r -> sent[0] = r);
		server.stop();
		// Sent while the server is down, so this request is stored next to the planted one.
		lib.sendFeedback("Sent while down");
		await(() -> sent[0] != null);

		server.start();
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> !server.getFeedback().isEmpty());
		assertEquals("Sent while down", server.getFeedback().get(0).get("message"));
		// The file with the unknown class is removed, not kept for another try.
		assertFalse(gone.exists());
	}
}
