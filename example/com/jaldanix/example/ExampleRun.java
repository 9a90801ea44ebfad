/*
 * Runs ExampleActivity under Robolectric against a local server reached through the JVM's HTTP and
 * HTTPS proxy properties. It waits for the first login dialog, taps its fast-login view, then
 * waits until the SDK stores a user id. main runs this class through JUnitCore, prints each
 * failure trace and exits with 0 or 1. The test idles the main looper by hand so that work posted
 * to the main thread, such as showing the dialog, actually runs.
 */
package com.jaldanix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.common.resource.StarGameRhelper;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vendor.stub.VendorServer;

/**
 * The README's start command: the vendor stand-in, the example Activity under Robolectric
 * (language "th"), and a tap on the first screen's fast login.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(ExampleRun.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		VendorServer server = VendorServer.start();
		// Plain HTTP goes to server.port() and HTTPS to server.proxyPort(), both on loopback, so
		// the SDK's requests reach the local server without changing any URL.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.proxyPort()));
		// installing the app grants the manifest's INTERNET; the real Adjust starts only with it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// Gives the device a non-empty ANDROID_ID, which JaldaNixDeviceUtil.getLocalAndroidId
		// returns and getMobID hashes.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "example-device");
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		waitFor(() -> JaldaNixSGLoginCenterFirst.dialog_Main != null && JaldaNixSGLoginCenterFirst.dialog_Main.isShowing());
		Dialog first = JaldaNixSGLoginCenterFirst.dialog_Main;
		View fastLogin = first.findViewById(StarGameRhelper.getIdResIDByName(controller.get(), "lemonfastlogin"));
		System.out.println("tap fast login");
		fastLogin.performClick();
		// Waits until a login path stores a user id in JaldaNix.LOGIN_AUTH_USERID. The loop after
		// it gives queued main-thread messages about half a second (25 × 20 ms) to run before the
		// server stops.
		waitFor(() -> !JaldaNix.LOGIN_AUTH_USERID.isEmpty());
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		server.stop();
	}

	/**
	 * Polls the condition for at most 15000 ms, idling the main looper and sleeping 20 ms between
	 * checks; on timeout it returns without failing, so the next line sees whatever state exists.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
