/*
 * Creates one Handler on the main looper and stores it in JaldaNix.LemonGameHandler, so that any
 * thread can send UI work and tracker start-up to the main thread by a JaldaNixHandlerMessageNum
 * code. The UI cases take their PopupWindow, Dialog or Context from msg.obj. The tracker cases
 * read static JaldaNixAdstrack fields, which must be filled before the message is sent. The
 * Chartboost and Adjust cases then pass follow-up messages to JaldaNix.LemonGameHandlerStart and
 * LemonGameHandlerResume, which must already exist.
 */
package com.common.handler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.common.log.SGLog;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.util.JaldaNixSGVersionManage;
import com.taiwanmobile.pt.adp.tracker.Tracker;

/**
 *@category Handler管理类
 */
public class JaldaNixHandlerManage {
	
	/**
	 * 创建主线程Handler，处理界面与统计SDK消息
	 * @param theContext
	 */
	public static void LemonGame_HandlerManage(final Context theContext) {
		// Only the first call builds the handler and later calls do nothing, so every case below
		// uses the context from the first call.
		if(JaldaNix.LemonGameHandler==null){
			JaldaNix.LemonGameHandler = new Handler(Looper.getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case JaldaNixHandlerMessageNum.popupwindowDismiss:// PopupWindow dismiss
						// msg.obj must be a non-null PopupWindow, or dismiss throws.
						PopupWindow mPop=(PopupWindow) msg.obj;
						mPop.dismiss();
						break;
					case JaldaNixHandlerMessageNum.dialogDismiss:// Dialog dismiss
						Dialog logindialog=(Dialog) msg.obj;
						// hide() keeps the dialog, so the same Dialog can be shown again with a
						// dialogShow message.
						if (logindialog != null)
							logindialog.hide();
						break;
					case JaldaNixHandlerMessageNum.VersionUpdate:// Version Update
						// The version check runs only once latest_version is filled; an empty or
						// null value skips it.
						if (!TextUtils.isEmpty(JaldaNixAdstrack.latest_version)) {
							// 版本更新检测
							JaldaNixSGVersionManage.lemonGameVersionManage(
									theContext, JaldaNixAdstrack.latest_version);
						}
						break;
					case JaldaNixHandlerMessageNum.NoticeShow:// Notice Show
						Context NoticeCtx = (Context) msg.obj;
						// 显示公告
						JaldaNix.lemonNotice(NoticeCtx);
						break;
					case JaldaNixHandlerMessageNum.dialogShow:// Dialog Show
						Dialog loginshowdialog=(Dialog) msg.obj;
						loginshowdialog.show();
						break;
					case JaldaNixHandlerMessageNum.appsflyerMsg:// appsflyer
						if(!TextUtils.isEmpty(JaldaNixAdstrack.devKey)){
							// theContext must be an Activity here and in the Chartboost case, or
							// the cast throws ClassCastException.
							AppsFlyerLib.getInstance().startTracking(((Activity)theContext).getApplication(), JaldaNixAdstrack.devKey);
							SGLog.e("appsflyer onCreate");
						}
						break;
					case JaldaNixHandlerMessageNum.chartboostMsg:// chartboost
						if((!TextUtils.isEmpty(JaldaNixAdstrack.chartboostAppId))&&
								!TextUtils.isEmpty(JaldaNixAdstrack.chartboostAppSignature)){
							Chartboost.startWithAppId((Activity)theContext, JaldaNixAdstrack.chartboostAppId, JaldaNixAdstrack.chartboostAppSignature);
							Chartboost.onCreate((Activity)theContext);
							SGLog.e("chartboost onCreate");
							// Each message goes to the handler it is sent through. The start
							// message jumps ahead of anything already waiting in the start
							// handler's queue, and the resume message goes to the back of the
							// resume handler's queue.
							Message restart=obtainMessage(JaldaNixHandlerMessageNum.chartboostStarMsg);
							Message reresume=obtainMessage(JaldaNixHandlerMessageNum.chartboostResumeMsg);
							JaldaNix.LemonGameHandlerStart.sendMessageAtFrontOfQueue(restart);
							JaldaNix.LemonGameHandlerResume.sendMessage(reresume);
						}
						break;
					case JaldaNixHandlerMessageNum.trackMsg:// track
						if(!TextUtils.isEmpty(JaldaNixAdstrack.trackerProfileId)){
							Tracker.getInstance().init(theContext,JaldaNixAdstrack.trackerProfileId);
							Tracker.getInstance().install();
							SGLog.e("track onCreate");
						}
						break;
					case JaldaNixHandlerMessageNum.GoogleConversionTrackingSdk:// GoogleConversionTrackingSdk
						// A conversion is reported only when all four settings are non-empty.
						// isRepeatable is true only for the exact string "true", so "TRUE" or "1"
						// report a conversion that is not repeatable.
						if((!TextUtils.isEmpty(JaldaNixAdstrack.GoogleConversionTrackingSdk_conversinId))&&
								(!TextUtils.isEmpty(JaldaNixAdstrack.GoogleConversionTrackingSdk_label))&&
								!TextUtils.isEmpty(JaldaNixAdstrack.GoogleConversionTrackingSdk_value)&&
								!TextUtils.isEmpty(JaldaNixAdstrack.GoogleConversionTrackingSdk_isRepeatable)){
							AdWordsConversionReporter.reportWithConversionId(theContext.getApplicationContext(), JaldaNixAdstrack.GoogleConversionTrackingSdk_conversinId, JaldaNixAdstrack.GoogleConversionTrackingSdk_label, JaldaNixAdstrack.GoogleConversionTrackingSdk_value,JaldaNixAdstrack.GoogleConversionTrackingSdk_isRepeatable
									.equals("true"));
							SGLog.e("GoogleConversionTrackingSdk onCreate");
						}
						break;
					// Nothing is checked in this case: AdjustEnvironment must be non-null, and the
					// app token is passed as it is.
					case JaldaNixHandlerMessageNum.AdjustMsg:// adjust
						String AdjustEnvironment=null;
						// Only the exact string "false" selects the sandbox, and any other value,
						// such as "true", selects production.
						if(JaldaNixAdstrack.AdjustEnvironment.equals("false")){
							AdjustEnvironment=AdjustConfig.ENVIRONMENT_SANDBOX;
						}else{
							AdjustEnvironment=AdjustConfig.ENVIRONMENT_PRODUCTION;
						}
						AdjustConfig config = new AdjustConfig(theContext, JaldaNixAdstrack.AdjustAppToken, AdjustEnvironment);
						config.setLogLevel(LogLevel.VERBOSE);
						Adjust.onCreate(config);
						SGLog.e("adjust onCreate");
						// AdjustResumeMsg is queued on the resume handler, which must be non-null.
						Message readjustresume=obtainMessage(JaldaNixHandlerMessageNum.AdjustResumeMsg);
						JaldaNix.LemonGameHandlerResume.sendMessage(readjustresume);
						break;
					default:
						break;
					}
				}
			};
		}
	}

}
