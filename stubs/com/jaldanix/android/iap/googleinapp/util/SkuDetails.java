// Stand-in for the billing helper's product details: the product id and the price a test marked it at.
package com.jaldanix.android.iap.googleinapp.util;

import java.util.Locale;

public class SkuDetails {
	private final String sku;
	private final String currency;
	private final int priceMicros;

	SkuDetails(String sku, String currency, int priceMicros) {
		this.sku = sku;
		this.currency = currency;
		this.priceMicros = priceMicros;
	}

	public String getSku() {
		return sku;
	}

	public String getType() {
		return "inapp";
	}

	public String getTitle() {
		return sku;
	}

	/** The stand-in holds no product texts. */
	public String getDescription() {
		return "";
	}

	public String getPrice() {
		return String.format(Locale.ROOT, "%s %.2f", currency, priceMicros / 1e6);
	}

	public int getPriceAmountMicros() {
		return priceMicros;
	}

	public String getPriceCurrencyCode() {
		return currency;
	}
}
