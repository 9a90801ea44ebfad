// Stand-in for a purchase of the billing helper: one paid order of a product, with a token of its own.
package com.jaldanix.android.iap.googleinapp.util;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String sku;
	private final String orderId;
	private final String packageName;
	private final String payload;
	private final String token = UUID.randomUUID().toString();
	private final long time = System.currentTimeMillis();

	Purchase(String sku, String orderId, String packageName, String payload) {
		this.sku = sku;
		this.orderId = orderId;
		this.packageName = packageName;
		this.payload = payload;
	}

	public String getItemType() {
		return "inapp";
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getToken() {
		return token;
	}

	public long getPurchaseTime() {
		return time;
	}

	/** 0: paid; the stand-in hands out only paid purchases. */
	public int getPurchaseState() {
		return 0;
	}

	public String getDeveloperPayload() {
		return payload;
	}

	/** There is no store key here to sign with: the stand-in's purchases are unsigned. */
	public String getSignature() {
		return "";
	}

	public String getOriginalJson() {
		try {
			return new JSONObject().put("orderId", orderId).put("packageName", packageName).put("productId", sku)
					.put("purchaseTime", time).put("developerPayload", payload).put("purchaseToken", token).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String toString() {
		return "order " + orderId + " of " + sku;
	}
}
