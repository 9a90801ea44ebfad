/*
 * Sends a purchase's item id, package name and token as a POST to the Google verify endpoint and
 * logs the raw response. Failures reach the three exception callbacks, which do nothing, so the
 * caller learns nothing about the outcome.
 */
package com.jaldanix.android.iap.googleinapp.googleverify;

import android.os.Bundle;

import com.common.log.SGLog;
import com.common.parameter.JaldaNixURLMessage;
import com.jaldanix.android.JaldaNix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class JaldaNixGooglePurchaseVerify {

	private static String TAG = "LemonGameGooglePurchaseVerify";

	 public static void LemonGameGooglePurchaseVerify(String itemId, String package_name, String token) {

		Bundle params = new Bundle();
		params.putString("item", itemId);
		params.putString("package_name", package_name);
		params.putString("token", token);

		// Path is Google_Verify, a slash, the game id, then "?"; for GAME_ID 7 it ends in "/7?".
		JaldaNix.asyncRequestWithoutTicket(
				JaldaNixURLMessage.Google_Verify + "/"
						+ JaldaNix.GAME_ID + "?", params, "POST",
				new JaldaNix.IRequestWithoutTicketListener() {

					public void onMalformedURLException(
							MalformedURLException ex) {

					}

					public void onIOException(IOException ex) {

					}

					public void onFileNotFoundException(FileNotFoundException ex) {
					}

					public void onComplete(String response) {
						SGLog.i(response);
					}
				});

	}

}
