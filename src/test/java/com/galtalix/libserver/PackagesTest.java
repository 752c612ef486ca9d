package com.galtalix.libserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galtalix.libserver.AFServerLib.ResultCode;
import com.galtalix.libserver.tasks.DownloadAssetsTask;
import com.galtalix.libserver.tasks.DownloadAssetsTask.DownloadProgressListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PackagesTest extends ServerTestBase {

	private final Object[] got = new Object[3];

	private List<ExtraPackage> fetch() throws Exception {
		// Clears the earlier answer so that await waits for this request's own result.
		got[0] = got[1] = null;
		lib.getPackages();
		await(() -> got[0] != null);
		assertEquals(ResultCode.OK, got[0]);
		return (List<ExtraPackage>) got[1];
	}

	@Test
	public void packagesAreListedAndBnPurchaseAnswersUnpaid() throws Exception {
		lib.setPackageListener(new AFServerLib.ReceivePackageListener() {
			public void onReceivePackages(ResultCode r, List<ExtraPackage> packages) {
				got[0] = r;
				got[1] = packages;
			}

			public void onReceiveCachedPackages(List<ExtraPackage> packages) {
				got[2] = packages;
			}
		});
		List<ExtraPackage> packages = fetch();
		// The cached-packages callback ran with an empty list no later than the fresh answer.
		assertTrue(((List<?>) got[2]).isEmpty());
		assertEquals(2, packages.size());
		ExtraPackage bn = packages.get(0);
		assertEquals("Animals word pack", bn.title);
		assertEquals(ExtraPackage.PayType.BN, bn.payType);
		assertEquals("2940000000011", bn.ean);
		assertEquals(server.getCdnUrl() + "/assets/animals.txt", bn.assetsList.get(0));
		assertEquals("Cities word pack & more", packages.get(1).title);
		assertFalse(bn.purchased);
		assertEquals(2, lib.getPackageDatabase().getPackages().size());

		final ResultCode[] bought = new ResultCode[1];
		lib.setPurchaseListener(r -> bought[0] = r);
		lib.sendPurchasePackage(bn);
		await(() -> server.getPurchaseRequests().size() == 1);
		Map<String, String> request = server.getPurchaseRequests().get(0);
		assertEquals("1", request.get("package_id"));
		assertEquals("BN", request.get("pay_type"));
		// The unpaid path gives no event to wait for, so the test sleeps and idles before checking
		// that the listener stayed silent.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, bought[0]);
		assertFalse(fetch().get(0).purchased);

		// Marks package 1, whose id the request above carried, as paid on the server.
		server.setPaid(1);
		lib.sendPurchasePackage(bn);
		await(() -> bought[0] != null);
		assertEquals(ResultCode.OK, bought[0]);
		assertTrue(fetch().get(0).purchased);
	}

	@Test
	public void assetsSentWithAndWithoutALengthAreDownloaded() throws Exception {
		// answers chunked, with no Content-Length
		HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		chunked.createContext("/", ex -> {
			// A length of 0 makes the built-in server answer chunked.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("cat\ndog\n".getBytes("UTF-8"));
			ex.close();
		});
		chunked.start();
		try {
			ExtraPackage pkg = new ExtraPackage(1, "Animals", "", 0, "", 0, 1, ExtraPackage.PayType.BN, null, null, true, false, 0);
			// The CDN asset comes with a length, while the second asset comes from the chunked
			// server.
			pkg.assetsList.add(server.getCdnUrl() + "/assets/cities.txt");
			pkg.assetsList.add("http://localhost:" + chunked.getAddress().getPort() + "/assets/animals.txt");
			// Each asset lands under this directory at its URL path, for example
			// assets/animals.txt.
			File dir = context.getFilesDir();
			final Object[] end = new Object[1];
			new DownloadAssetsTask(dir, new DownloadProgressListener() {
				public void onDownloadProgressChanged(int percent) {
				}

				public void onResult(Result result) {
					end[0] = result;
				}
			}).execute(pkg);
			await(() -> end[0] != null);
			assertEquals(DownloadProgressListener.Result.DOWNLOAD_END, end[0]);
			assertEquals("cat\ndog\n", new String(Files.readAllBytes(new File(dir, "assets/animals.txt").toPath()), "UTF-8"));
			assertTrue(new File(dir, "assets/cities.txt").length() > 0);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			chunked.stop(0);
		}
	}
}
