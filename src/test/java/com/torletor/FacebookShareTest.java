/*
 * Covers sharing to Facebook. FaceBookShareLink opens a dialog whose WebView loads the OAuth URL;
 * the test plays the redirect to callbackurl_fb, and the code is exchanged for a token before the
 * message is posted to the feed. pointAtStandIn repoints the three static endpoint constants at
 * `server` and restore puts them back. Outcomes are read from the JaldaNix log tag and the
 * progress indicator. FaceBookShareImg instead hands a picture to the installed Facebook app.
 */
package com.torletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldanix.android.SdkTest;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.torletor.facebook.JaldaNixFaceBookHttpShareObject;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class FacebookShareTest extends SdkTest {
	private String[] saved;

	@Before
	public void pointAtStandIn() {
		// Kept so that restore can put the previous endpoints back for other tests.
		saved = new String[] { JaldaNixHttpConstant.fb_Token, JaldaNixHttpConstant.fb_ACCESS_TOKEN,
				JaldaNixHttpConstant.fb_share };
		JaldaNixHttpConstant.fb_Token = server.url("/fb/dialog/oauth?");
		JaldaNixHttpConstant.fb_ACCESS_TOKEN = server.url("/fb/oauth/access_token?");
		JaldaNixHttpConstant.fb_share = server.url("/fb/me/feed/");
		initSdk();
	}

	@After
	public void restore() {
		JaldaNixHttpConstant.fb_Token = saved[0];
		JaldaNixHttpConstant.fb_ACCESS_TOKEN = saved[1];
		JaldaNixHttpConstant.fb_share = saved[2];
	}

	@Test
	public void linkSharePostsTheMessageAfterAuthorization() {
		// Counted first; this index then picks out this test's post.
		int posted = server.requests("/fb/me/feed").size();
		JaldaNixShare.FaceBookShareLink(activity, "Moe Arena", "Join my guild", "http://game.example/invite");
		idle();
		WebView web = webViewOf(shareDialog());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url("/fb/dialog/oauth?")));
		// Calling onPageStarted with the callback URL plays the browser redirect after
		// authorization; its code share1 must reach the token exchange.
		shadowOf(web).getWebViewClient().onPageStarted(web, JaldaNixAdstrack.callbackurl_fb + "?code=share1", null);
		waitFor(() -> server.requests("/fb/me/feed").size() > posted);
		Map<String, String> feed = server.requests("/fb/me/feed").get(posted);
		// Title, text and link are joined with newlines.
		assertEquals("Moe Arena\nJoin my guild\nhttp://game.example/invite", feed.get("message"));
		assertTrue(feed.get("access_token").startsWith("fbat_"));
		assertEquals("share1", last("/fb/oauth/access_token").get("code"));
		// Success shows only as the log line with result 0.
		waitFor(() -> ShadowLog.getLogsForTag("JaldaNix").stream()
				.anyMatch(l -> "fb share link result:0 fb分享成功".equals(l.msg)));
		waitFor(() -> !progressShowing());
	}

	@Test
	public void aFailedShareReportsTheFailureAndEndsItsProgress() {
		int posted = server.requests("/fb/me/feed").size();
		String token = JaldaNixHttpConstant.fb_ACCESS_TOKEN;
		// denied; exchange refused (no reply); a JSON token reply; the page fails to load
		String[][] cases = { { "?error=access_denied", token }, { "?code=", token },
				{ "?code=share2", server.url("/fb/v2.3/oauth/access_token?") }, { null, token } };
		// Each case must log a failure with result 1. Counting those lines up to i + 1 tells this
		// case's log from earlier ones, and no case may post to the feed.
		for (int i = 0; i < cases.length; i++) {
			JaldaNixHttpConstant.fb_ACCESS_TOKEN = cases[i][1];
			JaldaNixShare.FaceBookShareLink(activity, "Moe Arena", "Join my guild", "http://game.example/invite");
			idle();
			WebView web = webViewOf(shareDialog());
			// A null suffix stands for a page load error instead of a redirect.
			if (cases[i][0] == null) {
				shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline",
						shadowOf(web).getLastLoadedUrl());
			} else {
				shadowOf(web).getWebViewClient().onPageStarted(web, JaldaNixAdstrack.callbackurl_fb + cases[i][0], null);
			}
			int failed = i + 1;
			waitFor(() -> ShadowLog.getLogsForTag("JaldaNix").stream()
					.filter(l -> "fb share link result:1 fb分享失败".equals(l.msg)).count() == failed);
			waitFor(() -> !progressShowing());
		}
		assertEquals(posted, server.requests("/fb/me/feed").size());
	}

	/**
	 * An empty or null title, text or link shares nothing, so no dialog opens.
	 */
	@Test
	public void linkShareWithAnEmptyPartSharesNothing() {
		JaldaNixShare.FaceBookShareLink(activity, "", "Join my guild", "http://game.example/invite");
		JaldaNixShare.FaceBookShareLink(activity, "Moe Arena", null, "http://game.example/invite");
		JaldaNixShare.FaceBookShareLink(activity, "Moe Arena", "Join my guild", "");
		idle();
		assertNull(shareDialog());
	}

	@Test
	public void pictureGoesToTheFacebookAppOnlyWhenItIsInstalled() {
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		JaldaNixShare.FaceBookShareImg(activity, bmp);
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		JaldaNixShare.FaceBookShareImg(activity, bmp);
		idle();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.facebook.katana", sent.getPackage());
		assertEquals("image/*", sent.getType());
		Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", image.getScheme());
		assertNull(shareDialog());
	}

	private static Dialog shareDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest shown dialog backwards, so repeated shares in one test find the
		// latest share dialog.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof JaldaNixFaceBookHttpShareObject) {
				return shown.get(i);
			}
		}
		return null;
	}

	private static WebView webViewOf(Dialog d) {
		assertNotNull("share dialog not shown", d);
		return findWebView(d.getWindow().getDecorView());
	}

}
