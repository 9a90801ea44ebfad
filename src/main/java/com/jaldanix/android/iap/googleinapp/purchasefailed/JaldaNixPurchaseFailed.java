/*
 * Reports a failed Google Play purchase to GOOGLEPLAYV3_CALLBACK_URL. The request body matches
 * JaldaNixPurchasePayMark's, with the same session fields, the fixed "v" and "cid" values and the
 * Purchase fields, but without pay_amount or pay_currency. JaldaNix.asyncRequest delivers code and
 * message already split out, and they are only logged. A lazily created singleton is available
 * through getInsatnce, but the reporting method is static and needs no instance.
 */
package com.jaldanix.android.iap.googleinapp.purchasefailed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.common.parameter.JaldaNixURLMessage;
import com.common.utils.JaldaNixExceptionUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.iap.googleinapp.util.IabResult;
import com.jaldanix.android.iap.googleinapp.util.Purchase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class JaldaNixPurchaseFailed {
	public static JaldaNixPurchaseFailed purchaseFailedinsatance;

	private static final String TAG = "LemonGamePurchaseFailed";

	public JaldaNixPurchaseFailed(Context context) {

	}

	/**
	 * synchronized, so concurrent first calls create a single instance; later calls return it
	 * whatever context they pass.
	 */
	public static synchronized JaldaNixPurchaseFailed getInsatnce(Context context) {
		if (purchaseFailedinsatance == null) {
			purchaseFailedinsatance = new JaldaNixPurchaseFailed(context);
		}

		return purchaseFailedinsatance;
	}

	/**
	 * Static: callers can invoke it without getInsatnce.
	 */
	public static void LemonGamepurchasefailed(String pay_ext,
			String serverId, Purchase purchase, IabResult result) {
		Bundle params = new Bundle();
		params.putString("uid", JaldaNix.LOGIN_AUTH_USERID);
		params.putString("udid2", JaldaNix.LMGooggleID);
		params.putString("product_id", JaldaNix.GAME_ID);
		params.putString("cpsid", JaldaNix.UNION_ID);
		params.putString("game_code", JaldaNix.GAMECODE);
		params.putString("v", "Android1.1.1");
		params.putString("sign", JaldaNix.LOGIN_AUTH_TOKEN);
		params.putString("pay_ext", pay_ext);
		params.putString("cid", "13");
		params.putString("server_id", serverId);

		// purchase must be non-null, or this throws before the request starts.
		params.putString("item", purchase.getSku());
		params.putString("package_name", purchase.getPackageName());
		params.putString("orderId", purchase.getOrderId());
		params.putString("token", purchase.getToken());

		try {

			JaldaNix.asyncRequest(JaldaNixURLMessage.GOOGLEPLAYV3_CALLBACK_URL,
					params, "POST", new JaldaNix.IRequestListener() {

						// Unlike PayMark, the listener gets code and message already parsed, so no
						// JSON handling is needed here.
						@Override
						public void onComplete(int code, String message,
								String data) {
							try {
								Log.d(TAG, "code:" + code);
								Log.d(TAG, "msg:" + message);

							} catch (Exception e) {
								JaldaNixExceptionUtil.handle(e);
							}

						}

						@Override
						public void onIOException(IOException e) {
							e.printStackTrace();
						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException e) {
							e.printStackTrace();
						}

						@Override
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
