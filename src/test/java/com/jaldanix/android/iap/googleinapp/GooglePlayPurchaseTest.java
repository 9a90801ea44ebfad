/*
 * Runs Google Play purchases end to end. Each test is logged in, marks a product as bought in
 * IabHelper, opens the web purchase to register its listener, then lets
 * JaldaNix.googleInAppPurchasev3 start JaldaNixGooglePlayV3Activity and sets that activity up by
 * hand. Assertions read what the vendor server recorded on its pay, paymark and verify paths, the
 * day's purchase log file and its upload. The After method clears the login and listener statics
 * so later tests start logged out.
 */
package com.jaldanix.android.iap.googleinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.SdkTest;
import com.jaldanix.android.iap.googleinapp.purchasefile.JaldaNixPurchaseLogSaveToFile;
import com.jaldanix.android.iap.googleinapp.util.IabHelper;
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
	/**
	 * Synchronized because purchase callbacks may come from another thread.
	 */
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

	/** Marks the product bought as the given order and runs the purchase that the page's doGoogle starts. */
	private JaldaNixGooglePlayV3Activity buy(String sku, String order) {
		IabHelper.markBought(sku, "THB", 35000000, order);
		// webPurchase registers the listener and starts a page activity; that intent is taken off
		// unused so the next one is the Play activity.
		JaldaNix.webPurchase(activity, "s1", "r1", (code, msg) -> codes.add(code));
		shadowOf(activity).getNextStartedActivity();
		JaldaNix.googleInAppPurchasev3(activity, sku, "s1", "ext-" + order);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// setup runs create, start and resume, which begins the purchase flow.
		return Robolectric.buildActivity(JaldaNixGooglePlayV3Activity.class, intent).setup().get();
	}

	@Test
	public void boughtProductIsConsumedMarkedLoggedUploadedAndReported() throws Exception {
		String order = "GPA." + System.nanoTime();
		JaldaNixGooglePlayV3Activity play = buy("gem100", order);
		waitFor(() -> !codes.isEmpty());
		assertEquals(List.of(0), codes);
		assertTrue(play.isFinishing());
		assertEquals(order, last("/apimob/pay").get("orderId"));
		assertEquals("ext-" + order, last("/apimob/pay").get("pay_ext"));
		// paymark can arrive after the listener fires, and the last one could be an earlier
		// test's, so the wait also checks the order id.
		waitFor(() -> !server.requests("/apimob/paymark").isEmpty()
				&& order.equals(last("/apimob/paymark").get("orderId")));
		Map<String, String> mark = last("/apimob/paymark");
		// The 35000000 marked in buy is reported as 35.0.
		assertEquals("35.0", mark.get("pay_amount"));
		assertEquals("THB", mark.get("pay_currency"));
		assertEquals(JaldaNix.LOGIN_AUTH_USERID, mark.get("uid"));

		// The log sits under the app's files directory with the day's name, and the uploaded copy
		// must match it exactly as text.
		String name = JaldaNixPurchaseLogSaveToFile.createFileName(activity).toString();
		String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "lemon_docs/pay_log/" + name).toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log, log.contains("orderId:" + order + " ; "));
		waitFor(() -> server.uploads().containsKey(name));
		assertEquals(log, new String(server.uploads().get(name), StandardCharsets.UTF_8));
	}

	@Test
	public void refusedOrderPostsTheVerifyRequest() throws Exception {
		String order = "GPA." + System.nanoTime();
		// A refused order makes the listener get 1 and the SDK post a verify request for game
		// 1001.
		server.refuseOrder(order);
		buy("gem100", order);
		waitFor(() -> !codes.isEmpty());
		assertEquals(List.of(1), codes);
		waitFor(() -> !server.requests("/apimob/googleverify/1001").isEmpty());
		Map<String, String> verify = last("/apimob/googleverify/1001");
		assertEquals("gem100", verify.get("item"));
		assertEquals("com.lorrelia.th.moearena", verify.get("package_name"));
		// The verify request must carry the same token as the pay report.
		assertEquals(last("/apimob/pay").get("token"), verify.get("token"));
	}

	@Test
	public void paidPurchaseWhoseConsumeFailsIsReportedWithoutAnAmount() {
		String order = "GPA." + System.nanoTime();
		// The next consume of gem300 fails, so the pay report has no amount but still names the
		// item, ext and user.
		IabHelper.failNextConsume("gem300");
		JaldaNixGooglePlayV3Activity play = buy("gem300", order);
		waitFor(() -> !server.requests("/apimob/pay").isEmpty() && order.equals(last("/apimob/pay").get("orderId")));
		assertTrue(play.isFinishing());
		Map<String, String> report = last("/apimob/pay");
		assertNull(report.get("pay_amount"));
		assertEquals("ext-" + order, report.get("pay_ext"));
		assertEquals("gem300", report.get("item"));
		assertEquals(JaldaNix.LOGIN_AUTH_USERID, report.get("uid"));
	}
}
