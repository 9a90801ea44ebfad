/*
 * Static helpers that call the Facebook and Adjust SDKs. The Adjust methods read their event
 * tokens from JaldaNixAdstrack, where the init thread stores them after parsing the server reply.
 * Until that thread has stored a non-empty token, these methods track nothing.
 */
package com.jaldanix.android.ad;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.common.log.SGLog;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * 广告相关的方法都在此类中
 */
public class JaldaNixADFunction {

    public static final String TAG = JaldaNixADFunction.class.getSimpleName();

    /**
     * Facebook SDK 初始化并激活应用事件
     */
    public static void FBInit(Context context)  {
        // Only the SDK init gets the application context; activateApp below gets the context
        // exactly as the caller passed it.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        AppEventsLogger.activateApp(context);
    }

    /**
     * Adjust 登录事件打点
     */
    public static void AdjustLogin()  {
        // A null token, as before init has parsed the Adjust section, or an empty one, skips
        // tracking and logging.
        if (!TextUtils.isEmpty(JaldaNixAdstrack.AdujustEventToken)){
            AdjustEvent adjustEvent = new AdjustEvent(JaldaNixAdstrack.AdujustEventToken);
            Adjust.trackEvent(adjustEvent);
            SGLog.i("Adjust Login Function");
        }
    }
    /**
     * Adjust
     * 支付事件打点
     * @param pay_amount
     * @param pay_currency
     */
    public static void AdjustPurchase(String pay_amount,String pay_currency)  {
        // The token is read with optString, so an Adjust section without a purchase token leaves
        // it empty and this method does nothing.
        if (!TextUtils.isEmpty(JaldaNixAdstrack.AdjustPurchaseEventToken)){
            AdjustEvent adjustEvent = new AdjustEvent(JaldaNixAdstrack.AdjustPurchaseEventToken);
            // pay_amount must be a decimal string: "4.99" gives revenue 4.99 in pay_currency. A
            // null or non-numeric amount makes parseDouble throw to the caller before any event is
            // tracked.
            adjustEvent.setRevenue(Double.parseDouble(pay_amount),pay_currency);
            Adjust.trackEvent(adjustEvent);
        }
    }

}
