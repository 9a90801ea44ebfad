// Stand-in for the Google Play in-app billing helper (IabHelper): no Play Store here, so nothing is owned
// unless a test calls markBought; calls answer at once on the caller's thread.
package com.jaldanix.android.iap.googleinapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	static final int IABHELPER_UNKNOWN_ERROR = -1008;

	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	private static final Map<String, SkuDetails> sSkuDetails = new HashMap<String, SkuDetails>();
	private static final Map<String, Purchase> sPaid = new HashMap<String, Purchase>();
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

	boolean mDebugLog = false;
	boolean mAsyncInProgress = false;
	String mAsyncOperation = "";
	int mRequestCode = -1;
	OnIabPurchaseFinishedListener mPurchaseListener;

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

	/**
	 * For tests only: the next purchase flow of the product is paid, with the details and purchase parsed
	 * from Google's JSON (productId, type, price, price_amount_micros, price_currency_code, title,
	 * description; orderId, packageName, productId, purchaseTime, purchaseState, developerPayload,
	 * purchaseToken); the product is then owned until consumed.
	 */
	public static void markBought(String skuDetailsJson, String purchaseJson, String signature) throws JSONException {
		SkuDetails d = new SkuDetails(skuDetailsJson);
		Purchase p = new Purchase(ITEM_TYPE_INAPP, purchaseJson, signature);
		sSkuDetails.put(d.getSku(), d);
		sPaid.put(p.getSku(), p);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		}
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		flagStartAsync("refresh inventory");
		Inventory inv = new Inventory();
		for (Purchase p : sOwned.values()) {
			inv.addPurchase(p);
		}
		if (querySkuDetails) {
			Set<String> skus = new HashSet<String>(sOwned.keySet());
			if (moreSkus != null) {
				skus.addAll(moreSkus);
			}
			for (String sku : skus) {
				SkuDetails d = sSkuDetails.get(sku);
				if (d != null) {
					inv.addSkuDetails(d);
				}
			}
		}
		flagEndAsync();
		if (listener != null) {
			listener.onQueryInventoryFinished(
					new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		flagStartAsync("launchPurchaseFlow");
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		Intent data = new Intent();
		int resultCode = Activity.RESULT_CANCELED;
		Purchase owned = sPaid.remove(sku);
		if (owned != null) {
			sOwned.put(sku, owned);
			resultCode = Activity.RESULT_OK;
			data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, owned.getOriginalJson());
			data.putExtra(RESPONSE_INAPP_SIGNATURE, owned.getSignature());
		}
		handleActivityResult(requestCode, resultCode, data);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode) {
			return false;
		}
		flagEndAsync();
		IabResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else {
			int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
				if (purchaseData == null || dataSignature == null) {
					result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
				} else {
					try {
						purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
					} catch (JSONException e) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
					}
				}
			} else if (resultCode == Activity.RESULT_OK) {
				result = new IabResult(responseCode, "Problem purchashing item.");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			} else {
				result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			}
		}
		logDebug("Purchase result: " + result);
		if (mPurchaseListener != null) {
			mPurchaseListener.onIabPurchaseFinished(result, purchase);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		IabResult result;
		Purchase owned = sOwned.get(purchase.getSku());
		if (owned != null && TextUtils.equals(owned.getToken(), purchase.getToken())) {
			sOwned.remove(purchase.getSku());
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
		}
		flagEndAsync();
		if (listener != null) {
			listener.onConsumeFinished(purchase, result);
		}
	}

	void flagStartAsync(String operation) {
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation(" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	public void flagEndAsync() {
		logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}
}
