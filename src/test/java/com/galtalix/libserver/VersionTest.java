/*
 * Sets a latest version on the test server and checks that getLatestVersion hands each field to
 * the version listener unchanged, including text with quotes and an ampersand, with the app's own
 * package reported.
 */
package com.galtalix.libserver;

import static org.junit.Assert.assertEquals;

import com.galtalix.libserver.AFServerLib.ResultCode;

import org.junit.Test;

public class VersionTest extends ServerTestBase {

	@Test
	public void latestVersionReachesTheListener() throws Exception {
		server.setVersion(context.getPackageName(), "2.5", "2940000000999", "New \"levels\" & words");
		final Object[] got = new Object[5];
		lib.setVersionListener((r, version, pkg, ean, text) -> {
			got[0] = r;
			got[1] = version;
			got[2] = pkg;
			got[3] = ean;
			got[4] = text;
		});
		lib.getLatestVersion();
		await(() -> got[0] != null);
		assertEquals(ResultCode.OK, got[0]);
		assertEquals("2.5", got[1]);
		assertEquals(context.getPackageName(), got[2]);
		assertEquals("2940000000999", got[3]);
		assertEquals("New \"levels\" & words", got[4]);
	}
}
