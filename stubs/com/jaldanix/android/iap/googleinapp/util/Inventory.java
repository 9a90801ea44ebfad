// Stand-in for the billing helper's inventory: the owned purchases and the product details it was asked for.
package com.jaldanix.android.iap.googleinapp.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public boolean hasDetails(String sku) {
		return details.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}
}
