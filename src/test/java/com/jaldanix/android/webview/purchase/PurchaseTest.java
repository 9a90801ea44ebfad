/*
 * Robolectric tests for the purchase web page and the two payment paths it starts. Before each
 * test a new buyer logs in, the server gets a product and JaldaNix.webPurchase opens the page; the
 * activity is built through a controller that is kept so newIntent can be sent later. The HTML of
 * the loaded page is fetched once and feeds the arguments that the tests pass to the JavaScript
 * bridge, whose effects show up as listener codes, started activities, toasts or dialogs.
 */
package com.jaldanix.android.webview.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.common.parameter.JaldaNixURLMessage;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.SdkTest;
import com.jaldanix.android.iap.googleinapp.JaldaNixGooglePlayV3Activity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends SdkTest {
	private final List<Integer> codes = new ArrayList<>();
	private ActivityController<JaldaNixWebviewPurchase> page;
	private String html;

	/** Logs a new stand-in user in through API_LOGIN_URL and keeps its uid and sign as the SDK does. */
	public static void login(String name) {
		// The user is added to the server first, so the login request below succeeds.
		server.addUser(name, "secret");
		Bundle params = new Bundle();
		params.putString("username", name);
		params.putString("password", "secret");
		final List<String> data = new ArrayList<>();
		// Failures of the request are ignored here; only a completed reply is stored.
		JaldaNix.asyncRequest(JaldaNixURLMessage.API_LOGIN_URL, params, "POST", new JaldaNix.IRequestListener() {
			@Override
			public void onComplete(int code, String message, String d) {
				data.add(d);
			}

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
			}
		});
		// Blocks until onComplete has stored the reply body.
		waitFor(() -> !data.isEmpty());
		try {
			JSONObject user = new JSONObject(data.get(0));
			JaldaNix.LOGIN_AUTH_USERID = user.getString("user_id");
			JaldaNix.LOGIN_AUTH_TOKEN = user.getString("sign");
		} catch (JSONException e) {
			// A reply that is not the expected JSON fails the test with the raw reply as its
			// message.
			throw new AssertionError(data.get(0), e);
		}
	}

	@Before
	public void openPage() throws Exception {
		// initSdk must return 0, or nothing below runs against a started SDK.
		assertEquals(0, initSdk());
		login("buyer" + System.nanoTime());
		// The one product "gem_unpaid" is priced "35" and named "60 gems"; the doGoogle and
		// doLanreVan tests check these values.
		server.setProducts(GAME_ID, "gem_unpaid", "35", "60 gems");
		JaldaNix.webPurchase(activity, "s1", "r1", (code, msg) -> codes.add(code));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(JaldaNixWebviewPurchase.class.getName(), intent.getComponent().getClassName());
		page = Robolectric.buildActivity(JaldaNixWebviewPurchase.class, intent).setup();
		html = fetch(shadowOf(webView()).getLastLoadedUrl(), null);
	}

	@After
	public void logOut() {
		JaldaNix.LOGIN_AUTH_USERID = "";
		JaldaNix.LOGIN_AUTH_TOKEN = "";
		JaldaNix.PURCHASE_LISTENER = null;
	}

	private WebView webView() throws Exception {
		// The web view is a private instance field, so it is read through reflection from the
		// current activity.
		Field f = JaldaNixWebviewPurchase.class.getDeclaredField("mWebView");
		f.setAccessible(true);
		return (WebView) f.get(page.get());
	}

	private JaldaNixWebviewPurchase.JavaScriptInterface script() throws Exception {
		return (JaldaNixWebviewPurchase.JavaScriptInterface) shadowOf(webView()).getJavascriptInterface("_script_2_java_");
	}

	@Test
	public void pageServedForTheUserCallsCloseAndFinishWhichReachTheListener() throws Exception {
		assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith(JaldaNixURLMessage.PURCHASE_URL + "?"));
		assertTrue(html, html.contains("User " + JaldaNix.LOGIN_AUTH_USERID + " buyer"));
		assertTrue(html, html.contains("server s1, role r1"));
		assertEquals(List.of(), args(html, "doClose"));
		script().doClose();
		assertTrue(page.get().isFinishing());
		// The doFinish argument comes from the served page; the listener gets 1 from doClose and
		// then 0 from doFinish.
		script().doFinish(args(html, "doFinish").get(0));
		assertEquals(List.of(1, 0), codes);
	}

	@Test
	public void doGoogleStartsGooglePlayAndAnUnpaidProductFailsToTheListener() throws Exception {
		List<String> link = args(html, "doGoogle");
		// The page passes the product id, the server id and the role id, in that order.
		assertEquals(List.of("gem_unpaid", "s1", "r1"), link);
		script().doGoogle(link.get(0), link.get(1), link.get(2));
		Intent intent = shadowOf(page.get()).getNextStartedActivity();
		assertEquals(JaldaNixGooglePlayV3Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals("gem_unpaid", intent.getStringExtra("productId"));
		// The role id travels to the Google Play activity as "pay_ext".
		assertEquals("r1", intent.getStringExtra("pay_ext"));

		JaldaNixGooglePlayV3Activity play = Robolectric.buildActivity(JaldaNixGooglePlayV3Activity.class, intent)
				.setup().get();
		idle();
		// Starting the Play activity for this product ends with code 1 to the listener, the
		// activity finishing and the SKU-details error toast.
		assertEquals(List.of(1), codes);
		assertTrue(play.isFinishing());
		assertEquals(page.get().getString(com.lorrelia.th.moearena.R.string.get_skudetails_error),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void walletReturnQueriesTheTransactionThatDoLanreVanStarted() throws Exception {
		List<String> link = args(html, "doLanreVan");
		// The first argument is left as served; the second and third are the product's price and
		// name.
		assertEquals(List.of("35", "60 gems"), link.subList(1, 3));
		script().doLanreVan(link.get(0), link.get(1), link.get(2));
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("lanrevan://best.lanrevan.asia.line"));
		// The wallet's return intent must resolve to the purchase activity, so it can be delivered
		// through newIntent.
		assertEquals(JaldaNixWebviewPurchase.class.getName(),
				page.get().getPackageManager().resolveActivity(back, 0).activityInfo.name);
		page.newIntent(back);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Fail", shadowOf(dialog).getTitle());
		// The transaction doLanreVan started is queried on return, and the failed result shows as
		// a "Fail" dialog with the code and the price 35.
		assertEquals("Code:400 price:35", shadowOf(dialog).getMessage());
	}
}
