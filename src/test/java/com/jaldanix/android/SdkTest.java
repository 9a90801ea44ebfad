/*
 * Shared setup for the SDK's Robolectric tests. Before each test it starts the vendor server the
 * first time, points the JVM's proxy properties at it, clears the SDK statics that would carry
 * state between tests and builds a new Activity. Subclasses drive asynchronous SDK calls with
 * initSdk and waitFor, which pump the main looper so posted callbacks run, and read the server's
 * recorded requests with last. The other helpers pick apart pages, dialogs and login results.
 */
package com.jaldanix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.common.view.progressdialog.JaldaNixProgressDialog;
import com.db.sqlite.JaldaNixDBHelper;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.android.ad.JaldaNixInitThread;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vendor.stub.VendorServer;

/**
 * Base of the Robolectric tests: one vendor stand-in per sandbox, reached through the JVM's HTTP
 * and HTTPS proxy settings, a fresh host Activity and the SDK's static state reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
	public static final String GAME_ID = "1001";
	public static final String GAME_CODE = "moearena";
	protected static VendorServer server;
	protected Activity activity;

	@Before
	public void setUpSdk() throws Exception {
		// The static server outlives each test, so a test must restore any reply it changes.
		if (server == null) {
			server = VendorServer.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// the SDK's https://*.vendor.example requests and the real ad SDKs' own go to the stand-in, not out
		System.setProperty("https.proxyHost", "127.0.0.1");
		// HTTPS goes through a different port of the server than HTTP.
		System.setProperty("https.proxyPort", String.valueOf(server.proxyPort()));
		// Without these resets a test would inherit the previous test's handler, database helper
		// instance, request mode and latest_version.
		JaldaNix.LemonGameHandler = null;
		JaldaNixDBHelper.Insatance = null;
		JaldaNixAdstrack.LemonRsaORNot = 1;
		JaldaNixAdstrack.latest_version = "";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A fixed ANDROID_ID keeps whatever the SDK reads from it the same in every test.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5");
	}

	/** Runs JaldaNix.init against the stand-in to its end and returns the code that the listener got. */
	protected int initSdk() {
		final List<Integer> codes = new ArrayList<>();
		JaldaNix.init(activity, GAME_ID, GAME_CODE, new JaldaNix.IInitCallbackListener() {
			@Override
			public void onComplete(int code, String msg) {
				codes.add(code);
			}
		});
		waitFor(() -> !codes.isEmpty());
		// init answers once it has read the config's sections; its thread then sends the Facebook ads
		// message: wait until it ends, then run what it sent
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof JaldaNixInitThread) {
				try {
					t.join(10000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		// Runs what the init thread posted to the main looper before the test looks at the
		// results.
		idle();
		// Only the first code counts; a later callback is ignored.
		return codes.get(0);
	}

	/** Runs the main looper until the condition holds; background requests go on meanwhile. */
	protected static void waitFor(BooleanSupplier condition) {
		// With a condition that never holds, the loop fails with timed out after 10 seconds, about
		// 1000 rounds of idle plus a 10 ms sleep.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle runs anything posted by the callback that made the condition true.
		idle();
	}

	/** The first WebView in a view tree, or null. */
	protected static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		// Depth first in child order; a view that is neither a WebView nor a ViewGroup gives null
		// at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = findWebView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	/** The page at a URL as the WebView gets it, through the proxy to the stand-in; a form, if given, is posted. */
	protected static String fetch(String url, String form) throws IOException {
		// Goes through the proxy properties set in setUpSdk; setting doOutput makes
		// HttpURLConnection send a POST instead of a GET.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The arguments of the page's link that calls the bridge method. */
	protected static List<String> args(String html, String method) {
		// The method name goes into the pattern unquoted; each single-quoted argument is then
		// collected in order, so doGoogle('gem100','s1') gives [gem100, s1].
		Matcher m = Pattern.compile("_script_2_java_\\." + method + "\\(([^)]*)\\)").matcher(html);
		assertTrue(method + " in " + html, m.find());
		List<String> args = new ArrayList<>();
		for (Matcher a = Pattern.compile("'([^']*)'").matcher(m.group(1)); a.find();) {
			args.add(a.group(1));
		}
		return args;
	}

	/** The parameters of the latest request to a path of the stand-in. */
	protected static Map<String, String> last(String path) {
		// Callers wait until the path has a request, as the last index of an empty list is -1.
		List<Map<String, String>> r = server.requests(path);
		return r.get(r.size() - 1);
	}

	/** The activity that a dialog was built on. */
	protected static Object owner(Dialog dialog) {
		// A Dialog wraps the context it was built on, so the base context is the owning Activity.
		return ((ContextWrapper) dialog.getContext()).getBaseContext();
	}

	/** Whether the SDK's "Loading..." progress dialog is up. */
	protected static boolean progressShowing() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof JaldaNixProgressDialog && d.isShowing());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Records what a login listener got: type, code, message and data. */
	public static class LoginResult implements JaldaNix.ILemonLoginCenterListener {
		public final List<String> types = new ArrayList<>();
		public final List<Integer> codes = new ArrayList<>();
		public final List<String> data = new ArrayList<>();

		@Override
		public synchronized void onComplete(String type, int code, String msg, String d) {
			types.add(type);
			codes.add(code);
			data.add(d);
		}

		public void await() {
			// Waits on codes, which is filled in the same call as types and data.
			waitFor(() -> !codes.isEmpty());
		}
	}
}
