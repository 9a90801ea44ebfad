/*
 * Wraps a wallet payment SDK as a lazily created singleton. initLanreVan must run first: it stores
 * the SDK instance, builds a modal progress dialog and starts SDK initialization, dismissing the
 * dialog when initComplete fires. The payment method then calls payByWallet for the logged-in user
 * and records the product id in billingID. Both methods cast the Context to Activity, so callers
 * must pass an Activity.
 */
package com.jaldanix.android.lanrevan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;
import com.jaldanix.android.JaldaNix;

public class JaldaNixLanreVan {

	protected static final int REQUEST_CODE_ASK_CALL_PHONE = 100026;

	private static String TAG = "JaldaNixLanreVan";

	private LanreVan mLanreVan;

	// 等待对话框
	private ProgressDialog mProgressDialog;

	// 初始化失败信息
	static StringBuilder stateString = null;

	// 当前支付的订单号
	public static String billingID = "";

	/**
	 * The holder class is loaded on first call, so the instance is created lazily and exactly once
	 * by JVM class initialization.
	 */
	public static JaldaNixLanreVan getInstance() {
		return JaldaNixLanreVanHolder.sInstance;
	}

	private static class JaldaNixLanreVanHolder {
		private static final JaldaNixLanreVan sInstance = new JaldaNixLanreVan();
	}

	/**
	 * Order matters: initBlueSDK shows mProgressDialog, which initView must create first.
	 */
	public void initLanreVan(final Context context) {
		mLanreVan = LanreVan.getInstance();
		initView(context);
		initBlueSDK(context);
	}

	/**
	 * Not cancelable by touch or Back, so the dialog stays up until initComplete dismisses it.
	 */
	private void initView(Context context) {
		// 初始化对话框
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		// 设置ProgressDialog 的进度条是否不明确
		mProgressDialog.setIndeterminate(true);
	}

	private void initBlueSDK(final Context context) {
		mProgressDialog.show();
		Client.init((Activity) context, new BlueInitCallback() {
			@Override
			public void initComplete(String loginResult, String resultDesc) {
				mProgressDialog.dismiss();
				try {
					Log.i("LanreVan", resultDesc);
					// "200" sets portrait mode and enables the loading indicator; "404" is
					// ignored; any other code builds a message appended to stateString. A null
					// loginResult throws here and is caught below.
					if (loginResult.equals("200")) {
						LanreVan.setLandscape(false);// 设备当前方向
						LanreVan.setShowCardLoading(true);// 设置支付前显示支付方式时是否显示loading框
					} else if (!loginResult.equals("404")) {
						StringBuilder sbStr = new StringBuilder();
						sbStr.append("Fail! The code is:").append(loginResult)
								.append(" desc is:").append(resultDesc);
						stateString.append(sbStr.toString());
					}
				} catch (Exception e) {
					e.getMessage();
				}
			}
		});
	}

	/**
	 * Pays in THB through the "line" channel with the given deep link; mLanreVan must already be
	 * set by initLanreVan.
	 */
	public void LanreVan(final Context context, String productid, String amount,
			String productdesc) {
		
		billingID = productid;
		
		mLanreVan.payByWallet((Activity) context,
				JaldaNix.LOGIN_AUTH_USERID, productid, "THB", amount,
				productdesc, "line", "lanrevan://best.lanrevan.asia.line", true,
				new IPayCallback() {
					public void onFinished(BlueMessage msg) {
						Log.i(TAG, " message:" + msg.getDesc() + " code :"
								+ msg.getCode() + " prop's name:"
								+ msg.getPropsName());
						String message = "result code:" + msg.getCode()
								+ " message:" + msg.getDesc() + " code :"
								+ msg.getCode() + "   price:" + msg.getPrice()
								+ " Payment channel:" + msg.getPublisher();
						// For offline payments, the message also tells the user which publisher
						// finishes the payment.
						if (!TextUtils.isEmpty(msg.getOfflinePaymentCode())) {
							message += ", " + msg.getOfflinePaymentCode()
									+ ". please go to " + msg.getPublisher()
									+ " to finish this payment";
						}
						if (msg.getCode() == 200 || msg.getCode() == 201
								|| msg.getCode() == 603) {

						}
					}
				});
	}

}
