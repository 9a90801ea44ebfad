/*
 * Drives the SDK's phone and e-mail registration and guest-binding screens through Robolectric,
 * clicking views found by resource name and checking LoginResult, toasts and the requests `server`
 * recorded. Each test starts from openSdk's cleared static dialog fields and opens the phone
 * screen in one of two ways: from the first login screen (phoneScreen), or from the returning
 * screen after a guest login (bindScreen). emailScreen and codeScreen step on from that screen.
 * click always idles the main looper, so a click's dialogs and toasts exist before the next
 * assertion, while waitFor covers steps that wait on a server reply. fresh gives a distinct number
 * per call, used as phone number, device id and mail prefix.
 */
package com.jaldanix.stargamelogin.login.mobileRegist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.resource.StarGameRhelper;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.SdkTest;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenter;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;
import com.jaldanix.stargamelogin.login.emailRegist.JaldaNixSGEmailMain;

import java.net.ServerSocket;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 7: phone and e-mail registration, binding a guest account, from the login center's buttons. */
public class RegistrationTest extends SdkTest {
	/**
	 * Counter that fresh increments before each use, so numbers built in one run differ even when
	 * the clock part repeats.
	 */
	private static int serial;

	/**
	 * The screens keep their dialogs in static fields that outlive a test. Nulling them first
	 * makes every check see dialogs this test opened, and lets codeScreen's null check wait for a
	 * new code screen rather than an old one. The two area codes are needed because the phone test
	 * picks index 1.
	 */
	@Before
	public void openSdk() {
		JaldaNixSGLoginCenterFirst.dialog_Main = null;
		JaldaNixSGLoginCenterTwice.dialog = null;
		JaldaNixSGLoginCenterTwice.selectPopupWindow = null;
		JaldaNixSGMobileMain.dialog_phone_regist = null;
		JaldaNixSGMobileMain.selectAreaCodePopupWindow = null;
		JaldaNixSGLoginMobileRegist.dialog_Mobileregist = null;
		JaldaNixSGEmailMain.dialog_email_regist = null;
		assertEquals(0, initSdk());
		assertEquals(2, JaldaNixAdstrack.areaCodeArr.size());
	}

	/**
	 * The chosen area code must travel as phoneAreaCodeArr's entry at the same index as the shown
	 * areaCodeArr entry, and a registration code is sent with type 15.
	 */
	@Test
	public void phoneRegistrationWithTheIssuedCodeEndsInRegist0() throws Exception {
		LoginResult result = new LoginResult();
		Dialog main = phoneScreen(result);
		click(main, "parent");
		assertTrue(JaldaNixSGMobileMain.selectAreaCodePopupWindow.isShowing());
		// At least 200 dp wide; at a density of 2 that is 400 pixels.
		assertTrue(JaldaNixSGMobileMain.selectAreaCodePopupWindow.getWidth() >= 200 * activity.getResources().getDisplayMetrics().density);
		ListView list = (ListView) JaldaNixSGMobileMain.selectAreaCodePopupWindow.getContentView()
				.findViewById(id("list"));
		// Clicks the second row (position and id 1), which must copy that area code into
		// mobile_area_code and close the popup.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		idle();
		assertEquals(JaldaNixAdstrack.areaCodeArr.get(1), ((TextView) main.findViewById(id("mobile_area_code"))).getText());
		assertFalse(JaldaNixSGMobileMain.selectAreaCodePopupWindow.isShowing());
		String phone = fresh();
		Dialog code = codeScreen(main, phone);
		Map<String, String> sent = last("/apimob/sendcode");
		assertEquals(JaldaNixAdstrack.phoneAreaCodeArr.get(1), sent.get("area_code"));
		assertEquals("15", sent.get("type"));
		// The code is the one the server recorded issuing to this number, so only a correct code
		// is submitted.
		fill(code, "phoneNumberCode", server.lastCode(phone), "phoneNumberPassword", "pw1", "re_phoneNumberPassword", "pw1");
		click(code, "sgregistsubmit");
		result.await();
		assertEquals("regist", result.types.get(0));
		assertEquals(0, (int) result.codes.get(0));
		assertEquals(phone, new JSONObject(result.data.get(0)).getString("user_name"));
		// A successful registration also stores the account locally, as exactly one row.
		Cursor stored = JaldaNix.db.select_lemonaccount();
		assertEquals(1, stored.getCount());
		stored.close();
	}

