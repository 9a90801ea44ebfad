/*
 * Checks the notice dialog opened after login. Its title, HTML body and close button come from the
 * notice the server holds for the game, and the notice request carries the game's ids and a
 * language. setUpNotice clears the static dialog fields first. tearDownNotice removes the notice
 * afterwards, because the server keeps it across tests.
 */
package com.jaldanix.stargamelogin.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;

import com.common.resource.StarGameRhelper;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.SdkTest;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenter;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NoticeTest extends SdkTest {
	private static final String TITLE = "Maintenance";
	private static final String NOTICE = "<p>Maintenance on Friday 10:00-12:00</p>";
	private static final String PATH = "/apimob/getNocice";

	@Before
	public void setUpNotice() {
		JaldaNixSGNotice.dialogNotice = null;
		JaldaNixSGLoginCenterFirst.dialog_Main = null;
	}

	@After
	public void tearDownNotice() {
		server.setNotice(GAME_ID, null, null);
	}

	@Test
	public void guestLoginShowsTheNoticeAndCloseDismissesIt() {
		server.setNotice(GAME_ID, TITLE, NOTICE);
		assertEquals(0, initSdk());
		LoginResult result = new LoginResult();
		JaldaNixSGLoginCenter.lemonLoginCenter(activity, result);
		idle();
		JaldaNixSGLoginCenterFirst.dialog_Main
				.findViewById(StarGameRhelper.getIdResIDByName(activity, "lemonfastlogin")).performClick();
		result.await();
		assertEquals(0, (int) result.codes.get(0));
		// The notice request follows the login, so the dialog is polled for instead of being
		// checked right after the result.
		waitFor(() -> JaldaNixSGNotice.dialogNotice != null && JaldaNixSGNotice.dialogNotice.isShowing());

		assertSame(JaldaNixSGNotice.dialogNotice, ShadowDialog.getLatestDialog());
		assertEquals(TITLE, JaldaNixSGNotice.lemonnoticetitle.getText().toString());
		// The body must reach the WebView as data, with its HTML unchanged.
		assertEquals(NOTICE, shadowOf(JaldaNixSGNotice.lemonnoticewebview).getLastLoadData().data);
		assertEquals("Close", JaldaNixSGNotice.lemonnoticeclose.getText().toString());
		Map<String, String> sent = server.requests(PATH).get(0);
		assertEquals(GAME_ID, sent.get("product_id"));
		assertEquals(GAME_CODE, sent.get("game_code"));
		assertEquals("th", sent.get("user_lang"));

		JaldaNixSGNotice.lemonnoticeclose.performClick();
		idle();
		assertFalse(JaldaNixSGNotice.dialogNotice.isShowing());
	}

	/**
	 * The notice is set for game 2002 only, so the request must get no notice and no dialog may
	 * open.
	 */
	@Test
	public void gameWithoutANoticeShowsNoDialog() throws InterruptedException {
		server.setNotice("2002", TITLE, NOTICE);
		try {
			assertEquals(0, initSdk());
			int before = server.requests(PATH).size();
			Message msg = new Message();
			// Message 7 on LemonGameHandler, with the Activity as obj, is what sends the notice
			// request; the wait on the request count confirms it.
			msg.what = 7;
			msg.obj = activity;
			JaldaNix.LemonGameHandler.sendMessage(msg);
			waitFor(() -> server.requests(PATH).size() > before);
			// About 300 ms of sleeping and idling gives a late reply time to open a dialog, so the
			// absence checks below mean something.
			for (int i = 0; i < 30; i++) {
				Thread.sleep(10);
				idle();
			}
		} finally {
			server.setNotice("2002", null, null);
		}
		assertNull(JaldaNixSGNotice.dialogNotice);
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}
}
