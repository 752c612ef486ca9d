package com.galtalix.libserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galtalix.libserver.AFServerLib.DateRange;
import com.galtalix.libserver.AFServerLib.ResultCode;
import com.galtalix.libserver.AFServerLib.ScoreMode;
import com.galtalix.libserver.AFServerLib.ScoreResult;
import com.galtalix.standin.GameServer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

	private GameServer server;
	private AFServerLib lib;

	@Before
	public void setUp() throws Exception {
		server = GameServer.get();
		server.reset();
		AFServerLib.SERVER_URL = server.getServerUrl();
		AFServerLib.AKAMAI_SERVER_URL = server.getCdnUrl();
		AFServerLib.init(RuntimeEnvironment.getApplication());
		lib = AFServerLib.getInstance();
	}

	@After
	public void tearDown() {
		lib.close();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	@Test
	public void sentScoreIsStoredAndRanked() throws Exception {
		final ResultCode[] sent = new ResultCode[1];
		lib.setScoreResultListener(r -> sent[0] = r);
		lib.sendScore("Ann", 1200);
		await(() -> sent[0] != null);
		assertEquals(ResultCode.OK, sent[0]);

		server.addScore("com.galtalix.wordbundle", "default", "other", "Bob", 5000, System.currentTimeMillis());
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
}