	/**
	 * With both area code lists empty, the phone screen must still open instead of failing on the
	 * empty lists.
	 */
	@Test
	public void phoneScreenOpensBeforeTheAreaCodesArrive() {
		JaldaNixAdstrack.areaCodeArr.clear();
		JaldaNixAdstrack.phoneAreaCodeArr.clear();
		assertTrue(phoneScreen(new LoginResult()).isShowing());
	}

	/** The host Activity is finished and the screens are opened again from a new one. */
	@Test
	public void screensOpenedFromASecondActivityBelongToIt() {
		// Two rounds: the second host is a new Activity created after the first was finished and
		// destroyed. Each screen must therefore belong to the current host, not to one kept in a
		// static field.
		for (int i = 0; i < 2; i++) {
			ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
			JaldaNixSGMobileMain.MobileMain(host.get(), new LoginResult(), JaldaNixSGMobileMain.useRegistType, null);
			idle();
			Dialog main = JaldaNixSGMobileMain.dialog_phone_regist;
			assertTrue(main.isShowing());
			assertSame(host.get(), owner(main));
			assertSame(host.get(), JaldaNixSGMobileMain.selectAreaCodePopupWindow.getContentView().getContext());
			Dialog email = emailScreen(main);
			assertSame(host.get(), owner(email));
			// Goes back to the phone screen so that codeScreen can fill main again.
			click(email, "phone_regist_tv");
			Dialog code = codeScreen(main, fresh());
			assertSame(host.get(), owner(code));
			// The code dialog is closed before its host is destroyed, so no window outlives its
			// Activity in the next round.
			code.dismiss();
			host.get().finish();
			host.pause().stop().destroy();
		}
	}

	/**
	 * Each local rule is tried in turn: empty number, a number with a letter, missing code,
	 * mismatched passwords. Each must stop with its own toast. Only the valid number sends a code,
	 * and only the wrong-code attempt reaches the server, whose refusal is toasted and never
	 * reported as a result.
	 */
	@Test
	public void phoneRulesStopWithTheirToastAndSendNothing() {
		LoginResult result = new LoginResult();
		Dialog main = phoneScreen(result);
		// Counted before, so the checks compare a difference rather than an absolute total.
		int codes = server.requests("/apimob/sendcode").size();
		click(main, "phone_number_register_next");
		assertEquals(string("jaldanix_phone_isnull"), ShadowToast.getTextOfLatestToast());
		fill(main, "mobile_phone_number", "08a1234567");
		click(main, "phone_number_register_next");
		assertEquals(string("jaldanix_phone_is_error"), ShadowToast.getTextOfLatestToast());
		String phone = fresh();
		Dialog code = codeScreen(main, phone);
		assertEquals(codes + 1, server.requests("/apimob/sendcode").size());

		int regists = server.requests("/apimob/regist").size();
		// No code is filled yet, so the missing-code rule fires even though the passwords match.
		fill(code, "phoneNumberPassword", "pw1", "re_phoneNumberPassword", "pw1");
		click(code, "sgregistsubmit");
		assertEquals(string("mobile_code_is_null"), ShadowToast.getTextOfLatestToast());
		// The code is now right and only the confirmation differs, which isolates the mismatch
		// rule.
		fill(code, "phoneNumberCode", server.lastCode(phone), "re_phoneNumberPassword", "pw2");
		click(code, "sgregistsubmit");
		assertEquals(string("mobile_pwd_is_not_equal"), ShadowToast.getTextOfLatestToast());
		// A well-formed but wrong code passes every local check, so this is the single regist
		// request, and its toast arrives with the server's reply.
		fill(code, "phoneNumberCode", "x", "re_phoneNumberPassword", "pw1");
		click(code, "sgregistsubmit");
		waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(regists + 1, server.requests("/apimob/regist").size());
		assertTrue(result.codes.isEmpty());
	}

	@Test
	public void emailRegistrationEndsInRegist0() throws Exception {
		LoginResult result = new LoginResult();
		Dialog email = emailScreen(phoneScreen(result));
		// fresh keeps the address new to the server, so it is not refused as existing.
		String address = "u" + fresh() + "@example.com";
		fill(email, "email", address, "Password", "pw1", "re_Password", "pw1");
		click(email, "sgregistsubmit");
		result.await();
		assertEquals("regist", result.types.get(0));
		assertEquals(0, (int) result.codes.get(0));
		assertEquals(address, new JSONObject(result.data.get(0)).getString("user_name"));
		assertEquals("email", last("/apimob/regist").get("type"));
	}

