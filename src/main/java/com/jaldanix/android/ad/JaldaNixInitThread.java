/*
 * Runs one configuration request. Before the thread starts, initGet_adsTrack fills
 * JaldaNixAdstrack.bundle, and run posts that bundle. run reads code and info from the reply, then
 * parses each optional section of info in a fixed order into static JaldaNixAdstrack fields, and
 * several sections queue a message on JaldaNix.LemonGameHandler. The result goes to
 * JaldaNixAdstrack.callbackListener, and the latch passed in is counted down in finally on every
 * path. Afterwards, a non-empty Facebook ad key queues a message on LemonGameHandlerResume.
 */
package com.jaldanix.android.ad;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.SGLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.parameter.JaldaNixUnionConfig;
import com.common.utils.JaldaNixExceptionUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Posts the shared bundle to the ads configuration URL and fills the JaldaNixAdstrack fields from
 * the reply. It also stores login channel keys in the database. Handler messages are sent only
 * after the fields they depend on are set.
 */
public class JaldaNixInitThread extends Thread {
	private static String TAG = "JaldaNixInitThread";
	/**
	 * initGet_adsTrack creates this latch with a count of 1. run counts it down exactly once, so
	 * it reads 0 when the check at the end of run is made.
	 */
	private CountDownLatch countDownLatch;
	
	public JaldaNixInitThread(CountDownLatch countDownLatch) {
		this.countDownLatch = countDownLatch;
	}
	
