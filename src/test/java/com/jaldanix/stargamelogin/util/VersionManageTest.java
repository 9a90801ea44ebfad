/*
 * Checks the update prompt. Init reads latest_version from the union config and, when that is
 * newer than the client, shows an AlertDialog whose positive button opens the download page with
 * ACTION_VIEW. prompts calls lemonGameVersionManage directly to pin down how two version strings
 * are compared.
 */
package com.jaldanix.stargamelogin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.SdkTest;
import com.jaldanix.android.ad.JaldaNixAdstrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class VersionManageTest extends SdkTest {
	private static final String DOWN_URL = "http://p.vendor.example/download?cpsid=";

	@Before
	public void setUpVersion() {
		// Cleared so initWithLatestVersion can wait for init to set it back to web, the sign that
		// the whole config has been read; tearDownVersion restores web.
		JaldaNixAdstrack.purchaseType = null;
	}

	@After
	public void tearDownVersion() {
		JaldaNixAdstrack.purchaseType = "web";
	}

	/** Runs init with the config's latest_version set to the given one, until the whole config is read. */
	private void initWithLatestVersion(String latest) {
		String config = server.unionConfig();
		// The config must contain "latest_version": "1.0.0" exactly, or replace changes nothing
		// and the final check fails.
		server.setUnionConfig(config.replace("\"latest_version\": \"1.0.0\"", "\"latest_version\": \"" + latest + "\""));
		try {
			assertEquals(0, initSdk());
			waitFor(() -> "web".equals(JaldaNixAdstrack.purchaseType));
		} finally {
			// Restored in finally, so later tests get the usual config even if init fails.
			server.setUnionConfig(config);
		}
		assertEquals(latest, JaldaNixAdstrack.latest_version);
	}

	@Test
	public void newerVersionShowsTheUpdateDialogAndItsButtonOpensTheDownload() {
		initWithLatestVersion("1.2.0");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Update available", shadowOf(dialog).getTitle().toString());
		assertEquals("Version 1.2.0 is out. Please update the game.", shadowOf(dialog).getMessage().toString());

		// A browser is registered for the download URL with 1001 appended, so the view intent
		// resolves to an activity.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(DOWN_URL + "1001"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(dialog.isShowing());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(DOWN_URL + "1001", started.getDataString());
	}

	/** Whether lemonGameVersionManage shows the update dialog for these two versions. */
	private boolean prompts(String latest, String client) {
		JaldaNix.ClientVersion = client;
		JaldaNixSGVersionManage.lemonGameVersionManage(activity, latest);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog can return a dialog from an earlier call, so a dialog counts only
		// while showing. Dismissing it keeps one case from leaking into the next.
		boolean shown = dialog != null && dialog.isShowing();
		if (dialog != null) {
			dialog.dismiss();
		}
		return shown;
	}

	@Test
	public void versionComparisonRules() {
		// ClientVersion is static and is put back in finally for the other tests.
		String client = JaldaNix.ClientVersion;
		try {
			assertTrue(prompts("1.0.1", "1.0.0"));
			// Parts compare as numbers, not as text: 1.10 is newer than 1.9, and 1.9 is older than
			// 1.10.
			assertTrue(prompts("1.10", "1.9"));
			assertTrue(prompts("2.0", "1.9.9.9"));
			assertFalse(prompts("1.0.0", "1.0.0"));
			// Missing parts count as zero, so 1.0 equals 1.0.0.
			assertFalse(prompts("1.0", "1.0.0"));
			assertFalse(prompts("0.9.9", "1.0.0"));
			assertFalse(prompts("1.9", "1.10"));

			// Single numbers also compare numerically: 12 beats 9.
			assertTrue(prompts("12", "9"));
			assertFalse(prompts("9", "12"));
			assertFalse(prompts("5", "5"));

			assertTrue(prompts("2", "1.9"));
			// after a longer client version, a shorter one is padded with zeros again
			assertTrue(prompts("1.0.1", "1"));
			assertFalse(prompts("1", "1.0.1"));
			assertFalse(prompts("1", "1.0"));

			// A part that is not a number, on either side, gives no prompt.
			assertFalse(prompts("1.2b", "1.0"));
			assertFalse(prompts("2.0", "1.0-beta"));
		} finally {
			JaldaNix.ClientVersion = client;
		}
	}
}
