/*
 * Checks that JaldaNix.init starts each ad and tracking library with the keys in the vendor
 * server's union config, and that later logins and purchases queue the matching Adjust events.
 * resetAds puts every library back to an unstarted state and saves the config; restore puts back
 * the config, purchase type, login, purchase listener and logging. Adjust's own queue is read by
 * reflection to see the session and event packages it would send, while Chartboost, Tracker and
 * AdWordsConversionReporter expose a calls list of each call as a string. Each test edits one or
 * two config sections through JSONObject and runs init again.
 */
package com.jaldanix.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.appsflyer.AppsFlyerProperties;
import com.chartboost.sdk.Chartboost;
import com.common.log.SGLog;
import com.common.parameter.JaldaNixUnionConfig;
import com.common.resource.StarGameRhelper;
import com.db.sqlite.JaldaNixDBHelper;
import com.facebook.FacebookSdk;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.SdkTest;
import com.jaldanix.android.iap.googleinapp.JaldaNixGooglePlayV3Activity;
import com.jaldanix.android.iap.googleinapp.util.IabHelper;
import com.jaldanix.android.webview.purchase.PurchaseTest;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenter;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.taiwanmobile.pt.adp.tracker.Tracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AdsTrackingTest extends SdkTest {
	private static final String APP_ID = "100000000000001";
	private String config;

	@Before
	public void resetAds() {
		// Saved before any test edits the reply so restore can put the shared server back.
		config = server.unionConfig();
		Chartboost.calls.clear();
		Tracker.calls.clear();
		AdWordsConversionReporter.calls.clear();
		// a phone grants the manifest's INTERNET at install; the real Adjust refuses to start without it
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// Tears down the process-wide Adjust instance so init in this test has to start it anew.
		Adjust.getDefaultInstance().teardown(true);
		AppsFlyerProperties.getInstance().remove(AppsFlyerProperties.AF_KEY);
		FacebookSdk.setApplicationId(null);
		// These statics would keep the previous test's tokens and Facebook keys; the Facebook test
		// depends on AdId_fb starting null.
		JaldaNixAdstrack.AdujustEventToken = null;
		JaldaNixAdstrack.AdjustPurchaseEventToken = null;
		JaldaNixAdstrack.AdId_fb = null;
		JaldaNixAdstrack.callbackurl_fb = null;
	}

	@After
	public void restore() {
		server.setUnionConfig(config);
		// An edited config here can leave native behind, so the value the unchanged config sets is
		// put back.
		JaldaNixAdstrack.purchaseType = "web";
		JaldaNix.LOGIN_AUTH_USERID = "";
		JaldaNix.LOGIN_AUTH_TOKEN = "";
		JaldaNix.PURCHASE_LISTENER = null;
		// A test whose config turned logging off would otherwise leave it off for later tests.
		SGLog.init(true);
	}

	@Test
	public void initStartsEachSdkFromTheConfigThenLoginAndPurchaseAreTracked() throws Exception {
		assertEquals(0, initSdk());
		// Chartboost is started, then taken through the activity's onCreate, onStart and onResume,
		// in that order.
		assertEquals(Arrays.asList("startWithAppId(stubchartboostappid,stubchartboostsignature)", "onCreate",
				"onStart", "onResume"), Chartboost.calls);
		assertEquals(Arrays.asList("init(stub-tracker-profile)", "install"), Tracker.calls);
		assertEquals(Arrays.asList("reportWithConversionId(1000000001,stubConversionLabel,0.00,true)"),
				AdWordsConversionReporter.calls);
		assertEquals("stubAppsFlyerDevKey", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
		assertTrue(FacebookSdk.isInitialized());
		assertEquals(APP_ID, FacebookSdk.getApplicationId());
		assertTrue(ActivityLifecycleTracker.isTracking());
		// Reaches Adjust's private activityHandler.adjustConfig to see the token and environment
		// that init passed.
		Object adjustConfig = field(field(Adjust.getDefaultInstance(), "activityHandler"), "adjustConfig");
		assertEquals("abc123def456", field(adjustConfig, "appToken"));
		// the code's rule: only "false" is the sandbox
		assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, field(adjustConfig, "environment"));
		// The session package is queued on Adjust's own thread some time after start.
		waitFor(() -> adjustPackages().stream().anyMatch(p -> "/session".equals(p.getPath())));

		// Cleared so the dialog used below is the one this login opens.
		JaldaNixSGLoginCenterFirst.dialog_Main = null;
		LoginResult login = new LoginResult();
		JaldaNixSGLoginCenter.lemonLoginCenter(activity, login);
		idle();
		// Clicks the fast login button, found by its resource name.
		JaldaNixSGLoginCenterFirst.dialog_Main
				.findViewById(StarGameRhelper.getIdResIDByName(activity, "lemonfastlogin")).performClick();
		login.await();
		assertEquals(0, (int) login.codes.get(0));
		waitFor(() -> adjustEvents().size() == 1);
		// The login event is the first queued event; the purchase below must be the second.
		assertEquals("lg1a2b", adjustEvents().get(0).get("event_token"));

		buyGem60();
		waitFor(() -> adjustEvents().size() == 2);
		Map<String, String> purchase = adjustEvents().get(1);
		assertEquals("py3c4d", purchase.get("event_token"));
		// The 35000000 marked by buyGem60 is 35 THB, tracked as revenue with five decimals.
		assertEquals("35.00000", purchase.get("revenue"));
		assertEquals("THB", purchase.get("currency"));
	}

	@Test
	public void adjustFalseEnvironmentIsSandboxAndNoPurchaseTokenTracksNoRevenue() throws Exception {
		JSONObject info = new JSONObject(config);
		// The exact string false selects the sandbox; without AdjustPurchaseEventToken the
		// purchase has no token to send.
		info.getJSONObject("Adjust").put("adjustEnvironment", "false").remove("AdjustPurchaseEventToken");
		server.setUnionConfig(info.toString());
		initSdk();
		Object adjustConfig = field(field(Adjust.getDefaultInstance(), "activityHandler"), "adjustConfig");
		assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, field(adjustConfig, "environment"));
		// The one event expected comes from the direct AdjustLogin call below, so neither this
		// login nor the purchase may queue one.
		PurchaseTest.login("buyer" + System.nanoTime());
		buyGem60();
		JaldaNixADFunction.AdjustLogin();
		// waitFor returns at the first event; the size check then proves the purchase queued none.
		waitFor(() -> !adjustEvents().isEmpty());
		assertEquals(1, adjustEvents().size());
		assertEquals("lg1a2b", adjustEvents().get(0).get("event_token"));
	}

	@Test
	public void facebookKeysAbsentKeepOldValuesAndNoAdKeyStartsNoAppEvents() throws Exception {
		JSONObject info = new JSONObject(config);
		// Without Appcallbackurl the old callback URL stays both in the static field and as
		// number3 of the facebook channel row.
		info.getJSONObject("facebook").remove("Appcallbackurl");
		info.getJSONObject("facebook").remove("ADKey");
		server.setUnionConfig(info.toString());
		JaldaNixAdstrack.callbackurl_fb = "https://old.vendor.example/cb";
		// A marker application id shows whether init touched FacebookSdk; with no ADKey and
		// AdId_fb null it must not.
		FacebookSdk.setApplicationId("unset");
		initSdk();
		assertEquals("https://old.vendor.example/cb", JaldaNixAdstrack.callbackurl_fb);
		assertEquals("https://old.vendor.example/cb", JaldaNixDBHelper
				.select_defaultunionConfig_allvalue(JaldaNixUnionConfig.segment, JaldaNixUnionConfig.facebook_channel)
				.get("number3"));
		assertEquals("unset", field(FacebookSdk.class, "applicationId"));

		// A non-null AdId_fb left from earlier makes init start Facebook and set the app id even
		// though ADKey is still absent.
		JaldaNixAdstrack.AdId_fb = "old_ad_key";
		initSdk();
		assertEquals(APP_ID, FacebookSdk.getApplicationId());
	}

	@Test
	public void switchKeysAbsentKeepTheirValuesAndOnlyLowercaseTrueShowsLogs() throws Exception {
		JSONObject info = new JSONObject(config);
		// The switch section holds only purchase_type, so LemonRsaORNot keeps the 1 that SdkTest
		// set.
		info.put("switch", new JSONObject().put("purchase_type", "native"));
		// Uppercase TRUE leaves logs off; only lowercase true turns them on.
		info.getJSONObject("logshow").put("logshow", "TRUE");
		server.setUnionConfig(info.toString());
		initSdk();
		assertEquals("native", JaldaNixAdstrack.purchaseType);
		assertEquals(1, JaldaNixAdstrack.LemonRsaORNot);
		assertFalse(logs());

		// Now switch holds only LemonRsaORNot, so purchase_type keeps native from the first round.
		info.put("switch", new JSONObject().put("LemonRsaORNot", 0));
		info.getJSONObject("logshow").put("logshow", "true");
		server.setUnionConfig(info.toString());
		initSdk();
		assertEquals("native", JaldaNixAdstrack.purchaseType);
		assertEquals(0, JaldaNixAdstrack.LemonRsaORNot);
		assertTrue(logs());
	}

	/** Buys gem60, marked bought at 35 THB, through the Google Play activity that the SDK starts. */
	private void buyGem60() throws Exception {
		String order = "GPA." + System.nanoTime();
		IabHelper.markBought("gem60", "THB", 35000000, order);
		List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
		JaldaNix.PURCHASE_LISTENER = (code, msg) -> codes.add(code);
		// The SDK asks the host to start its Google Play activity; Robolectric only records that
		// intent, so the activity is built and set up from it here.
		JaldaNix.googleInAppPurchasev3(activity, "gem60", "s1", "ext");
		Robolectric.buildActivity(JaldaNixGooglePlayV3Activity.class, shadowOf(activity).getNextStartedActivity())
				.setup();
		waitFor(() -> !codes.isEmpty());
		// Exactly one callback, with code 0.
		assertEquals(List.of(0), codes);
	}

	private static boolean logs() {
		// Clears earlier output so only the probe line is checked against the JaldaNix tag.
		ShadowLog.clear();
		SGLog.i("probe");
		return !ShadowLog.getLogsForTag("JaldaNix").isEmpty();
	}

	/** What the real Adjust SDK queued to send (nothing leaves: sending fails and keeps the queue). */
	@SuppressWarnings("unchecked")
	private static List<ActivityPackage> adjustPackages() {
		try {
			Object packageHandler = field(field(Adjust.getDefaultInstance(), "activityHandler"), "packageHandler");
			// both are made on Adjust's own thread: null while it is still starting
			Object queue = packageHandler == null ? null : field(packageHandler, "packageQueue");
			// Copies the queue so the caller walks a snapshot while Adjust's thread may still add
			// to it.
			return queue == null ? new ArrayList<>() : new ArrayList<>((List<ActivityPackage>) queue);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static List<Map<String, String>> adjustEvents() {
		List<Map<String, String>> events = new ArrayList<>();
		for (ActivityPackage p : adjustPackages()) {
			// Skips /session and other packages, so index 0 of the result is the first tracked
			// event.
			if ("/event".equals(p.getPath())) {
				events.add(p.getParameters());
			}
		}
		return events;
	}

	/** A private field of an object, or a static one of a class. */
	private static Object field(Object o, String name) throws ReflectiveOperationException {
		// getDeclaredField finds only fields declared on the exact class, not inherited ones.
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o instanceof Class ? null : o);
	}
}