	@Override
	public void run() {
		System.out.println(getName() + "init线程开始" + "  "
				+ System.currentTimeMillis());
		try {
			SGLog.i(JaldaNixAdstrack.bundle.toString());
			// 将Bundle中的配置参数发送到服务器
			String initAds = JaldaNixUtil.openUrl(
					JaldaNixURLMessage.ADS_CONFIGURATION, "POST",
					JaldaNixAdstrack.bundle, "");
			SGLog.i("UnionConfig request response = " + initAds);
			// 解析广告信息存入数据库
			JSONObject obj = new JSONObject(initAds);
			// A null or non-JSON body has already made the JSONObject constructor throw. Here, a
			// missing code or info also throws, and either way control goes to the catch block.
			// info is kept as text and parsed a second time only when code is 0.
			String ad_info_code = obj.getString("code");
			String ad_info_info = obj.getString("info");
			SGLog.i("ad_info_code:" + ad_info_code);
			SGLog.i("ad_info_info:" + ad_info_info);
			//根据返回码判断是否发送handler解析广告
			if (Integer.parseInt(ad_info_code) == 0) {
				JSONObject obj_info = new JSONObject(ad_info_info);
				// 解析Adjust数据
				if (!obj_info.isNull("Adjust")) {
					JSONObject obj_adjust = obj_info.getJSONObject("Adjust");
					if (obj_adjust != null) {
						JaldaNixAdstrack.AdjustAppToken = obj_adjust
								.getString("adjustAppToken");
						JaldaNixAdstrack.AdjustEnvironment = obj_adjust
								.getString("adjustEnvironment");
						// A missing adjustAppToken, adjustEnvironment or eventToken throws here
						// and skips all later sections. The purchase token uses optString instead,
						// so a missing one becomes an empty string.
						JaldaNixAdstrack.AdujustEventToken = obj_adjust
								.getString("eventToken");
						//解析Adjust支付打点
						JaldaNixAdstrack.AdjustPurchaseEventToken = obj_adjust.optString("AdjustPurchaseEventToken");
						Message msg_aj = new Message();
						msg_aj.what = JaldaNixHandlerMessageNum.AdjustMsg;
						// sendMessage only queues the message. The handler runs it later on its
						// looper, after all four Adjust fields above have been assigned.
						JaldaNix.LemonGameHandler.sendMessage(msg_aj);
					}
				}

				if (!obj_info.isNull("googleplus")) {
					JSONObject obj_googleplus = obj_info
							.getJSONObject("googleplus");
					SGLog.i(obj_googleplus + "");
					if (obj_googleplus != null) {
						JaldaNixAdstrack.googleClientId = obj_googleplus
								.getString("googleClientId");
						JaldaNixAdstrack.googleApiKey = obj_googleplus
								.getString("googleApiKey");
						JaldaNixAdstrack.googleRedirectUri = obj_googleplus
								.getString("googleRedirectUri");
						SGLog.i("googleClientId:"
								+ JaldaNixAdstrack.googleClientId);
						SGLog.i("googleApiKey:" + JaldaNixAdstrack.googleApiKey);
						SGLog.i("googleRedirectUri:"
								+ JaldaNixAdstrack.googleRedirectUri);

						//先检查 googleplus这个列是否有记录
						boolean columnGoogleplus = JaldaNix.db.isHaveColumn(JaldaNixUnionConfig.segment,
								JaldaNixUnionConfig.googleplus_channel);

						// The code treats a true result as meaning no stored row, so it inserts;
						// false updates the existing row, as the log lines state. The googleplay
						// and facebook sections below repeat this choice.
						if (columnGoogleplus) {
							SGLog.i("查询不到googleplus对应的数据，开始插入");
							//插入googleplus的相关配置信息
							JaldaNix.db.insert_account_unionConfig(JaldaNixUnionConfig.segment,
									JaldaNixUnionConfig.googleplus_channel,
									JaldaNixAdstrack.googleClientId,
									JaldaNixAdstrack.googleApiKey,
									JaldaNixAdstrack.googleRedirectUri);
						} else {
							SGLog.i("查询到googleplus对应的数据，开始修改");
							//修改googleplus相关的配置信息
							JaldaNix.db.updateData(JaldaNixUnionConfig.segment,
									JaldaNixUnionConfig.googleplus_channel,
									JaldaNixAdstrack.googleClientId,
									JaldaNixAdstrack.googleApiKey,
									JaldaNixAdstrack.googleRedirectUri);
						}
					}
				}
				if (!obj_info.isNull("googleplay")) {
					JSONObject obj_googleplay = obj_info
							.getJSONObject("googleplay");
					JaldaNixAdstrack.google_play_key = obj_googleplay
							.getString("key");
					SGLog.i("google_play_key:"
							+ JaldaNixAdstrack.google_play_key);

					//先检查 googleplay这个列是否有记录
					boolean columnGoogleplay = JaldaNix.db.isHaveColumn(JaldaNixUnionConfig.segment,
							JaldaNixUnionConfig.googleplay_channel);

					if (columnGoogleplay) {
						SGLog.i("查询不到googleplay对应的数据，开始插入");
						//插入googleplay对应的数据
						JaldaNix.db.insert_account_unionConfig(JaldaNixUnionConfig.segment,
								JaldaNixUnionConfig.googleplay_channel,
								JaldaNixAdstrack.google_play_key, "", "");
					} else {
						SGLog.i("查询到googleplay对应的数据，开始修改");
						//修改googleplay对应的数据
						JaldaNix.db.updateData(JaldaNixUnionConfig.segment,
								JaldaNixUnionConfig.googleplay_channel,
								JaldaNixAdstrack.google_play_key, "", "");
					}
				}
				// 解析appsFlyer数据
				if (!obj_info.isNull("appsFlyer")) {
					JSONObject obj_appsFlyer = obj_info
							.getJSONObject("appsFlyer");
					// A missing DevKey throws before appsflyerMsg is queued, so the handler is
					// never told to start appsFlyer.
					JaldaNixAdstrack.devKey = obj_appsFlyer.getString("DevKey");
					// 通知开始加载appsFlyer
					Message msg = new Message();
					msg.what = JaldaNixHandlerMessageNum.appsflyerMsg;
					JaldaNix.LemonGameHandler.sendMessage(msg);
				}
				// 解析Facebook
				if (!obj_info.isNull("facebook")) {
					JSONObject facebook = obj_info.getJSONObject("facebook");
					JaldaNixAdstrack.AppId_fb = facebook.getString("key");
					JaldaNixAdstrack.APPSecret_fb = facebook
							.getString("AppSecret");
					// key and AppSecret are required, but Appcallbackurl and ADKey are optional.
					// When either is absent, its static field keeps the value from an earlier run,
					// or null on the first run.
					if (facebook.has("Appcallbackurl")) {
						JaldaNixAdstrack.callbackurl_fb = facebook
								.getString("Appcallbackurl");
					}
					if (facebook.has("ADKey")) {
						JaldaNixAdstrack.AdId_fb = facebook.getString("ADKey");
					}
					SGLog.i("facebook_appid:" + JaldaNixAdstrack.AppId_fb);
					// 密钥不写入日志
					SGLog.i("facebook_APPSecret:"
							+ (TextUtils.isEmpty(JaldaNixAdstrack.APPSecret_fb) ? "" : "***"));
					SGLog.i("facebook_callbackurl:"
							+ JaldaNixAdstrack.callbackurl_fb);
					SGLog.i("facebook_ADKey:" + JaldaNixAdstrack.AdId_fb);

					//先检查 facebook这个列是否有记录
					boolean columnFacebook = JaldaNix.db.isHaveColumn(JaldaNixUnionConfig.segment,
							JaldaNixUnionConfig.facebook_channel);

					// callbackurl_fb is stored as it stands, so it may be null or left over from
					// an earlier reply.
					if (columnFacebook) {
						SGLog.i("查询不到facebook对应的数据，开始插入");
						//插入faceboole对应的数据
						JaldaNix.db.insert_account_unionConfig(JaldaNixUnionConfig.segment,
								JaldaNixUnionConfig.facebook_channel,
								JaldaNixAdstrack.AppId_fb,
								JaldaNixAdstrack.APPSecret_fb,
								JaldaNixAdstrack.callbackurl_fb);
					} else {
						SGLog.i("查询到facebook对应的数据，开始修改");
						//修改facebook对应的数据。
						JaldaNix.db.updateData(JaldaNixUnionConfig.segment,
								JaldaNixUnionConfig.facebook_channel,
								JaldaNixAdstrack.AppId_fb,
								JaldaNixAdstrack.APPSecret_fb,
								JaldaNixAdstrack.callbackurl_fb);
					}
				}

				// 初始化chartboost
				if (!obj_info.isNull("chartboost")) {
					JSONObject obj_chartboost = obj_info
							.getJSONObject("chartboost");
					JaldaNixAdstrack.chartboostAppId = obj_chartboost
							.getString("AppId");
					JaldaNixAdstrack.chartboostAppSignature = obj_chartboost
							.getString("AppSignature");
					// 通知开始加载chartboost
                    Message msg1 = new Message();
                    msg1.what = JaldaNixHandlerMessageNum.chartboostMsg;
                    // The message is queued after both chartboost fields are set, since the
                    // chartboostMsg handling can read them.
                    JaldaNix.LemonGameHandler.sendMessage(msg1);
				}
                //解析track配置
                if (!obj_info.isNull("track")) {
                    JSONObject obj_track = obj_info.getJSONObject("track");
                    // A missing ProfileId throws here, so trackMsg is not queued and all later
                    // sections are skipped.
                    JaldaNixAdstrack.trackerProfileId = obj_track.getString("ProfileId");
                    Message msg_track = new Message();
                    msg_track.what = JaldaNixHandlerMessageNum.trackMsg;
                    JaldaNix.LemonGameHandler.sendMessage(msg_track);
                }
				//解析google track tag conversionId/label
				if (!obj_info.isNull("GoogleConversionTrackingSdk")) {
					JSONObject GoogleConversionTrackingSdk = obj_info
							.getJSONObject("GoogleConversionTrackingSdk");
					// Key names must match the reply exactly, including the spelling conversinId.
					// All four keys are required, and the message is queued only after all four
					// are read.
					JaldaNixAdstrack.GoogleConversionTrackingSdk_conversinId = GoogleConversionTrackingSdk
							.getString("conversinId");
					JaldaNixAdstrack.GoogleConversionTrackingSdk_label = GoogleConversionTrackingSdk
							.getString("label");
					JaldaNixAdstrack.GoogleConversionTrackingSdk_value = GoogleConversionTrackingSdk
							.getString("value");
					JaldaNixAdstrack.GoogleConversionTrackingSdk_isRepeatable = GoogleConversionTrackingSdk
							.getString("isRepeatable");
					//通知开始加载google track sdk
					Message msg_gg = new Message();
					msg_gg.what = JaldaNixHandlerMessageNum.GoogleConversionTrackingSdk;
					JaldaNix.LemonGameHandler.sendMessage(msg_gg);
				}

				//解析areaCode
				if (!obj_info.isNull("lang_config")) {
					JSONObject config = obj_info.getJSONObject("lang_config");
					// Both lists are cleared before being refilled, so they keep the same length
					// and each index pairs a key with its value in the order config.keys() yields
					// them.
					JaldaNixAdstrack.phoneAreaCodeArr.clear();
					JaldaNixAdstrack.areaCodeArr.clear();
					Iterator iterator = config.keys();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						String value = config.getString(key);
						SGLog.i("key:" + key);
						SGLog.i("value:" + value);
						//添加对应的键值
						JaldaNixAdstrack.phoneAreaCodeArr.add(key);
						JaldaNixAdstrack.areaCodeArr.add(value);
					}
				}

				//解析version
				if (!obj_info.isNull("version")) {
					JSONObject version = obj_info
							.getJSONObject("version");
					// game_from is read for this log first, so a missing game_from throws before
					// latest_version or down_url is assigned.
					Log.e("update", "game_from:" + version.getString("game_from"));
					JaldaNixAdstrack.latest_version = version
							.getString("latest_version");
					JaldaNixAdstrack.down_url = version
							.getString("down_url");
					JaldaNixAdstrack.game_from = version
							.getString("game_from");
					SGLog.i("latest_version:"
							+ JaldaNixAdstrack.latest_version);
					SGLog.i("down_url:" + JaldaNixAdstrack.down_url);
					SGLog.i("game_from:" + JaldaNixAdstrack.game_from);

					Message msg_version = new Message();
					msg_version.what = JaldaNixHandlerMessageNum.VersionUpdate;
					// Putting VersionUpdate at the front of the queue makes the handler process it
					// before any messages still pending, including those queued earlier in this
					// run.
					JaldaNix.LemonGameHandler.sendMessageAtFrontOfQueue(msg_version);
				}

				//解析log
				if (!obj_info.isNull("logshow")) {
					JSONObject log = obj_info
							.getJSONObject("logshow");
					String lm_logshow = log.getString("logshow");
                    // Only the exact string "true" turns logging on, so "TRUE" or "1" turns it
                    // off. This is a local variable, so JaldaNixAdstrack.lm_logshow is not
                    // changed.
                    boolean logFlag = lm_logshow.equals("true");
					SGLog.init(logFlag);
				}

				//解析Purchase 支付方式配置
				if (!obj_info.isNull("switch")) {
					JSONObject purchasetype_obj = obj_info
							.getJSONObject("switch");
					// Each switch key is optional, and a missing one keeps the current value,
					// initially 1 and "web". A non-numeric LemonRsaORNot makes getInt throw and
					// ends parsing.
					if (!purchasetype_obj.isNull("LemonRsaORNot")) {
						JaldaNixAdstrack.LemonRsaORNot = purchasetype_obj.getInt("LemonRsaORNot");
					}
					if (!purchasetype_obj.isNull("purchase_type")) {
						JaldaNixAdstrack.purchaseType = purchasetype_obj.getString("purchase_type");
					}
					SGLog.i("purchaseType:" + JaldaNixAdstrack.purchaseType);
					SGLog.i("LemonRsaORNot:" + JaldaNixAdstrack.LemonRsaORNot);
				}
				// The callback fires once every section is parsed, so a listener can read these fields.
				JaldaNixAdstrack.callbackListener.onComplete(0, "success");
			} else {
				// A numeric code other than 0 reports failure, and none of the static fields or
				// handler messages are touched.
				JaldaNixAdstrack.callbackListener.onComplete(1, "fail");
			}
		} catch (Exception e) {
			// Any exception ends parsing here. The listener is told of the failure, and the latch is
			// still counted down.
			JaldaNixExceptionUtil.handle(e);
			// If the listener itself throws during the success call above, this catch calls it a
			// second time with fail.
			JaldaNixAdstrack.callbackListener.onComplete(1, "fail");
		} finally {
			countDownLatch.countDown();
		}
		// The catch does not return, so this log and the Facebook check below also run after a
		// failed request.
		System.out.println(getName() + "init线程结束" + "  "
				+ System.currentTimeMillis());

		// On every path the finally block has already made the count 0, so this test depends only
		// on AdId_fb and on LemonGameHandlerResume being non-null. AdId_fb comes from the optional
		// ADKey, so a key left over from an earlier run also passes.
		if (countDownLatch.getCount()==0 && !TextUtils.isEmpty(JaldaNixAdstrack.AdId_fb) && JaldaNix.LemonGameHandlerResume != null) {
			// 通知开始加载facebook广告
			SGLog.i(getName() + "fb广告线程开始" + System.currentTimeMillis());
			Message fb_msg = new Message();
			fb_msg.what = JaldaNixHandlerMessageNum.facebookAdMsg;
			// This message goes to LemonGameHandlerResume, not to LemonGameHandler, which receives
			// the other messages in this class.
			JaldaNix.LemonGameHandlerResume.sendMessage(fb_msg);
		}
	}
}