	@Test
	public void emailRulesStopWithTheirToastAndSendNothing() {
		LoginResult result = new LoginResult();
		Dialog email = emailScreen(phoneScreen(result));
		int regists = server.requests("/apimob/regist").size();
		click(email, "sgregistsubmit");
		assertEquals(string("email_is_null"), ShadowToast.getTextOfLatestToast());
		// Only the address is set, so the next rule to fail is the empty password.
		fill(email, "email", "taken" + fresh() + "@example.com");
		click(email, "sgregistsubmit");
		assertEquals(string("mobile_pwd_is_null"), ShadowToast.getTextOfLatestToast());
		fill(email, "Password", "pw1", "re_Password", "pw2");
		click(email, "sgregistsubmit");
		assertEquals(string("mobile_pwd_is_not_equal"), ShadowToast.getTextOfLatestToast());
		// The address is kept before the malformed one replaces it, for the duplicate check at the
		// end.
		String taken = ((EditText) email.findViewById(id("email"))).getText().toString();
		fill(email, "email", "no-at-sign.example.com", "re_Password", "pw1");
		click(email, "sgregistsubmit");
		assertEquals(string("jaldanix_email_is_error"), ShadowToast.getTextOfLatestToast());
		// Registering the address on the server first makes the last, locally valid attempt fail
		// remotely; it is the only regist request sent.
		server.addUser(taken, "pw0");
		fill(email, "email", taken);
		click(email, "sgregistsubmit");
		waitFor(() -> "account already exists".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(regists + 1, server.requests("/apimob/regist").size());
		assertTrue(result.codes.isEmpty());
	}

	@Test
	public void bindingAGuestToAPhoneEndsIn0WithTheAccountBound() throws Exception {
		String guestId = guestLogin();
		// a second stored account, read after the shown guest: the bind still goes to the shown one
		JaldaNix.db.insert_lemonaccount_pwd("lemon", "other", "other@example.com", "pw", "999");
		LoginResult result = new LoginResult();
		Dialog main = bindScreen(result);
		String phone = fresh();
		Dialog code = codeScreen(main, phone);
		// A bind sends its code with type 12, where plain registration uses 15.
		assertEquals("12", last("/apimob/sendcode").get("type"));
		fill(code, "phoneNumberCode", server.lastCode(phone), "phoneNumberPassword", "pw1", "re_phoneNumberPassword", "pw1");
		click(code, "sgregistsubmit");
		// The result must be a login for the guest's own user_id, now named by the phone number
		// and with need_bind 0.
		assertBound(result, guestId, phone);
	}

	@Test
	public void bindingAGuestToAnEmailEndsIn0WithTheAccountBound() throws Exception {
		String guestId = guestLogin();
		LoginResult result = new LoginResult();
		Dialog email = emailScreen(bindScreen(result));
		String address = "b" + fresh() + "@example.com";
		fill(email, "email", address, "Password", "pw1", "re_Password", "pw1");
		click(email, "sgregistsubmit");
		assertBound(result, guestId, address);
	}

	@Test
	public void bindingWhoseFirstRequestFailsStopsLoadingAndReportsIt() throws Exception {
		guestLogin();
		// without a device id the guest's own login, the bind's first request, is refused with code 1
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		LoginResult result = new LoginResult();
		String phone = fresh();
		Dialog code = codeScreen(bindScreen(result), phone);
		fill(code, "phoneNumberCode", server.lastCode(phone), "phoneNumberPassword", "pw1", "re_phoneNumberPassword", "pw1");
		click(code, "sgregistsubmit");
		// A failed bind is reported as a login carrying the server's code 1, and its message is
		// toasted.
		assertBindFailed(result, 1);
		assertEquals("mob_id is missing", ShadowToast.getTextOfLatestToast());

		// The same failures through the e-mail screen: code 1 while the device id is still empty,
		// then -2 once connections fail.
		for (int failure : new int[] { 1, -2 }) {
			result = new LoginResult();
			Dialog email = emailScreen(bindScreen(result));
			if (failure == -2) {
				// the stand-in can't be reached: a network failure
				try (ServerSocket closed = new ServerSocket(0)) {
					// Once the socket closes, its system-chosen port has no listener, so HTTPS
					// traffic sent through a proxy on that port cannot connect.
					System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
				}
			}
			fill(email, "email", "f" + fresh() + "@example.com", "Password", "pw1", "re_Password", "pw1");
			click(email, "sgregistsubmit");
			assertBindFailed(result, failure);
		}
	}

	/**
	 * Both failure paths must end the progress indicator as well as report the code.
	 */
	private void assertBindFailed(LoginResult result, int code) {
		result.await();
		assertEquals("login", result.types.get(0));
		assertEquals(code, (int) result.codes.get(0));
		assertFalse(progressShowing());
	}

	private void assertBound(LoginResult result, String guestId, String name) throws Exception {
		result.await();
		assertEquals("login", result.types.get(0));
		assertEquals(0, (int) result.codes.get(0));
		JSONObject data = new JSONObject(result.data.get(0));
		assertEquals(guestId, data.getString("user_id"));
		assertEquals(name, data.getString("user_name"));
		assertEquals("0", data.getString("need_bind"));
	}

	/** Fast login from the first screen on a new device; returns the unbound guest's user id. */
	private String guestLogin() throws Exception {
		// A new device id gives the server a device it has not seen, so fast login creates a new
		// guest that still needs binding (need_bind 1).
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, fresh());
		LoginResult guest = new LoginResult();
		JaldaNixSGLoginCenter.lemonLoginCenter(activity, guest);
		idle();
		click(JaldaNixSGLoginCenterFirst.dialog_Main, "lemonfastlogin");
		guest.await();
		assertEquals(0, (int) guest.codes.get(0));
		JSONObject data = new JSONObject(guest.data.get(0));
		assertEquals("1", data.getString("need_bind"));
		return data.getString("user_id");
	}

