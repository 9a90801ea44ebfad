package com.jaldanix.android.iap.googleinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.SdkTest;
import com.jaldanix.android.iap.googleinapp.purchasefailed.JaldaNixPurchaseFailed;
import com.jaldanix.android.iap.googleinapp.purchasefile.JaldaNixPurchaseLogSaveToFile;
import com.jaldanix.android.iap.googleinapp.util.IabHelper;
import com.jaldanix.android.iap.googleinapp.util.IabResult;
import com.jaldanix.android.iap.googleinapp.util.Purchase;
import com.jaldanix.android.webview.purchase.PurchaseTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GooglePlayPurchaseTest extends SdkTest {
	private final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void logIn() {
		assertEquals(0, initSdk());
		PurchaseTest.login("player" + System.nanoTime());
	}

	@After
	public void logOut() {
		JaldaNix.LOGIN_AUTH_USERID = "";
		JaldaNix.LOGIN_AUTH_TOKEN = "";
		JaldaNix.PURCHASE_LISTENER = null;
	}

	private static Purchase purchase(String order) throws Exception {
		return new Purchase("inapp", "{\"orderId\":\"" + order + "\",\"packageName\":\"com.lorrelia.th.moearena\","
				+ "\"productId\":\"gem100\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
				+ "\"purchaseToken\":\"tok-" + order + "\"}", "sig");
	}

	/** Marks gem100 bought as the given order and runs the purchase the page's doGoogle starts. */
	private JaldaNixGooglePlayV3Activity buy(String order) throws Exception {
		IabHelper.markBought("{\"productId\":\"gem100\",\"type\":\"inapp\",\"price\":\"฿35.00\","
				+ "\"price_amount_micros\":35000000,\"price_currency_code\":\"THB\"}",
				purchase(order).getOriginalJson(), "sig");
		JaldaNix.webPurchase(activity, "s1", "r1", (code, msg) -> codes.add(code));
		shadowOf(activity).getNextStartedActivity();
		JaldaNix.googleInAppPurchasev3(activity, "gem100", "s1", "ext-" + order);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		JaldaNixGooglePlayV3Activity play = Robolectric.buildActivity(JaldaNixGooglePlayV3Activity.class, intent)
				.setup().get();
		waitFor(() -> !codes.isEmpty());
		return play;
	}

	private static Map<String, String> last(String path) {
		List<Map<String, String>> r = server.requests(path);
		return r.get(r.size() - 1);
	}

	@Test
	public void boughtProductIsConsumedMarkedLoggedUploadedAndReported() throws Exception {
		String order = "GPA." + System.nanoTime();
		JaldaNixGooglePlayV3Activity play = buy(order);
		assertEquals(List.of(0), codes);
		assertTrue(play.isFinishing());
		assertEquals(order, last("/apimob/pay").get("orderId"));
		assertEquals("ext-" + order, last("/apimob/pay").get("pay_ext"));
		waitFor(() -> !server.requests("/apimob/paymark").isEmpty()
				&& order.equals(last("/apimob/paymark").get("orderId")));
		Map<String, String> mark = last("/apimob/paymark");
		assertEquals("35.0", mark.get("pay_amount"));
		assertEquals("THB", mark.get("pay_currency"));
		assertEquals(JaldaNix.LOGIN_AUTH_USERID, mark.get("uid"));

		String name = JaldaNixPurchaseLogSaveToFile.createFileName(activity).toString();
		String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "lemon_docs/pay_log/" + name).toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log, log.contains("orderId:" + order + " ; "));
		waitFor(() -> server.uploads().containsKey(name));
		assertEquals(log, new String(server.uploads().get(name), StandardCharsets.UTF_8));

		codes.clear();
		JaldaNix.googleInAppPurchasev3(activity, "gem100", "s1", "ext");
		Robolectric.buildActivity(JaldaNixGooglePlayV3Activity.class, shadowOf(activity).getNextStartedActivity()).setup();
		assertEquals("consumed, so no longer owned", List.of(1), codes);
	}

	@Test
	public void refusedOrderPostsTheVerifyRequest() throws Exception {
		String order = "GPA." + System.nanoTime();
		server.refuseOrder(order);
		buy(order);
		assertEquals(List.of(1), codes);
		waitFor(() -> !server.requests("/apimob/googleverify/1001").isEmpty());
		Map<String, String> verify = last("/apimob/googleverify/1001");
		assertEquals("gem100", verify.get("item"));
		assertEquals("com.lorrelia.th.moearena", verify.get("package_name"));
		assertEquals("tok-" + order, verify.get("token"));
	}

	@Test
	public void purchaseFailedReportPostsTheOrder() throws Exception {
		String order = "GPA." + System.nanoTime();
		int before = server.requests("/apimob/pay").size();
		JaldaNixPurchaseFailed.LemonGamepurchasefailed("ext1", "s1", purchase(order), new IabResult(6, "error"));
		waitFor(() -> server.requests("/apimob/pay").size() > before);
		Map<String, String> report = last("/apimob/pay");
		assertEquals(order, report.get("orderId"));
		assertEquals("tok-" + order, report.get("token"));
		assertEquals("13", report.get("cid"));
		assertEquals(JaldaNix.LOGIN_AUTH_USERID, report.get("uid"));
	}
}
