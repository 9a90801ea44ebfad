package com.jaldanix.android.ad;

import android.content.Context;
import android.os.Bundle;

import com.common.log.SGLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.utils.JaldaNixDeviceUtil;
import com.jaldanix.android.JaldaNix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * 精灵游戏 ·广告商配置参数类
 */

public class JaldaNixAdstrack {

    public static String down_url; // 新版本下载地址
    public static String chartboostAppId;
    public static String chartboostAppSignature;
    /**
     * This Bundle is shared with JaldaNixInitThread, which posts it to the server. Each
     * initGet_adsTrack call writes into the same Bundle, so keys from an earlier call stay until
     * they are overwritten.
     */
    static Bundle bundle = new Bundle(); // 配置参数的Bundle
    public static String devKey; // appsFlyer 开发key
    /**
     * The init thread calls this with 0/"success" once the reply is parsed, or 1/"fail", also when
     * the request or parsing throws.
     */
    static JaldaNix.IInitCallbackListener callbackListener;
    public static String show_name = "";
    /**
     * This is replaced only when the server's "switch" block contains purchase_type.
     */
    public static String purchaseType = "web"; //支付方式的默认状态  方式：native、web。
    public static int delay_time = 3000;
    public static String google_play_key; // google play 开发Key
    public static String AppId_fb;// facebook AppId
    public static String APPSecret_fb;// facebook APPSecret
    public static String callbackurl_fb;// callback url
    public static String GoogleConversionTrackingSdk_conversinId;// google track sdk conversinId
    public static String GoogleConversionTrackingSdk_label;// google track sdk label
    public static String GoogleConversionTrackingSdk_value;// google track sdk value
    public static String GoogleConversionTrackingSdk_isRepeatable;// google track sdk isRepeatable
    public static String googleClientId = null; //googleplus 登录平台配置googleClientId
    public static String googleApiKey = null; //googleplus 登录平台配置googleApiKey
    public static String googleRedirectUri = null; //googleplus 登录平台配置googleRedirectUri
    public static String AdjustAppToken = null; //Adjust 配置AppToken
    public static String AdjustEnvironment = null;  //Adjust 配置Environment
    /**
     * Null or empty means AdjustLogin sends nothing.
     */
    public static String AdujustEventToken = null; //Adjust 登录事件Token
    public static String AdjustPurchaseEventToken = null;  //Adjust 配置AdjustPurchaseEventToken
    public static String AdId_fb; // facebook 广告打开标识
    public static String oauthConsumerKey_twitter;
    public static String oauthConsumerSecret_twitter;
    public static String oauthCallback_twitter;
    public static String latest_version = "";
    public static String game_from; // 游戏来源
    public static String lm_logshow = "true"; // log
    public static String trackerProfileId;

    //区域码列表
    public static ArrayList<String> phoneAreaCodeArr = new ArrayList<String>();
    /**
     * Filled in pairs from lang_config: at the same index, phoneAreaCodeArr holds the key and
     * areaCodeArr the value. Each init that reads lang_config clears and refills both lists.
     */
    public static ArrayList<String> areaCodeArr = new ArrayList<String>();

    //是否使用rsa签名
    public static int LemonRsaORNot = 1;
    //日志模式
    public static String LemonLogMode = "0";

    /**
     * 子线程获取配置参数
     *
     * @param context
     * @param domain  游戏Id
     */

    public static void initGet_adsTrack(Context context, String domain,
                                        String cpsid, String action,
                                        JaldaNix.IInitCallbackListener mCallbackListener) {
        // This must be stored before the thread starts, because the thread reads it.
        callbackListener = mCallbackListener;
        // Each call gets a fresh latch with count 1. The thread counts it down in finally, whether
        // or not the request succeeds.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        bundle.putString("domain", domain);
        bundle.putString("mob_id", JaldaNixDeviceUtil.getMobID(context));
        bundle.putString("udid", JaldaNixDeviceUtil.getLocalDeviceId(context));
        bundle.putString("udid2", JaldaNix.LMGooggleID);
        bundle.putString("SDKVersion", "Android1.1.1");
        bundle.putString("clientVersion", JaldaNix.ClientVersion);
        bundle.putString("cpsid", cpsid);
        bundle.putString("action", action);
        bundle.putString("user_lang", JaldaNix.User_Lang);

        SGLog.i("domain:" + domain);
        SGLog.i("udid:" + JaldaNixDeviceUtil.getLocalDeviceId(context));
        SGLog.i("SDKVersion:Android1.1.1");
        SGLog.i("clientVersion:" + JaldaNix.ClientVersion);
        SGLog.i("union_id:" + cpsid);
        SGLog.i("action:" + action);
        SGLog.i("user_lang:" + JaldaNix.User_Lang);

        SGLog.i(JaldaNixURLMessage.ADS_CONFIGURATION);

        //启动子线程
        Thread initSGThread = new JaldaNixInitThread(countDownLatch);
        // This returns at once. Results arrive later on the init thread, through the callback, the
        // static fields and handler messages.
        initSGThread.start();
    }


    /**
     * 非init获取参数
     *
     * @param context
     * @param domain  游戏Id
     */

    public static void get_adsTrack(Context context, String domain, String cpsid,
                                    String action) {
        // This local Bundle hides the shared one, so this request leaves the init parameters
        // untouched.
        Bundle bundle = new Bundle();

        bundle.putString("domain", domain);
        String mob_id = JaldaNixDeviceUtil.getMobID(context);
        bundle.putString("mob_id", JaldaNixDeviceUtil.getMobID(context));
        bundle.putString("udid", JaldaNixDeviceUtil.getLocalDeviceId(context));
        bundle.putString("udid2", JaldaNix.LMGooggleID);
        bundle.putString("SDKVersion", "Android1.1.1");
        bundle.putString("clientVersion", JaldaNix.ClientVersion);
        bundle.putString("cpsid", cpsid);
        bundle.putString("action", action);
        bundle.putString("user_lang", JaldaNix.User_Lang);

        SGLog.i("domain:" + domain);
        SGLog.i("mob_id:" + mob_id);
        SGLog.i("udid:" + JaldaNixDeviceUtil.getLocalDeviceId(context));
        SGLog.i("SDKVersion:Android1.1.1");
        SGLog.i("clientVersion:" + JaldaNix.ClientVersion);
        SGLog.i("union_id:" + cpsid);
        SGLog.i("action:" + action);

        SGLog.i(JaldaNixURLMessage.ADS_CONFIGURATION);

        // The reply and all errors are only logged. No configuration field is updated from this
        // request.
        JaldaNix.asyncRequest(JaldaNixURLMessage.ADS_CONFIGURATION, bundle,

                "POST", new JaldaNix.IRequestListener() {

                    @Override
                    public void onMalformedURLException(
                            MalformedURLException e) {
                    }

                    @Override
                    public void onIOException(IOException e) {
                    }

                    @Override
                    public void onFileNotFoundException(
                            FileNotFoundException e) {
                    }

                    @Override

                    public void onComplete(int statusCode, String message,
                                           String data) {
                        SGLog.i("非init广告请求：" + statusCode);
                        SGLog.i("非init广告请求：" + message);
                    }

                });
    }
}