	/** The returning screen shows the guest; its bind button opens the phone screen for binding. */
	private Dialog bindScreen(LoginResult result) {
		// With a guest already stored, the login center opens the returning screen
		// (LoginCenterTwice) instead of the first one.
		JaldaNixSGLoginCenter.lemonLoginCenter(activity, result);
		idle();
		assertTrue(JaldaNixSGLoginCenterTwice.dialog.isShowing());
		click(JaldaNixSGLoginCenterTwice.dialog, "lemonregist");
		assertTrue(JaldaNixSGMobileMain.dialog_phone_regist.isShowing());
		return JaldaNixSGMobileMain.dialog_phone_regist;
	}

	/** The first screen's register button opens the phone screen. */
	private Dialog phoneScreen(LoginResult result) {
		JaldaNixSGLoginCenter.lemonLoginCenter(activity, result);
		idle();
		click(JaldaNixSGLoginCenterFirst.dialog_Main, "lemonregist");
		assertFalse(JaldaNixSGLoginCenterFirst.dialog_Main.isShowing());
		assertTrue(JaldaNixSGMobileMain.dialog_phone_regist.isShowing());
		return JaldaNixSGMobileMain.dialog_phone_regist;
	}

	/**
	 * Switching to e-mail hides the phone screen; the e-mail dialog is read from its static field.
	 */
	private Dialog emailScreen(Dialog main) {
		click(main, "email_regist_tv");
		assertFalse(main.isShowing());
		assertTrue(JaldaNixSGEmailMain.dialog_email_regist.isShowing());
		return JaldaNixSGEmailMain.dialog_email_regist;
	}

	/** Sends the code to the phone and waits for the code screen. */
	private Dialog codeScreen(Dialog main, String phone) {
		fill(main, "mobile_phone_number", phone);
		click(main, "phone_number_register_next");
		// The code screen opens only after the sendcode reply, so it is polled. The null check
		// relies on openSdk clearing the field.
		waitFor(() -> JaldaNixSGLoginMobileRegist.dialog_Mobileregist != null
				&& JaldaNixSGLoginMobileRegist.dialog_Mobileregist.isShowing());
		assertFalse(main.isShowing());
		return JaldaNixSGLoginMobileRegist.dialog_Mobileregist;
	}

	/**
	 * Arguments alternate between id name and text, and each id must name an EditText; an odd
	 * count throws on the missing text.
	 */
	private void fill(Dialog d, String... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) d.findViewById(id(idsAndTexts[i]))).setText(idsAndTexts[i + 1]);
		}
	}

	/**
	 * Idling runs what the click posted to the main looper, so resulting dialogs and toasts are in
	 * place on return.
	 */
	private void click(Dialog d, String name) {
		d.findViewById(id(name)).performClick();
		idle();
	}

	private int id(String name) {
		return StarGameRhelper.getIdResIDByName(activity, name);
	}

	private String string(String name) {
		return activity.getString(StarGameRhelper.getStringResIDByName(activity, name));
	}

	/**
	 * "08", the counter in four digits and the clock's milliseconds modulo 10000. For example, the
	 * third call at 1234567 ms gives 0800034567.
	 */
	private static String fresh() {
		return String.format("08%04d%04d", ++serial, System.currentTimeMillis() % 10000);
	}
}
