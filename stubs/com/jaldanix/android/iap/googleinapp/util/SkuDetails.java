// Stand-in for the product details of the Google Play in-app billing helper (SkuDetails), read from Google's details JSON.
package com.jaldanix.android.iap.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String mSku;
	String mType;
	String mPrice;
	int mPriceAmountMicros;
	String mPriceCurrencyCode;
	String mTitle;
	String mDescription;
	String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		mSku = o.optString("productId");
		mType = o.optString("type");
		mPrice = o.optString("price");
		mPriceAmountMicros = o.optInt("price_amount_micros");
		mPriceCurrencyCode = o.optString("price_currency_code");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getType() {
		return mType;
	}

	public String getPrice() {
		return mPrice;
	}

	public int getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
