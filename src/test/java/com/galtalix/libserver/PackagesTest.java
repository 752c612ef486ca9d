package com.galtalix.libserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galtalix.libserver.AFServerLib.ResultCode;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PackagesTest extends ServerTestBase {

	private final Object[] got = new Object[3];

	private List<ExtraPackage> fetch() throws Exception {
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
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, bought[0]);
		assertFalse(fetch().get(0).purchased);

		server.setPaid(1);
		lib.sendPurchasePackage(bn);
		await(() -> bought[0] != null);
		assertEquals(ResultCode.OK, bought[0]);
		assertTrue(fetch().get(0).purchased);
	}
}
