/*
 * Robolectric tests of JaldaNix.init and JaldaNix.asyncRequest against the vendor server that
 * SdkTest starts. They change the server's union config reply or its code, run init through
 * initSdk, then check the static fields of JaldaNix and JaldaNixAdstrack and the channel rows
 * written through JaldaNixDBHelper. Each test that changes the server's reply puts it back in a
 * finally block, because the server is static and shared by every later test. The request tests
 * check how plain and signed replies reach an IRequestListener as a code, message and data.
 */
package com.jaldanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.common.parameter.JaldaNixURLMessage;
import com.common.parameter.JaldaNixUnionConfig;
import com.db.sqlite.JaldaNixDBHelper;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class JaldaNixInitTest extends SdkTest {

	@Test
	public void initFillsConfigAndStoresChannelKeys() {
		String config = server.unionConfig();
		// The replace needs that exact spacing in the served text; if it does not match, the
		// config goes out unchanged and the native assertion fails.
		server.setUnionConfig(config.replace("\"purchase_type\": \"web\"", "\"purchase_type\": \"native\""));
		try {
			assertEquals(0, initSdk());
			assertEquals("native", JaldaNixAdstrack.purchaseType);
		} finally {
			server.setUnionConfig(config);
		}
		// These statics were set during init and keep their values after the config is restored,
		// so they can be checked outside the try.
		assertEquals("th", JaldaNix.User_Lang);
		assertEquals("1001", JaldaNix.UNION_ID);
		assertEquals("1.0.0", JaldaNixAdstrack.latest_version);
		// Reads the label at the same index as code 66, so the two lists must stay aligned entry
		// for entry.
		assertEquals("ประเทศไทย +66", JaldaNixAdstrack.areaCodeArr.get(JaldaNixAdstrack.phoneAreaCodeArr.indexOf("66")));
		// A channel row holds its keys as number1, number2 and so on; the Google values must equal
		// what init stored in JaldaNixAdstrack.
		HashMap<?, ?> google = JaldaNixDBHelper.select_defaultunionConfig_allvalue(JaldaNixUnionConfig.segment,
				JaldaNixUnionConfig.googleplus_channel);
		assertEquals(JaldaNixAdstrack.googleClientId, google.get("number1"));
		HashMap<?, ?> play = JaldaNixDBHelper.select_defaultunionConfig_allvalue(JaldaNixUnionConfig.segment,
				JaldaNixUnionConfig.googleplay_channel);
		assertEquals(JaldaNixAdstrack.google_play_key, play.get("number1"));
		HashMap<?, ?> facebook = JaldaNixDBHelper.select_defaultunionConfig_allvalue(JaldaNixUnionConfig.segment,
				JaldaNixUnionConfig.facebook_channel);
		assertEquals("100000000000001", facebook.get("number1"));
		assertEquals("stubfacebookappsecret", facebook.get("number2"));
	}

	@Test
	public void channelValuesOfAChannelWithoutARowAreReadWithoutACrash() {
		// getStringFromMap reads through JaldaNix.db, which SdkTest does not set, so it is opened
		// here; the three null outputs mean the test checks only that a channel with no row does
		// not throw.
		JaldaNix.db = JaldaNixDBHelper.getInsatnce(activity);
		JaldaNixDBHelper.getStringFromMap(JaldaNixUnionConfig.segment, "no_such_channel", null, null, null);
	}

	@Test
	public void initAnswersOneWhenTheConfigCodeIsNotZero() {
		// Any non-zero code makes init answer 1; the finally restores 0 for the tests after this
		// one.
		server.setUnionConfigCode("5");
		try {
			assertEquals(1, initSdk());
		} finally {
			server.setUnionConfigCode("0");
		}
	}

	@Test
	public void initAnswersOneWhenTheReplyIsNotJsonOrASectionLacksAKey() {
		String config = server.unionConfig();
		try {
			server.setUnionConfig("not json");
			assertEquals(1, initSdk());
			// Valid JSON, but its track section has none of the keys init needs.
			server.setUnionConfig("{\"track\": {}}");
			assertEquals(1, initSdk());
		} finally {
			server.setUnionConfig(config);
		}
	}

	@Test
	public void theListenerReadsTheParsedConfigInItsCallback() {
		// Cleared so that the listener can only see web if init parsed the switch section before
		// calling back.
		JaldaNixAdstrack.purchaseType = null;
		final List<String> seen = new ArrayList<>();
		JaldaNix.init(activity, GAME_ID, GAME_CODE, (code, msg) -> seen.add(code + " " + JaldaNixAdstrack.purchaseType));
		waitFor(() -> !seen.isEmpty());
		assertEquals("0 web", seen.get(0));
	}

	@Test
	public void plainRequestPathHandsOnCodeMessageAndData() {
		JaldaNixAdstrack.purchaseType = null;
		initSdk();
		// the switch block, parsed last, sets the path: wait for it before choosing the plain one
		waitFor(() -> JaldaNixAdstrack.purchaseType != null);
		String userId = server.addUser("plainuser", "secret1");
		// 0 takes the plain request path, where the reply's code, message and data are handed on
		// as they come.
		JaldaNixAdstrack.LemonRsaORNot = 0;
		Bundle params = new Bundle();
		params.putString("username", "plainuser");
		params.putString("password", "secret1");
		List<String> replies = new ArrayList<>();
		JaldaNix.asyncRequest(JaldaNixURLMessage.API_LOGIN_URL, params, "POST", recorder(replies));
		// A copy, so the second request differs only in its password.
		Bundle wrong = new Bundle(params);
		wrong.putString("password", "wrong");
		JaldaNix.asyncRequest(JaldaNixURLMessage.API_LOGIN_URL, wrong, "POST", recorder(replies));
		waitFor(() -> replies.size() == 2);
		// The two requests run in parallel, so only the presence of each reply is checked, not
		// their order.
		assertTrue(replies.toString(), replies.contains("0 " + userId) && replies.contains("6 wrong password"));
	}

	private static JaldaNix.IRequestListener recorder(final List<String> replies) {
		return new JaldaNix.IRequestListener() {
			@Override
			public void onComplete(int code, String message, String data) {
				try {
					// Success is read as the user_id from data, failure as the message; a parse
					// error is recorded as its message so the failed assertion shows it.
					replies.add(code + " " + (code == 0 ? new JSONObject(data).getString("user_id") : message));
				} catch (JSONException e) {
					replies.add(e.getMessage());
				}
			}

			@Override
			public void onIOException(IOException e) {
				replies.add(e.toString());
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				replies.add(e.toString());
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				replies.add(e.toString());
			}
		};
	}

	@Test
	public void signedReplyWithAWrongSignReachesTheListenerAsMinusOne() throws IOException {
		// Port 0 lets the system choose a free port, read back below through getAddress.
		HttpServer forged = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		forged.createContext("/", exchange -> {
			// The reply has the signed ticket shape, but its ticket_sign does not fit the data.
			byte[] body = ("{\"ticket\":{\"code\":0,\"msg\":\"ok\",\"ticket_sdata\":{\"user_id\":\"1\"},"
					+ "\"ticket_sign\":\"0123456789abcdef0123456789abcdef\"}}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		forged.start();
		try {
			final List<Integer> codes = new ArrayList<>();
			// LemonRsaORNot is still 1 from SdkTest, so this request takes the signed path.
			JaldaNix.asyncRequest("http://127.0.0.1:" + forged.getAddress().getPort() + "/apimob/login", new Bundle(),
					"POST", new JaldaNix.IRequestListener() {
						@Override
						public void onComplete(int code, String message, String data) {
							codes.add(code);
						}

						@Override
						public void onIOException(IOException e) {
							// -100 marks every exception callback so it cannot be mistaken for the
							// expected -1.
							codes.add(-100);
						}

						@Override
						public void onFileNotFoundException(FileNotFoundException e) {
							codes.add(-100);
						}

						@Override
						public void onMalformedURLException(MalformedURLException e) {
							codes.add(-100);
						}
					});
			waitFor(() -> !codes.isEmpty());
			assertEquals(-1, (int) codes.get(0));
		} finally {
			forged.stop(0);
		}
	}
}
