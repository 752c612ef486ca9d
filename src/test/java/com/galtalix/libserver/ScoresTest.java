/*
 * Checks the library's score calls against the test game server. A score sent through sendScore
 * must come back through the by-user and by-group queries, ranked against a score given to the
 * server directly. Each call answers on a listener, so each test keeps the listener's arguments in
 * a small array and waits with await until the slot it reads is filled.
 */
package com.galtalix.libserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtalix.libserver.AFServerLib.DateRange;
import com.galtalix.libserver.AFServerLib.ResultCode;
import com.galtalix.libserver.AFServerLib.ScoreMode;
import com.galtalix.libserver.AFServerLib.ScoreResult;

import java.util.List;

import org.junit.Test;

public class ScoresTest extends ServerTestBase {

	@Test
	public void sentScoreIsStoredAndRanked() throws Exception {
		// A one-element array lets the lambda store the result that the test reads after await.
		final ResultCode[] sent = new ResultCode[1];
		lib.setScoreResultListener(r -> sent[0] = r);
		lib.sendScore("Ann", 1200);
		await(() -> sent[0] != null);
		assertEquals(ResultCode.OK, sent[0]);

		// Bob's higher score is added straight on the server, so the summed ranking puts Bob at
		// position 1 and Ann at 2, with a total of 2.
		server.addScore(context.getPackageName(), "default", "other", "Bob", 5000, System.currentTimeMillis());
		final Object[] user = new Object[2];
		lib.setScoreByUserListener((r, score, total) -> { user[0] = score; user[1] = total; });
		lib.getScoreByUser(DateRange.Today, ScoreMode.SUM);
		await(() -> user[1] != null);
		ScoreResult mine = (ScoreResult) user[0];
		assertEquals(2, mine.position);
		assertEquals("Ann", mine.nick);
		assertEquals(1200, mine.score);
		assertEquals(2, user[1]);

		final Object[] group = new Object[1];
		lib.setScoreByGroupListener((r, list) -> group[0] = list);
		lib.getGroupScore(0, 5, DateRange.Today, ScoreMode.SUM);
		await(() -> group[0] != null);
		List<ScoreResult> rows = (List<ScoreResult>) group[0];
		assertEquals(2, rows.size());
		assertEquals("Bob", rows.get(0).nick);
		assertEquals(1, rows.get(0).position);
		assertEquals("Ann", rows.get(1).nick);
	}

	@Test
	public void userWithoutScoreStillGetsTheTotal() throws Exception {
		server.addScore(context.getPackageName(), "words", "other", "Bob", 5, System.currentTimeMillis());
		// Starting user[0] as "unset" lets assertNull prove that the listener passed a null score,
		// rather than never writing the slot.
		final Object[] user = { "unset", null, null };
		lib.setScoreByUserListener((r, score, total) -> { user[0] = score; user[1] = total; user[2] = r; });
		lib.getScoreByUser("words", DateRange.AllTime, ScoreMode.TOP);
		await(() -> user[1] != null);
		assertEquals(ResultCode.OK, user[2]);
		assertNull(user[0]);
		assertEquals(1, user[1]);
	}
}
