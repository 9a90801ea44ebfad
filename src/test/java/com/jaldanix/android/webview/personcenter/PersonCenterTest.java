/*
 * Robolectric tests for the person-centre web page: each test logs in a new user against the local
 * server and opens the page through JaldaNix.webPersonCenter. openPage catches the started intent
 * and builds the activity from it by hand. script() then gets the JavaScript bridge from the
 * static web view, so page callbacks can be invoked directly and their listener results collected
 * as "code msg" strings.
 */
package com.jaldanix.android.webview.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.common.resource.StarGameRhelper;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.SdkTest;
import com.jaldanix.android.webview.purchase.PurchaseTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PersonCenterTest extends SdkTest {
	private final List<String> results = new ArrayList<>();

	@Before
	public void logIn() {
		initSdk();
		// nanoTime makes each user name unique, so accounts from earlier tests on the same server
		// do not collide.
		PurchaseTest.login("member" + System.nanoTime());
	}

	@After
	public void logOut() {
		// These statics outlive the test, so they are cleared and later tests start logged out
		// with no listener.
		JaldaNix.LOGIN_AUTH_USERID = "";
		JaldaNix.LOGIN_AUTH_TOKEN = "";
		JaldaNix.web_Person_CenterListener = null;
	}

	private JaldaNixWebviewPersonCenter openPage() {
		// Each listener call is stored as "code msg" so the order of the calls can be checked at
		// the end.
		JaldaNix.webPersonCenter(activity, "s1", "r9", (code, msg) -> results.add(code + " " + msg));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(JaldaNixWebviewPersonCenter.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(JaldaNixWebviewPersonCenter.class, intent).setup().get();
	}

	private static JaldaNixWebviewPersonCenter.JavaScriptInterface script() {
		// The bridge is read from the shadow of the static mWebView, so it belongs to the page
		// opened last.
		return (JaldaNixWebviewPersonCenter.JavaScriptInterface) shadowOf(JaldaNixWebviewPersonCenter.mWebView)
				.getJavascriptInterface("_script_2_java_");
	}

	@Test
	public void pageServedForTheUserCallsCloseAndFinishWhichReachTheListener() throws Exception {
		JaldaNixWebviewPersonCenter page = openPage();
		String html = fetch(shadowOf(JaldaNixWebviewPersonCenter.mWebView).getLastLoadedUrl(), null);
		// The HTML served for the loaded URL must name the logged-in user and the server and role
		// passed to openPage.
		assertTrue(html, html.contains("User " + JaldaNix.LOGIN_AUTH_USERID + " member"));
		assertTrue(html, html.contains("server s1, role r9"));
		assertEquals(List.of(), args(html, "doClose"));
		assertEquals(List.of(), args(html, "doFinish"));
		script().doClose();
		assertTrue(page.isFinishing());
		// doClose finished the first page, so a second page is opened to test doFinish.
		page = openPage();
		script().doFinish();
		assertTrue(page.isFinishing());
		// doClose reports 3 "cmd_close" and doFinish 4 "cmd_finish", in that order.
		assertEquals(List.of("3 cmd_close", "4 cmd_finish"), results);
	}

	@Test
	public void backAsksFirstAndLeavesWithoutCallingTheListener() {
		JaldaNixWebviewPersonCenter page = openPage();
		page.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Back only asks; the page stays open until the dialog's "btn_p" is clicked.
		assertTrue(!page.isFinishing());
		dialog.findViewById(StarGameRhelper.getIdResIDByName(page, "btn_p")).performClick();
		idle();
		assertTrue(page.isFinishing());
		assertTrue(results.isEmpty());
	}
}
