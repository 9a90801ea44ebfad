/*
 * Robolectric tests for the login centre: a first screen when no account is stored, and a
 * returning screen that shows the stored account and a drop-down of accounts. Tests click views
 * found by resource name, wait on the shared LoginResult for the listener's type and code, and
 * then read the two account tables through JaldaNix.db. The screens keep their dialogs and popup
 * in statics tied to the activity that first built them, so resetScreens runs both before and
 * after every test, and several tests check which activity owns a screen once another has replaced
 * it.
 */
package com.jaldanix.stargamelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.parameter.JaldaNixURLMessage;
import com.common.resource.StarGameRhelper;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.SdkTest;
import com.jaldanix.android.webview.findpwd.JaldaNixForgetPwdObject;
import com.jaldanix.stargamelogin.login.loginlayout.JaldaNixSGLogin;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginCenterTest extends SdkTest {
	/**
	 * Collects the type and the code of each listener call; await blocks until one has arrived.
	 */
	private final LoginResult result = new LoginResult();

	@Before
	public void setUpLogin() {
		// Clears screens a previous test may have left before initSdk starts the SDK again.
		resetScreens();
		assertEquals(0, initSdk());
	}

	/** The screens keep their dialogs, popup and shown account in statics, built on the first caller's activity. */
	@After
	public void resetScreens() {
		JaldaNixSGLoginCenterFirst.dialog_Main = null;
		JaldaNixSGLoginCenterTwice.dialog = null;
		JaldaNixSGLoginCenterTwice.selectPopupWindow = null;
		JaldaNixSGLoginCenterTwice.person_type = null;
		JaldaNixSGLoginCenterTwice.popupShowing = false;
	}

	private View view(Dialog dialog, String name) {
		return dialog.findViewById(StarGameRhelper.getIdResIDByName(activity, name));
	}

	private void click(Dialog dialog, String name) {
		view(dialog, name).performClick();
		idle();
	}

	private String text(String name) {
		return activity.getString(StarGameRhelper.getStringResIDByName(activity, name));
	}

	private Dialog openCenter() {
		JaldaNixSGLoginCenter.lemonLoginCenter(activity, result);
		idle();
		// Whichever screen lemonLoginCenter chose is the newest dialog, and it must be showing.
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		return shown;
	}

	private List<String[]> rows(Cursor c) {
		List<String[]> rows = new ArrayList<>();
		while (c.moveToNext()) {
			// Each row becomes {type, nick, account, user_id}; tests index these positions as 0 to
			// 3.
			rows.add(new String[] { c.getString(c.getColumnIndex("type")), c.getString(c.getColumnIndex("nick")),
					c.getString(c.getColumnIndex("account")), c.getString(c.getColumnIndex("user_id")) });
		}
		// The cursor is closed here, so callers only pass the fresh cursor from a select call.
		c.close();
		return rows;
	}

	private String fastLogin() {
		Dialog first = openCenter();
		// With no stored account, the first screen is the one shown.
		assertSame(JaldaNixSGLoginCenterFirst.dialog_Main, first);
		click(first, "lemonfastlogin");
		result.await();
		assertEquals("guest", result.types.get(0));
		assertEquals(0, (int) result.codes.get(0));
		assertFalse(first.isShowing());
		// The collected results are cleared, so index 0 in later assertions refers to the next
		// login.
		result.types.clear();
		result.codes.clear();
		return JaldaNix.LOGIN_AUTH_USERID;
	}

	private Dialog accountLogin(String name, String password) {
		Dialog first = openCenter();
		click(first, "lemonlogin");
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		((EditText) view(login, "lemonloginaccount")).setText(name);
		((EditText) view(login, "lemonloginpassword")).setText(password);
		click(login, "lemonloginsubmit");
		// The submit is only clicked here; callers await the result or check toasts themselves.
		return login;
	}

	@Test
	public void fastLoginFromTheFirstScreenStoresAGuestRow() {
		String userId = fastLogin();
		// The token kept by the SDK must be the one the server issued for this user.
		assertEquals(JaldaNix.LOGIN_AUTH_TOKEN, server.token(userId));
		List<String[]> stored = rows(JaldaNix.db.select_lemonaccount());
		assertEquals(1, stored.size());
		assertEquals("guest", stored.get(0)[0]);
		// A guest row's nick is "guest" followed by its user id; the returning screen shows this
		// nick when the guest is picked.
		assertEquals("guest" + userId, stored.get(0)[1]);
		assertEquals(userId, stored.get(0)[3]);
		assertEquals(1, rows(JaldaNix.db.select_lemonaccountTwice()).size());
	}

	@Test
	public void fastLoginWithoutAMobIdShowsTheSorryToast() {
		// Removing ANDROID_ID leaves no mob id, so fast login must stop before any network call.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		int before = server.requests("/apimob/fplay").size();
		click(openCenter(), "lemonfastlogin");
		assertEquals(text("sorry_for_fastlogin"), ShadowToast.getTextOfLatestToast());
		assertFalse(progressShowing());
		// The count of "/apimob/fplay" requests taken before the click must not change.
		assertEquals(before, server.requests("/apimob/fplay").size());
		assertTrue(result.codes.isEmpty());
	}

	@Test
	public void accountLoginWithEmptyFieldsOrAWrongPasswordToastsAndTheRightOneLogsIn() {
		server.addUser("somchai", "right-pass");
		Dialog login = accountLogin("somchai", "");
		// An empty password is rejected on the device: a toast and no listener call.
		assertEquals(text("com_jaldanix_accountPwd_isnull"), ShadowToast.getTextOfLatestToast());
		assertTrue(result.codes.isEmpty());

		((EditText) view(login, "lemonloginpassword")).setText("wrong-pass");
		click(login, "lemonloginsubmit");
		result.await();
		assertEquals("login", result.types.get(0));
		// The server refuses the wrong password with code 6, its message is shown as a toast, and
		// no account row is stored.
		assertEquals(6, (int) result.codes.get(0));
		assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(JaldaNix.db.select_lemonaccount()).isEmpty());

		result.codes.clear();
		((EditText) view(login, "lemonloginpassword")).setText("right-pass");
		click(login, "lemonloginsubmit");
		result.await();
		assertEquals(0, (int) result.codes.get(0));
		assertFalse(login.isShowing());
		List<String[]> stored = rows(JaldaNix.db.select_lemonaccount());
		assertEquals(1, stored.size());
		// A successful account login stores a "lemon" row with the typed account name.
		assertEquals("lemon", stored.get(0)[0]);
		assertEquals("somchai", stored.get(0)[2]);
		assertEquals(JaldaNix.LOGIN_AUTH_USERID, stored.get(0)[3]);
	}

	/** The host Activity is finished and the account login screen is opened again from a new one. */
	@Test
	public void accountLoginScreenOpenedFromASecondActivityBelongsToIt() {
		// Two rounds: in the second the first host has been destroyed, so the screen must not stay
		// tied to it.
		for (int i = 0; i < 2; i++) {
			ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
			JaldaNixSGLogin.LemonGameLemonlogin(host.get(), result);
			idle();
			Dialog login = ShadowDialog.getLatestDialog();
			assertTrue(login.isShowing());
			assertSame(host.get(), owner(login));
			login.dismiss();
			host.get().finish();
			// The controller moves the finished host through pause, stop and destroy before the
			// next round builds a new one.
			host.pause().stop().destroy();
		}
	}

	@Test
	public void configAndAccountLoginTravelOverTls() {
		server.addUser("dao", "pw-dao");
		accountLogin("dao", "pw-dao");
		result.await();
		assertEquals(0, (int) result.codes.get(0));
		for (String path : new String[] { "/apimob/unionConfig", "/apimob/login" }) {
			// Neither the config request nor the login request may reach the server over plain
			// HTTP.
			assertFalse(path, server.plainPaths().contains(path));
		}
	}

	@Test
	public void returningScreenShowsTheStoredAccountAndLogsItInByItsType() {
		server.addUser("malee", "pw-malee");
		accountLogin("malee", "pw-malee");
		result.await();
		result.types.clear();
		result.codes.clear();
		Dialog twice = openCenter();
		assertSame(JaldaNixSGLoginCenterTwice.dialog, twice);
		// The returning screen shows the stored account name in its input field.
		assertEquals("malee", ((TextView) view(twice, "lemonTwiceEditTextInput")).getText().toString());
		int before = server.requests("/apimob/login").size();
		click(twice, "lemonlogin");
		result.await();
		assertEquals("login", result.types.get(0));
		assertEquals(0, (int) result.codes.get(0));
		// The request sent after the count taken above carries the stored password, so no password
		// had to be typed.
		assertEquals("pw-malee", server.requests("/apimob/login").get(before).get("password"));
		assertFalse(twice.isShowing());
	}

	private ListView openDropDown(Dialog twice) {
		click(twice, "lemonbtnpull");
		assertTrue(JaldaNixSGLoginCenterTwice.selectPopupWindow.isShowing());
		// The popup must be at least 200 dp wide, converted to pixels with the display density.
		assertTrue(JaldaNixSGLoginCenterTwice.selectPopupWindow.getWidth() >= 200 * activity.getResources().getDisplayMetrics().density);
		return (ListView) JaldaNixSGLoginCenterTwice.selectPopupWindow.getContentView()
				.findViewById(StarGameRhelper.getIdResIDByName(activity, "list"));
	}

	private View row(ListView list, int position, String name) {
		// Running the main looper for 100 ms lets the list lay out its rows before getChildAt
		// reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(position).findViewById(StarGameRhelper.getIdResIDByName(activity, name));
	}

	/** Guest login, then "other account" in the drop-down and account login: two stored rows, the account shown. */
	private String guestAndAccount(String name) {
		server.addUser(name, "pw-" + name);
		String guestId = fastLogin();
		ListView list = openDropDown(openCenter());
		// With one stored guest the drop-down has 2 entries, and position 1 opens the account
		// login.
		assertEquals(2, list.getAdapter().getCount());
		row(list, 1, "item_text").performClick();
		idle();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) view(login, "lemonloginaccount")).setText(name);
		((EditText) view(login, "lemonloginpassword")).setText("pw-" + name);
		click(login, "lemonloginsubmit");
		result.await();
		assertEquals("login", result.types.get(0));
		assertEquals(0, (int) result.codes.get(0));
		result.types.clear();
		result.codes.clear();
		return guestId;
	}

	@Test
	public void dropDownPicksTheGuestWhichLogsInAsGuest() {
		String guestId = guestAndAccount("anan");
		Dialog twice = openCenter();
		assertEquals("anan", ((TextView) view(twice, "lemonTwiceEditTextInput")).getText().toString());
		ListView list = openDropDown(twice);
		// Two stored accounts plus the extra entry make 3; position 0 is the guest, although the
		// account was used last.
		assertEquals(3, list.getAdapter().getCount());
		row(list, 0, "item_text").performClick();
		idle();
		assertFalse(JaldaNixSGLoginCenterTwice.selectPopupWindow.isShowing());
		assertEquals("guest" + guestId, ((TextView) view(twice, "lemonTwiceEditTextInput")).getText().toString());
		click(twice, "lemonlogin");
		result.await();
		assertEquals("guest", result.types.get(0));
		assertEquals(0, (int) result.codes.get(0));
		assertEquals(guestId, JaldaNix.LOGIN_AUTH_USERID);
		// Both rows stay in the account table, while the table read by select_lemonaccountTwice
		// holds only the account just used.
		assertEquals(2, rows(JaldaNix.db.select_lemonaccount()).size());
		List<String[]> shown = rows(JaldaNix.db.select_lemonaccountTwice());
		assertEquals(1, shown.size());
		assertEquals(guestId, shown.get(0)[3]);
	}

	@Test
	public void deletingAccountsAfterTheYesOrNoDialogUpdatesTheListAndTheLastOneLeadsToTheFirstScreen() {
		String guestId = guestAndAccount("niran");
		Dialog twice = openCenter();
		ListView list = openDropDown(twice);

		row(list, 1, "delImage").performClick();
		idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(text("del_yes_or_no"), ((TextView) view(ask, "title")).getText().toString());
		// "btn_n" declines, and nothing is deleted.
		click(ask, "btn_n");
		assertEquals(2, rows(JaldaNix.db.select_lemonaccount()).size());

		row(list, 0, "delImage").performClick();
		idle();
		click(ShadowDialog.getLatestDialog(), "btn_p");
		List<String[]> stored = rows(JaldaNix.db.select_lemonaccount());
		assertEquals(1, stored.size());
		// Deleting the guest at position 0 leaves only the account; the popup stays open and now
		// lists it with the extra entry, 2 children in all.
		assertFalse(guestId.equals(stored.get(0)[3]));
		assertEquals(1, rows(JaldaNix.db.select_lemonaccountTwice()).size());
		assertTrue(JaldaNixSGLoginCenterTwice.selectPopupWindow.isShowing());
		assertEquals("niran", ((TextView) row(list, 0, "item_text")).getText().toString());
		assertEquals(2, list.getChildCount());
		assertEquals("niran", ((TextView) view(twice, "lemonTwiceEditTextInput")).getText().toString());

		row(list, 0, "delImage").performClick();
		idle();
		click(ShadowDialog.getLatestDialog(), "btn_p");
		// Deleting the last account empties both tables, closes the returning screen and shows the
		// first screen instead.
		assertTrue(rows(JaldaNix.db.select_lemonaccount()).isEmpty());
		assertTrue(rows(JaldaNix.db.select_lemonaccountTwice()).isEmpty());
		assertFalse(twice.isShowing());
		assertTrue(JaldaNixSGLoginCenterFirst.dialog_Main.isShowing());
	}

	@Test
	public void findPasswordPageSaysWhereTheResetWentForAKnownAccount() throws Exception {
		server.addUser("lost@example.com", "pw");
		click(openCenter(), "findpwd");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(JaldaNixForgetPwdObject.class.getName(), started.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(JaldaNixForgetPwdObject.class, started).setup().get();
		WebView web = findWebView(page.getWindow().getDecorView());
		assertNotNull(web);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(JaldaNixURLMessage.API_FIND_PW_URL, url);
		String form = fetch(url, null);
		// A GET returns the form; the POSTs below send the account field URL-encoded.
		assertTrue(form, form.contains("<form method=\"post\"><input name=\"account\""));
		assertTrue(fetch(url, "account=lost%40example.com").contains("sent by e-mail to lost@example.com"));
		assertTrue(fetch(url, "account=nobody").contains("Error: account does not exist"));
	}


	@Test
	public void logoutRemovesTheStoredAccounts() {
		fastLogin();
		final List<Integer> codes = new ArrayList<>();
		JaldaNixSGLogout.logout(activity, new JaldaNix.ILogoutListener() {
			@Override
			public void onComplete(int code, String msg) {
				codes.add(code);
			}
		});
		// The logout listener has already been called by the time logout returns, with code 0.
		assertEquals(List.of(0), codes);
		assertTrue(rows(JaldaNix.db.select_lemonaccount()).isEmpty());
		assertTrue(rows(JaldaNix.db.select_lemonaccountTwice()).isEmpty());
		// With both tables empty, opening the centre shows the first screen again.
		openCenter();
		assertTrue(JaldaNixSGLoginCenterFirst.dialog_Main.isShowing());
	}

	@Test
	public void reopeningFromASecondActivityAfterTheFirstFinishedShowsTheSecondsScreens() {
		Activity first = activity;
		assertSame(first, owner(openCenter()));
		fastLogin();
		assertSame(first, owner(openCenter()));
		first.finish();

		// The inherited activity field is swapped, so openCenter and the resource lookups use the
		// new activity.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog twice = openCenter();
		assertSame(JaldaNixSGLoginCenterTwice.dialog, twice);
		assertSame(activity, owner(twice));
		openDropDown(twice);
		// The drop-down popup must also be built on the new activity.
		assertSame(activity, JaldaNixSGLoginCenterTwice.selectPopupWindow.getContentView().getRootView().getContext());

		// Clearing both tables makes the next openCenter show the first screen, which must belong
		// to the new activity too.
		JaldaNix.db.delete_lemonaccount();
		JaldaNix.db.delete_lemonaccountTwice();
		Dialog main = openCenter();
		assertSame(JaldaNixSGLoginCenterFirst.dialog_Main, main);
		assertSame(activity, owner(main));
	}
}
