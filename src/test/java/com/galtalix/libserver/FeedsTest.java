package com.galtalix.libserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtalix.libserver.AFServerLib.ResultCode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class FeedsTest extends ServerTestBase {

	@Test
	public void indexFeedsAndNotificationsAreFetchedAndUnpacked() throws Exception {
		final AkamaiURL[] index = new AkamaiURL[1];
		lib.setIndexXMLListener((r, urls) -> index[0] = urls);
		lib.getIndexXML();
		await(() -> index[0] != null);
		assertEquals(3, index[0].revisionNotifications);
		assertEquals(5, index[0].revisionMoregames);
		assertEquals(7, index[0].revisionFeatured);
		assertEquals(server.getCdnUrl() + "/moregames.zip", index[0].urlMoregames);

		final File[] files = new File[2];
		lib.setMoregamesListener((r, file) -> files[0] = file);
		lib.setShelfListener((r, file) -> files[1] = file);
		lib.getMoreGamesFile(index[0].urlMoregames);
		lib.getShelfFile(index[0].urlFeatured);
		// Both downloads run together, so the test waits for both files.
		await(() -> files[0] != null && files[1] != null);
		// The listener gets the unpacked file under FILENAME_MOREGAMES, not the zip.
		assertEquals(AFServerLib.FILENAME_MOREGAMES, files[0].getName());
		String moregames = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		assertTrue(moregames.contains("<title>Puzzle Game</title>"));
		assertTrue(moregames.contains(server.getCdnUrl() + "/images/screen1a.png"));
		assertTrue(new String(Files.readAllBytes(files[1].toPath()), "UTF-8").contains("com.example.app.notes"));

		final Object[] got = new Object[2];
		lib.setNotificationsListener((r, list) -> { got[0] = r; got[1] = list; });
		lib.getNotifications(index[0].urlNotifications);
		await(() -> got[0] != null);
		assertEquals(ResultCode.OK, got[0]);
		// The listener's list is passed through an Object array, so it comes back with an
		// unchecked cast.
		List<Notification> notifications = (List<Notification>) got[1];
		assertEquals(3, notifications.size());
		// Notifications keep the order they were served in: New, Update with its version, then
		// Normal.
		assertEquals(Notification.Type.New, notifications.get(0).type);
		assertEquals(Notification.Type.Update, notifications.get(1).type);
		assertEquals("2.0", notifications.get(1).version);
		assertEquals(Notification.Type.Normal, notifications.get(2).type);

		index[0].saveToDisk();
		// A load from disk gives back the same featured URL that was saved.
		assertEquals(index[0].urlFeatured, AkamaiURL.loadFromDisk().urlFeatured);
	}

	@Test
	public void failedDownloadIsNotReportedAsDone() throws Exception {
		final Object[] got = new Object[2];
		lib.setMoregamesListener((r, file) -> { got[0] = r; got[1] = file; });
		// Stopped after the listener is set but before the request, so the download fails to
		// connect.
		server.stop();
		lib.getMoreGamesFile(server.getCdnUrl() + "/moregames.zip");
		await(() -> got[0] != null);
		assertNotEquals(ResultCode.OK, got[0]);
		assertNull(got[1]);
	}
}
