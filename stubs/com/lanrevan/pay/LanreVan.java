// Stand-in for the LanreVan pay SDK: there is no wallet here, so payments and queries answer unpaid at once.
package com.lanrevan.pay;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class LanreVan {
	static final int CODE_UNPAID = 400;
	static final int CODE_NOT_FOUND = 404;

	private static LanreVan instance;
	static boolean landscape;
	static boolean showCardLoading;
	private final Map<String, BlueMessage> requests = new HashMap<String, BlueMessage>();

	public static synchronized LanreVan getInstance() {
		if (instance == null) {
			instance = new LanreVan();
		}
		return instance;
	}

	public static void setLandscape(boolean isLandscape) {
		landscape = isLandscape;
	}

	public static void setShowCardLoading(boolean show) {
		showCardLoading = show;
	}

	public void payByWallet(Activity activity, String customerId, String transactionId, String currency,
			String price, String propsName, String publisher, String scheme, boolean showLoading,
			IPayCallback callback) {
		BlueMessage msg = new BlueMessage(CODE_UNPAID, "Transaction " + transactionId + " not paid ("
				+ price + " " + currency + " by " + publisher + ")", propsName, price, publisher, "");
		requests.put(transactionId, msg);
		callback.onFinished(msg);
	}

	public void queryTrans(Activity activity, IPayCallback callback, String transactionId, String publisher,
			int type) {
		BlueMessage request = requests.get(transactionId);
		if (request == null) {
			callback.onFinished(new BlueMessage(CODE_NOT_FOUND, "Transaction " + transactionId + " not found",
					null, null, publisher, ""));
		} else {
			callback.onFinished(new BlueMessage(CODE_UNPAID, "Transaction " + transactionId + " not paid",
					request.getPropsName(), request.getPrice(), publisher, ""));
		}
	}
}
