/*
 * Reports a completed Google Play purchase to the PAY_MARK endpoint as a POST. The body combines
 * session values kept in static JaldaNix fields (user id, login token sent as "sign", game and
 * union ids), the caller's order data (pay_ext, amount, currency, server) and the Purchase's sku,
 * package name, order id and token. The reply is parsed as JSON and only logged: code 0 counts as
 * success and anything else as failure. Nothing is returned to the caller, and network errors are
 * only printed.
 */
package com.jaldanix.android.iap.googleinapp.paymark;

import android.os.Bundle;
import android.util.Log;

import com.common.parameter.JaldaNixURLMessage;
import com.common.utils.JaldaNixExceptionUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.iap.googleinapp.util.Purchase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class JaldaNixPurchasePayMark {

	private static String TAG = "LemonGamePurchasePayMark";

	public static void lemongamePurchasePayMark(String pay_ext,
			String pay_amount, String pay_currency, String serverId,
			Purchase purchase) {

		Log.d(TAG, "LemonGamePurchasePayMark begin.");

		Bundle params = new Bundle();
		params.putString("uid", JaldaNix.LOGIN_AUTH_USERID);
		params.putString("udid2", JaldaNix.LMGooggleID);
		params.putString("product_id", JaldaNix.GAME_ID);
		params.putString("cpsid", JaldaNix.UNION_ID);
		params.putString("game_code", JaldaNix.GAMECODE);
		// v and cid are fixed for every request and match JaldaNixPurchaseFailed.
		params.putString("v", "Android1.1.1");
		params.putString("sign", JaldaNix.LOGIN_AUTH_TOKEN);
		params.putString("pay_ext", pay_ext);
		params.putString("cid", "13");
		params.putString("pay_amount", pay_amount);
		params.putString("pay_currency", pay_currency);
		params.putString("server_id", serverId);

		// purchase must be non-null; otherwise this line throws before any request is sent.
		params.putString("item", purchase.getSku());
		params.putString("package_name", purchase.getPackageName());
		params.putString("orderId", purchase.getOrderId());
		params.putString("token", purchase.getToken());
		

		try {

			JaldaNix.asyncRequestWithoutTicket(JaldaNixURLMessage.PAY_MARK,
					params, "POST", new JaldaNix.IRequestWithoutTicketListener() {

						public void onComplete(String response) {
							Log.d(TAG,
									"PayMark Response msg ==========================>>"
											+ response);
							JSONObject json_obj;
							String code_str;
							int code;
							String msg;
							try {
								// "code" is read as a string and parsed to an int, so "0" means
								// success; a missing field or a non-numeric code throws and lands
								// in the catch below.
								json_obj = new JSONObject(response);
								code_str = json_obj.getString("code");
								msg = json_obj.getString("message");
								Log.d(TAG, "code:" + code_str);
								Log.d(TAG, "msg:" + msg);

								code = Integer.parseInt(code_str);
								if (code == 0) {
									Log.d(TAG,
											"LemonGamePurchasePayMark successful.");
								} else {
									Log.d(TAG,
											"LemonGamePurchasePayMark fail.");
								}
							} catch (Exception e) {

								e.printStackTrace();
							}
						}

						public void onIOException(IOException e) {
							e.printStackTrace();
						}

						public void onFileNotFoundException(
								FileNotFoundException e) {
							e.printStackTrace();
						}

						public void onMalformedURLException(
								MalformedURLException e) {
							e.printStackTrace();

						}
					});
		} catch (Exception e) {
			JaldaNixExceptionUtil.handle(e);
		}
	}
}
