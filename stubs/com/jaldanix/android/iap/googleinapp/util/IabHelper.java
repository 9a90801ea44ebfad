// Stand-in for the Google Play billing helper that the SDK drives: there is no Play Store here. Our own
// small code, written from the SDK's calls. Setup succeeds; nothing is owned or paid unless a test's own
// call marks a product; the purchase flow of an unmarked product ends as not paid. Each call answers at
// once on the caller's thread.
package com.jaldanix.android.iap.googleinapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
	static final int OK = 0;
	static final int NOT_PAID = 1;
	static final int NOT_CONSUMED = 2;
	private static final String EXTRA_TOKEN = "stand-in purchase token";

	/** Product details by product id; the next paid order of a product; what is owned until consumed. */
	private static final Map<String, SkuDetails> products = new HashMap<String, SkuDetails>();
	private static final Map<String, String> paidOrders = new HashMap<String, String>();
	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	private static final Set<String> failingConsumes = new HashSet<String>();

	private boolean debug;
	private int flowRequestCode = -1;
	private OnIabPurchaseFinishedListener flowListener;
	private Purchase handedOut;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** For tests only: the next purchase flow of the product is paid as this order, at this price. */
	public static void markBought(String sku, String currency, int priceMicros, String orderId) {
		products.put(sku, new SkuDetails(sku, currency, priceMicros));
		paidOrders.put(sku, orderId);
	}

	/** For tests only: the next consume of the product fails, and the product stays owned. */
	public static void failNextConsume(String sku) {
		failingConsumes.add(sku);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(answer(OK, "billing is ready"));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		inv.purchases.putAll(owned);
		if (querySkuDetails) {
			Set<String> skus = new HashSet<String>(owned.keySet());
			if (moreSkus != null) {
				skus.addAll(moreSkus);
			}
			for (String sku : skus) {
				if (products.containsKey(sku)) {
					inv.details.put(sku, products.get(sku));
				}
			}
		}
		listener.onQueryInventoryFinished(answer(OK, owned.size() + " owned"), inv);
	}

	/** Pays a marked product and returns its result as the store's screen would, through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		flowRequestCode = requestCode;
		flowListener = listener;
		String order = paidOrders.remove(sku);
		if (order == null) {
			handedOut = null;
			handleActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent());
		} else {
			handedOut = new Purchase(sku, order, act.getPackageName(), extraData);
			handleActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, handedOut.getToken()));
		}
	}

	/** Only the purchase that this helper's own flow handed out, returned once, is paid; anything else fails. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != flowRequestCode) {
			return false;
		}
		Purchase purchase = handedOut;
		handedOut = null;
		if (purchase == null || resultCode != Activity.RESULT_OK || data == null
				|| !purchase.getToken().equals(data.getStringExtra(EXTRA_TOKEN))) {
			flowListener.onIabPurchaseFinished(answer(NOT_PAID, "not paid"), null);
		} else {
			owned.put(purchase.getSku(), purchase);
			flowListener.onIabPurchaseFinished(answer(OK, "paid " + purchase.getOrderId()), purchase);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		Purchase mine = owned.get(purchase.getSku());
		IabResult result;
		if (mine == null || !mine.getToken().equals(purchase.getToken())) {
			result = answer(NOT_CONSUMED, purchase.getSku() + " is not owned");
		} else if (failingConsumes.remove(purchase.getSku())) {
			result = answer(NOT_CONSUMED, purchase.getSku() + " could not be consumed");
		} else {
			owned.remove(purchase.getSku());
			result = answer(OK, purchase.getSku() + " consumed");
		}
		listener.onConsumeFinished(purchase, result);
	}

	/** Nothing runs in the background here, so there is no operation to end. */
	public void flagEndAsync() {
	}

	private IabResult answer(int code, String message) {
		IabResult result = new IabResult(code, message);
		if (debug) {
			Log.d("IabHelper", result.toString());
		}
		return result;
	}
}
