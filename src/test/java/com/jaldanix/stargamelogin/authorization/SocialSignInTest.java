/*
 * Robolectric tests for Facebook and Google sign-in from the login centre, run against the local
 * server in place of the real OAuth endpoints. The six static endpoint URLs are saved and
 * redirected before each test and put back afterwards. A test clicks a social button, finds the
 * auth dialog's web view and hands it the callback URL directly through its WebViewClient. The
 * listener's type and code and the server's record of requests are then checked, with the stored
 * accounts as "type|account|user_id" strings.
 */
package com.jaldanix.stargamelogin.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.SdkTest;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenter;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;
import com.jaldanix.stargamelogin.authorization.googleplus.JaldaNixSGGoogleHttpAuthoOjbect;
import com.torletor.JaldaNixHttpConstant;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SocialSignInTest extends SdkTest {
	private String[] saved;

	@Before
	public void pointAtStandIn() {
		// The originals are kept in this order so restore can put each one back by index.
		saved = new String[] { JaldaNixHttpConstant.fb_Token, JaldaNixHttpConstant.fb_ACCESS_TOKEN,
				JaldaNixHttpConstant.fb_user, JaldaNixHttpConstant.requestForTokenUrl,
				JaldaNixHttpConstant.requestForAccessToken, JaldaNixHttpConstant.requestForUserInfo };
		// The Facebook dialog and token URLs end in "?" here, while the Google auth URL has none;
		// the loaded Google URL must still begin "/google/auth?".
		JaldaNixHttpConstant.fb_Token = server.url("/fb/dialog/oauth?");
		JaldaNixHttpConstant.fb_ACCESS_TOKEN = server.url("/fb/oauth/access_token?");
		JaldaNixHttpConstant.fb_user = server.url("/fb/me");
		JaldaNixHttpConstant.requestForTokenUrl = server.url("/google/auth");
		JaldaNixHttpConstant.requestForAccessToken = server.url("/google/token");
		JaldaNixHttpConstant.requestForUserInfo = server.url("/google/userinfo");
	}

	@After
	public void restore() {
		JaldaNixHttpConstant.fb_Token = saved[0];
		JaldaNixHttpConstant.fb_ACCESS_TOKEN = saved[1];
		JaldaNixHttpConstant.fb_user = saved[2];
		JaldaNixHttpConstant.requestForTokenUrl = saved[3];
		JaldaNixHttpConstant.requestForAccessToken = saved[4];
		JaldaNixHttpConstant.requestForUserInfo = saved[5];
		// The screens' static dialogs are also cleared, so no test inherits one built on another
		// activity.
		JaldaNixSGLoginCenterFirst.dialog_Main = null;
		JaldaNixSGLoginCenterTwice.dialog = null;
	}

	@Test
	public void facebookButtonSignsInThroughTheCallback() {
		initSdk();
		LoginResult result = clickOnLoginCenter("lemonfacebooklogin");
		WebView web = webViewOf(JaldaNixSGFaceBookHttpAuthorizationObject.class);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url("/fb/dialog/oauth?")));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("client_id=100000000000001"));
		// Calling onPageStarted with the callback URL stands in for the browser being redirected
		// after the user agrees.
		shadowOf(web).getWebViewClient().onPageStarted(web, JaldaNixAdstrack.callbackurl_fb + "?code=fbcode1", null);
		result.await();
		assertEquals("facebook", result.types.get(0));
		assertEquals(0, (int) result.codes.get(0));
		Map<String, String> fplay = last("/apimob/fplay");
		assertEquals("facebook", fplay.get("expand_mark"));
		// The access token the SDK got from the exchange must be the one it used for the profile
		// and the one it sent to fplay.
		assertEquals(last("/fb/me").get("access_token"), fplay.get("access_token"));
		assertEquals("fbcode1", last("/fb/oauth/access_token").get("code"));
		assertEquals(List.of("facebook|" + fplay.get("mob_id") + "|" + JaldaNix.LOGIN_AUTH_USERID), accounts());
	}

	@Test
	public void googleButtonSignsInAndASecondSignInKeepsOneAccount() {
		initSdk();
		// Two rounds sign in the same Google user; the stored accounts must still hold one row at
		// the end.
		for (int i = 0; i < 2; i++) {
			LoginResult result = clickOnLoginCenter("lemongooglelogin");
			List<Dialog> dialogs = dialogs(JaldaNixSGGoogleHttpAuthoOjbect.class);
			WebView web = webViewOf(JaldaNixSGGoogleHttpAuthoOjbect.class);
			assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url("/google/auth?")));
			assertTrue(shadowOf(web).getLastLoadedUrl().contains("redirect_uri="));
			WebViewClient client = shadowOf(web).getWebViewClient();
			String callback = JaldaNixAdstrack.googleRedirectUri + "?code=gcode1&state=profile";
			// The callback is offered to shouldOverrideUrlLoading first and goes to onPageStarted
			// only when it is not taken there, so either way of handling it passes.
			if (!client.shouldOverrideUrlLoading(web, callback)) {
				client.onPageStarted(web, callback, null);
			}
			result.await();
			assertEquals("googleplus", result.types.get(0));
			assertEquals(0, (int) result.codes.get(0));
			// Waits for this round's auth dialog to close before the next round opens another.
			waitFor(() -> !dialogs.get(dialogs.size() - 1).isShowing());
		}
		// The server sees "google" as expand_mark while the listener and the stored row use
		// "googleplus".
		assertEquals("google", last("/apimob/fplay").get("expand_mark"));
		assertEquals(List.of("googleplus|" + last("/apimob/fplay").get("mob_id") + "|" + JaldaNix.LOGIN_AUTH_USERID),
				accounts());
	}

	@Test
	public void missingOrEmptyChannelKeysEndInTheErrorToast() {
		String config = server.unionConfig();
		String error = activity.getString(activity.getResources().getIdentifier("function_is_error", "string",
				activity.getPackageName()));
		// first a config without the two channels (nothing stored), then one with empty keys
		for (String changed : new String[] { config.replaceAll("\"(facebook|googleplus)\":\\s*\\{[^}]*\\},", ""),
				config.replace("\"100000000000001\",", "\"\",")
						.replace("\"1000000001-stub.apps.googleusercontent.com\"", "\"\"") }) {
			// The changed config is served only for this initSdk; the finally block restores the
			// full config even if initSdk fails.
			server.setUnionConfig(changed);
			try {
				initSdk();
			} finally {
				server.setUnionConfig(config);
			}
			for (String button : new String[] { "lemonfacebooklogin", "lemongooglelogin" }) {
				// a later start whose config request failed: the fields are unset, the keys are the stored ones
				JaldaNixAdstrack.AppId_fb = null;
				JaldaNixAdstrack.googleClientId = null;
				ShadowToast.reset();
				clickOnLoginCenter(button);
				// Each button must end in the "function_is_error" toast with no progress indicator
				// left showing.
				assertEquals(error, ShadowToast.getTextOfLatestToast());
				assertFalse(progressShowing());
			}
		}
		// No auth dialog may have been opened by any of the four clicks.
		assertTrue(dialogs(JaldaNixSGFaceBookHttpAuthorizationObject.class).isEmpty());
		assertTrue(dialogs(JaldaNixSGGoogleHttpAuthoOjbect.class).isEmpty());
	}

	@Test
	public void facebookSignInFailuresReachTheListener() throws IOException {
		initSdk();
		String token = JaldaNixHttpConstant.fb_ACCESS_TOKEN;
		String user = JaldaNixHttpConstant.fb_user;
		// denied; exchange refused (no reply); a JSON token reply; the profile fetch fails
		String[][] cases = { { "?error=access_denied&error_reason=user_denied", token, user, "1" },
				{ "?code=", token, user, "-1" }, { "?code=fbcode2", server.url("/fb/v2.3/oauth/access_token?"), user, "-1" },
				{ "?code=fbcode3", token, closedUrl("/me"), "-2" } };
		for (String[] c : cases) {
			// Each case sets its own token and profile URLs before clicking, so the URLs of one
			// case never reach the next.
			JaldaNixHttpConstant.fb_ACCESS_TOKEN = c[1];
			JaldaNixHttpConstant.fb_user = c[2];
			LoginResult result = clickOnLoginCenter("lemonfacebooklogin");
			WebView web = webViewOf(JaldaNixSGFaceBookHttpAuthorizationObject.class);
			shadowOf(web).getWebViewClient().onPageStarted(web, JaldaNixAdstrack.callbackurl_fb + c[0], null);
			result.await();
			assertEquals(c[0], List.of("facebook", c[3]), List.of(result.types.get(0), "" + result.codes.get(0)));
			// Waits until the progress indicator is gone, so the next case starts from a quiet
			// screen.
			waitFor(() -> !progressShowing());
		}
	}

	@Test
	public void googleSignInFailuresReachTheListener() throws IOException {
		initSdk();
		String token = JaldaNixHttpConstant.requestForAccessToken;
		// declined; the token endpoint refuses an empty code; the token request fails
		String[][] cases = { { "?error=access_denied&state=profile", token, "1" }, { "?code=&state=profile", token, "-1" },
				{ "?code=gcode2&state=profile", closedUrl("/token"), "-2" } };
		for (String[] c : cases) {
			JaldaNixHttpConstant.requestForAccessToken = c[1];
			LoginResult result = clickOnLoginCenter("lemongooglelogin");
			WebView web = webViewOf(JaldaNixSGGoogleHttpAuthoOjbect.class);
			shadowOf(web).getWebViewClient().onPageStarted(web, JaldaNixAdstrack.googleRedirectUri + c[0], null);
			result.await();
			// Only the code is compared; the failing case's callback URL is the assertion message.
			assertEquals(c[0], c[2], "" + result.codes.get(0));
			waitFor(() -> !progressShowing());
		}
	}

	/** An address on this machine where nothing listens. */
	private static String closedUrl(String path) throws IOException {
		// Port 0 lets the system pick a free port; try-with-resources closes the socket before the
		// URL is used, so nothing is bound there.
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + path;
		}
	}

	/** Opens the login center (first or returning-account screen) and clicks a button on it. */
	private LoginResult clickOnLoginCenter(String button) {
		LoginResult result = new LoginResult();
		// Both statics are cleared first, so the non-null one below is the screen this call built.
		JaldaNixSGLoginCenterFirst.dialog_Main = null;
		JaldaNixSGLoginCenterTwice.dialog = null;
		JaldaNixSGLoginCenter.lemonLoginCenter(activity, result);
		idle();
		// The returning screen wins when it exists, otherwise the first screen has the button.
		Dialog screen = JaldaNixSGLoginCenterTwice.dialog != null ? JaldaNixSGLoginCenterTwice.dialog
				: JaldaNixSGLoginCenterFirst.dialog_Main;
		screen.findViewById(activity.getResources().getIdentifier(button, "id", activity.getPackageName()))
				.performClick();
		idle();
		return result;
	}

	private static List<Dialog> dialogs(Class<?> type) {
		List<Dialog> found = new ArrayList<>();
		// Shown dialogs of every type from this test are scanned and only instances of the given
		// class are kept.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d)) {
				found.add(d);
			}
		}
		return found;
	}

	private static WebView webViewOf(Class<?> type) {
		List<Dialog> found = dialogs(type);
		assertTrue(type.getSimpleName() + " not shown", !found.isEmpty());
		// The last dialog of the type is used, as earlier rounds of a loop leave theirs in the
		// shown list.
		return findWebView(found.get(found.size() - 1).getWindow().getDecorView());
	}


	/** type|account|user_id of each stored account. */
	private static List<String> accounts() {
		List<String> rows = new ArrayList<>();
		// try-with-resources closes the cursor after the rows are read.
		try (Cursor c = JaldaNix.db.select_lemonaccount()) {
			while (c.moveToNext()) {
				rows.add(c.getString(c.getColumnIndex("type")) + "|" + c.getString(c.getColumnIndex("account")) + "|"
						+ c.getString(c.getColumnIndex("user_id")));
			}
		}
		return rows;
	}
}
