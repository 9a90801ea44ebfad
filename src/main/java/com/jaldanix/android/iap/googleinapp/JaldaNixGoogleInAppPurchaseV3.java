/*
 * Runs one Google Play in-app purchase for a single product through IabHelper and reports the
 * outcome to listeners and the game server. googleInAppPurchasev3 resolves the billing key and
 * then chains asynchronous callbacks: helper setup, an inventory query for the product, and then
 * either consumption of a purchase already owned or a new purchase flow followed by consumption.
 * After a successful consume, LemonGameGooglePlayV3_ConsumeFinish posts the purchase to the server
 * and passes the server's verdict to JaldaNix.googleplayv3Listener. State is shared through static
 * fields: mHelper, which every callback rechecks for null, and pay_currency, pay_amount and
 * amount, which the inventory query fills and later steps read. The context must be an Activity,
 * because every terminal path casts it and finishes it.
 */
package com.jaldanix.android.iap.googleinapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.common.log.SGLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.parameter.JaldaNixUnionConfig;
import com.common.resource.StarGameRhelper;
import com.common.utils.JaldaNixExceptionUtil;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.db.sqlite.JaldaNixDBHelper;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.android.iap.googleinapp.googleverify.JaldaNixGooglePurchaseVerify;
import com.jaldanix.android.iap.googleinapp.paymark.JaldaNixPurchasePayMark;
import com.jaldanix.android.iap.googleinapp.purchasefailed.JaldaNixPurchaseFailed;
import com.jaldanix.android.iap.googleinapp.util.IabHelper;
import com.jaldanix.android.iap.googleinapp.util.IabResult;
import com.jaldanix.android.iap.googleinapp.util.Inventory;
import com.jaldanix.android.iap.googleinapp.util.Purchase;
import com.jaldanix.android.iap.googleinapp.util.SkuDetails;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * google支付
 *
 */
public class JaldaNixGoogleInAppPurchaseV3 extends Activity {
    // The helper object
    public static IabHelper mHelper;

    /**
     * 执行google支付流程
     *
     * @param context
     * @param productId
     * @param pay_ext
     * @param serverId
     * @param googleplayv3Listener
     */
 public static void googleInAppPurchasev3(final Context context, final String productId, String pay_ext, String serverId, JaldaNix.IGoogleInAppPurchaseV3Listener googleplayv3Listener){
    	
         // Only exceptions thrown while this method is still running, such as during the key
         // lookup or helper creation, reach the catch blocks below; anything thrown later inside
         // the listeners does not come back through this try.
         try {
             SGLog.i("开始调用googleInAppPurchasev3()方法");
             SGLog.i("Creating IAB helper."+productId);
             /**google_play_key为空时从数据库拿*/
             if(JaldaNixAdstrack.google_play_key==null&&JaldaNix.db!=null){
             	// Entered only when the static key is still null, a database exists and
             	// isHaveColumn returns false; the key read here is cached in the static field, so
             	// later calls skip this lookup.
             	if(!JaldaNix.db.isHaveColumn(JaldaNixUnionConfig.segment, JaldaNixUnionConfig.googleplay_channel)){//表里面没有对应的列
             		SGLog.i("sqlite中有googleplay对应的数据");
             		HashMap googleplay_channel_map = JaldaNixDBHelper.select_defaultunionConfig_allvalue(JaldaNixUnionConfig.segment, JaldaNixUnionConfig.googleplay_channel);					//获取渠道配置
             		// If the map has no "number1" entry, get returns null and toString throws
             		// NullPointerException, which the outer catch handles by closing the dialog
             		// and the activity.
             		JaldaNixAdstrack.google_play_key=googleplay_channel_map.get("number1").toString();
             		SGLog.i("从数据库取googleplay数据："+googleplay_channel_map.get("number1").toString());
             	}
				
			}else {
				// Also reached when the key is null but JaldaNix.db is null, in which case the
				// null key goes to the helper unchanged.
				SGLog.i("从网络取googleplay对应的数据");
				SGLog.i("从网络取googleplay对应的数据："+JaldaNixAdstrack.google_play_key);
			}
             // A new helper replaces any earlier mHelper on every call, so a callback from an
             // earlier purchase that checks mHelper sees this new instance rather than null.
             SGLog.i("google_play_key:"+JaldaNixAdstrack.google_play_key);
             //设置Google Payment
             mHelper = new IabHelper(context, JaldaNixAdstrack.google_play_key);
             // enable debug logging (for a production application, you should set this to false).
             mHelper.enableDebugLogging(true);
             SGLog.i("Starting setup.");
             SGLog.i("Starting setup mHelper:"+mHelper);
             SGLog.i("Starting setup context:"+context);
             // Start setup. This is asynchronous and the specified listener will be called once setup completes.
             mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                 // Runs once setup completes; each failure path from here on reports code 1 to the
                 // caller's listener, stops the progress dialog and finishes the activity.
                 public void onIabSetupFinished(IabResult result) {
                	 SGLog.i("Setup finished."+productId);
                     if (!result.isSuccess()) {
     					googleplayv3Listener.onComplete(1, "支付初始化失败");
                     	JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                     	((Activity)context).finish();
                         // Oh noes, there was a problem.
                         SGLog.i("Problem setting up in-app billing:" + result);
                         return;
                     }
                     // Have we been disposed of in the meantime? If so, quit.
                     if (mHelper == null){
                    	 // mHelper is static and may have been cleared since setup began;
                    	 // returning here leaves the dialog and the activity as they are.
                    	 return;
                     }
                     // IAB is fully set up. Now, let's get an inventory of stuff we own.
                     SGLog.i("Setup successful. Querying inventory." + productId);
                     // The query asks only for this one SKU, so the inventory can hold at most
                     // this product's details and an owned purchase of it.
                     ArrayList<String> skuList = new ArrayList<String>();
                     skuList.add(productId);
                     // The true argument asks for SKU details as well as owned purchases; the
                     // price fields set below depend on those details.
                     mHelper.queryInventoryAsync(true, skuList,new IabHelper.QueryInventoryFinishedListener() {
							
							@Override
							public void onQueryInventoryFinished(IabResult result,
									Inventory inventory) {
								SGLog.i("Query inventory finished." + productId);
								SGLog.i("Query inventory finished."+inventory);
								if (mHelper == null){
									return;
								}
								
								// Is it a failure?
								if (result.isFailure()) {
									SGLog.i("Query inventory finished." + productId+",data"+result);
			    					// A failed query ends the flow before any purchase or consume
			    					// is attempted.
			    					googleplayv3Listener.onComplete(1, "查询失败");
									JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									((Activity)context).finish();
									return;
								}
								else {
									SGLog.i("Query inventory was successful--." + productId);
									Purchase myPurchase=null;
									// An owned purchase of this product means an earlier purchase
									// was never consumed; it is consumed below instead of starting
									// a new purchase.
									if(inventory.hasPurchase(productId)){
										myPurchase= inventory.getPurchase(productId);
										SGLog.i(" myPurchase:"+ myPurchase);
										if(myPurchase!=null){
											SGLog.i("Query inventory was successful myPurchase=====");
											SGLog.i(" myPurchase.itemType():"+ myPurchase.getItemType());
											SGLog.i(" myPurchase.getOrderId():"+ myPurchase.getOrderId());
											SGLog.i(" myPurchase.getOriginalJson():"+ myPurchase.getOriginalJson());
											SGLog.i(" myPurchase.getPurchaseState():"+ myPurchase.getPurchaseState());
											SGLog.i(" myPurchase.getPurchaseTime():"+ myPurchase.getPurchaseTime());
											SGLog.i(" myPurchase.getSku():"+ myPurchase.getSku());
											SGLog.i(" myPurchase.getToken():"+ myPurchase.getToken());
											SGLog.i(" myPurchase.getSignature():"+ myPurchase.getSignature());
											SGLog.i(" myPurchase.getPackageName():"+ myPurchase.getPackageName());
											SGLog.i(" myPurchase.getDeveloperPayload():"+ myPurchase.getDeveloperPayload());
										}
									}
                                    if(inventory.hasDetails(productId)){
                                    	SkuDetails skuDetails=inventory.getSkuDetails(productId);
                                    	SGLog.i("skuDetails my:"+ skuDetails);
                                    	if(skuDetails!=null){
                        					SGLog.i("Query inventory was successful skuDetails=====");
                        					SGLog.i("skuDetails.getDescription():"+ skuDetails.getDescription());
                            				SGLog.i("skuDetails.getPrice():"+ skuDetails.getPrice());
                            				SGLog.i("skuDetails.getSku():"+ skuDetails.getSku());
                            				SGLog.i("skuDetails.getTitle():"+ skuDetails.getTitle());
                            				SGLog.i("skuDetails.getType():"+ skuDetails.getType());
                            				SGLog.i("skuDetails.getType():"+ skuDetails.getType());
                            				SGLog.i("skuDetails.getPriceCurrencyCode():"+ skuDetails.getPriceCurrencyCode());
                            				SGLog.i("skuDetails.getPriceAmountMicros():"+ skuDetails.getPriceAmountMicros());
                            				// The price is stored in static fields that the
                            				// consume callbacks, adPurchase and the server
                            				// notification read later; if no details come back,
                            				// these keep a previous call's values or their
                            				// defaults.
                            				pay_currency= skuDetails.getPriceCurrencyCode();
                                    		amount=skuDetails.getPriceAmountMicros();
                                    		// Micros are millionths of the currency unit, so
                                    		// 4990000 becomes 4.99 and pay_amount becomes "4.99";
                                    		// a whole price such as 5000000 becomes "5.0".
                                    		double price = (double) amount/ (double) 1000000;  
                                    		pay_amount = Double.toString(price); 
                            				
                            			}
                                    }
									// The two branches on myPurchase exclude each other: an owned
									// purchase is consumed, and otherwise a new purchase flow
									// starts.
									if(myPurchase!=null){
										// verifyDeveloperPayload always returns true, so this
										// never stops the flow.
										if (!verifyDeveloperPayload(myPurchase)) {
											return;
										}
										if (mHelper != null){
											// Clears the helper's in-progress marker left by the
											// inventory query, so the consume call made from
											// inside that query's callback can start.
											mHelper.flagEndAsync();
										}
										mHelper.consumeAsync(inventory.getPurchase(productId),new IabHelper.OnConsumeFinishedListener() {
											@Override
											public void onConsumeFinished(Purchase purchase, IabResult result) {
												SGLog.i("Consumption finished. Purchase: " + purchase + ", result: " + result);
												// The pay mark and the purchase log are written
												// before the consume result or mHelper is checked,
												// so they are recorded even when consumption fails.
												JaldaNixPurchasePayMark.lemongamePurchasePayMark(pay_ext,pay_amount, pay_currency,serverId,purchase);
												JaldaNix.instaceManage.LemonGamePurchaseLogManage(context,pay_ext,pay_amount, pay_currency,serverId,purchase.getSku(),purchase.getPackageName(),purchase.getOrderId(),purchase.getToken());
												if (mHelper == null){
													return;
												}
												// Only a successful consume leads to the server
												// notification; on failure the UI closes and the
												// failure is recorded, and the caller's listener is
												// not called on this path.
												if (result.isSuccess()) {
													LemonGameGooglePlayV3_ConsumeFinish(context,serverId,purchase,pay_ext);

												} 
												else {
													JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
													((Activity)context).finish();
													SGLog.i("Consumption error.");
													JaldaNixPurchaseFailed.LemonGamepurchasefailed(pay_ext, serverId, purchase, result);
												}
												SGLog.i("End consumption flow.");
											}
										});
									}
									if(myPurchase==null){
					                    if (mHelper != null) mHelper.flagEndAsync();
					                    // The purchase UI runs in the given Activity, and the
					                    // result comes back through onIabPurchaseFinished below;
					                    // the empty last argument is the developer payload, which
					                    // verifyDeveloperPayload does not check.
					                    mHelper.launchPurchaseFlow((Activity) context, productId, 10001,
					                            new IabHelper.OnIabPurchaseFinishedListener() {
					                                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
					                                	SGLog.i("Purchase finished: " + result + ", purchase: " + purchase);
	
					                                    if (mHelper == null){
					                                		return;
					                                	}
					                                    // A successful purchase first sends the ad purchase
					                                    // event, using the price from the inventory query,
					                                    // and then goes on to consumption below.
					                                    if (result.isSuccess()) {
					                                    	adPurchase(context,productId, pay_currency, pay_amount,JaldaNixGoogleInAppPurchaseV3.amount);
					                                    }
					                                    else if (result.isFailure()) {
					                                    	// A failure passes the IabResult text as the message
					                                    	// with code 1, and shows a localized error toast
					                                    	// before closing.
					                                    	googleplayv3Listener.onComplete(1, result+"");
					                                        JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper.getStringResIDByName(context, "get_skudetails_error")));
					                                        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
					                                		((Activity) context).finish();
					                                		return;
					                                    }

					                                    if (!verifyDeveloperPayload(purchase)) {
					                            			SGLog.i("!verifyDeveloperPayload(purchase)");
					                                    	return;
					                                    }
					                                    SGLog.i("Purchase successful.");
					                                	SGLog.i("sku:"+ purchase.getSku());
					                                	SGLog.i("token:"+ purchase.getToken());
					                        			SGLog.i("json:" + purchase.getOriginalJson());
					                        			SGLog.i("orderid:"+ purchase.getOrderId());
					                        			SGLog.i("Purchase successful finish.");
					                                    // Consumption starts only when the returned SKU
					                                    // matches the requested product; the nested callback
					                                    // then follows the same steps as the recovery path:
					                                    // record, recheck mHelper, and notify the server on
					                                    // success.
					                                    if (purchase.getSku().equals(productId)) {
					                                    	SGLog.i("Purchase. Starting consumption.");
					                                        mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
					                                            public void onConsumeFinished(Purchase purchase, IabResult result) {
					                                            	SGLog.i("Consumption finished. Purchase: " + purchase + ", result: " + result);
					                                            	SGLog.i("sku:"+ purchase.getSku());
					                                            	SGLog.i("token:"+ purchase.getToken());
					                                    			SGLog.i("json:" + purchase.getOriginalJson());
					                                    			SGLog.i("orderid:"+ purchase.getOrderId());
					                                    			SGLog.i("consumAsync successful finish.");
					                                            	JaldaNixPurchasePayMark.lemongamePurchasePayMark(pay_ext, pay_amount, JaldaNixGoogleInAppPurchaseV3.pay_currency,serverId,purchase);
					                                            	JaldaNix.instaceManage.LemonGamePurchaseLogManage(context,pay_ext,pay_amount, pay_currency,serverId,purchase.getSku(),purchase.getPackageName(),purchase.getOrderId(),purchase.getToken());
					                                                if (mHelper == null){
					                            						return;
					                            					}
					                                                // 消耗成功
					                                                if (result.isSuccess()) {
					                                                    // 开服通知，cp通知游戏道具充值
					                                                    LemonGameGooglePlayV3_ConsumeFinish(context,serverId,purchase,pay_ext);
					                                                } else {
					                                                    // 错误处理
					                                					JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
					                                					((Activity)context).finish();
					                                                    SGLog.i("Consumption error.");
					                                                    // The failure is recorded together with the purchase
					                                                    // and the consume result; the server notification is
					                                                    // skipped on this path.
					                                                    JaldaNixPurchaseFailed.LemonGamepurchasefailed(pay_ext, serverId, purchase, result);
					                                                }
					                                                SGLog.i("End consumption flow.");
					                                            }
					                                        });
					                                    }
					                                }
					                            }, "");
										
									}
								}
							}
						});//异步查询
                 }
             });//设置google支付结束   
         }
         catch(IllegalStateException e){    
             // Both handlers do the same cleanup; a null context skips it, and the isFinishing
             // check avoids finishing an activity that is already closing.
             JaldaNixExceptionUtil.handle(e);
             SGLog.i("google支付出现异常...1");
         	 //停止进度展示
             if (context!=null&&!((Activity)context).isFinishing()) {
             	JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
             	((Activity)context).finish();
			}
         } catch (Exception e) {
			JaldaNixExceptionUtil.handle(e);
			SGLog.i("google支付出现异常...2");
         	 //停止进度展示
             if (context!=null&&!((Activity)context).isFinishing()) {
             	JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
             	((Activity)context).finish();
			}
		}
	}
 //验证付款推送广告数据
    static String pay_currency;
    /**
     * Price in currency units as text, derived from amount during the inventory query.
     */
    static String pay_amount;
    /**
     * Raw price in micros, as reported by the SKU details.
     */
    static int amount;
    /**
     * Reads the payload but always returns true, so every purchase passes; both purchase paths
     * call it before consuming.
     */
    static boolean verifyDeveloperPayload(Purchase p) {
          p.getDeveloperPayload();

          // developerpayload暂不校验，始终通过
          return true;
      }
  
//google支付推送广告数据
public static void adPurchase(Context context,String itemId,String pay_currency,String pay_amount,int amount){
	// itemId is only logged; AdjustPurchase receives just the price text and the currency.
	SGLog.i("LemonAD商品ID：" + itemId);
	SGLog.i("LemonAD货币类型：" + pay_currency);
	SGLog.i("LemonAD货币钱数：" + pay_amount);
	JaldaNixADFunction.AdjustPurchase(pay_amount,pay_currency);
}


    /**
     * 服务器开服通知
     *
     * @param context
     * @param serverId
     * @param p
     * @param pay_ext
     */
    static void LemonGameGooglePlayV3_ConsumeFinish(final Context context, String serverId, Purchase p,String pay_ext) {
        // Called only after a successful consume; it posts the purchase to the server and turns
        // the reply into the final result on JaldaNix.googleplayv3Listener, the static listener
        // rather than the one passed to googleInAppPurchasev3.
        SGLog.i("Consumption successful. Provisioning.");

        String lmcbotType = "13";
        // User identity comes from static JaldaNix fields set elsewhere; any of them still null at
        // this point is put into the bundle as null.
        Bundle params = new Bundle();
        params.putString("uid", JaldaNix.LOGIN_AUTH_USERID);
        params.putString("udid2", JaldaNix.LMGooggleID);
        params.putString("product_id", JaldaNix.GAME_ID);
        params.putString("cpsid", JaldaNix.UNION_ID);
        params.putString("game_code", JaldaNix.GAMECODE);
        params.putString("v", "Android1.1.1");
        params.putString("sign", JaldaNix.LOGIN_AUTH_TOKEN);
        params.putString("pay_ext", pay_ext);
        params.putString("domain", JaldaNixURLMessage.domain_mobPay);
        params.putString("cid", lmcbotType);
        // pay_amount and pay_currency come from the static fields set by the inventory query, not
        // from the purchase, so that query must have run for this product first.
        params.putString("pay_amount", pay_amount);
        params.putString("pay_currency", pay_currency);
        params.putString("server_id", serverId);

        // The SKU, package name and token sent here are the same three values passed to the
        // purchase verification when the server replies 104 or 105.
        params.putString("item", p.getSku());
        params.putString("package_name", p.getPackageName());
        params.putString("orderId", p.getOrderId());
        params.putString("token", p.getToken());
        SGLog.i("2222222222");
        SGLog.e("uid:" + JaldaNix.LOGIN_AUTH_USERID);
        SGLog.e("product_id:" + JaldaNix.GAME_ID);
        SGLog.e("union_id:" + JaldaNix.UNION_ID);
        SGLog.e("game_code:" + JaldaNix.GAMECODE);
        SGLog.e("sdk:Android1.1.1");
        // 登录令牌不写入日志
        SGLog.e("sign:" + (JaldaNix.LOGIN_AUTH_TOKEN != null ? "***" : null));
        SGLog.e("server_id:" + serverId);

        SGLog.e("item:" + p.getSku());
        SGLog.e("package_name:" + p.getPackageName());
        SGLog.e("orderId:" + p.getOrderId());
        SGLog.e("token:" + p.getToken());

        try {
        	// The request is asynchronous: this try only catches errors raised while starting it,
        	// and the server's reply arrives in onComplete.
        	JaldaNix.asyncRequest(JaldaNixURLMessage.GOOGLEPLAYV3_CALLBACK_URL, params, "POST",new JaldaNix.IRequestListener() {
        		@Override
        		public void onComplete(int mCode, String mMsg, String cCode) {
        			// The dialog and the activity close for every server reply before the code is
        			// checked, so the branches below only decide what the listener is told.
        			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
    				((Activity)context).finish();
        			try {
        				SGLog.i("code:"+mCode);
        				SGLog.i("msg:"+mMsg);
        				// Code 0 becomes listener code 0; 104 or 105 report failure and then start
        				// a verification call; any other code reports a plain failure.
        				if (mCode == 0) {
        					JaldaNix.googleplayv3Listener.onComplete(0,"支付成功");
    	                	//停止进度展示
    	                    if (context!=null) {
    	                    	JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
    	                    	((Activity)context).finish();
    						}
    	                } else if (mCode == 104||mCode==105) {
    	                	JaldaNix.googleplayv3Listener.onComplete(1,"验证票据失败");
    	                	//返回104或者105时，SDK去google校验一次该购买
    	                    JaldaNixGooglePurchaseVerify.LemonGameGooglePurchaseVerify(p.getSku(), p.getPackageName(), p.getToken());
    	                }  else {
        					JaldaNix.googleplayv3Listener.onComplete(1,"支付失败");
    	                }
        			}catch(Exception e){
        				SGLog.e("google支付出现异常...3");
        				JaldaNixExceptionUtil.handle(e);
        			}
        		}
        		@Override
        		public void onIOException(IOException e) {
        			// Transport errors are only printed; on these paths no listener is called and
        			// the dialog and the activity are left as they are.
        			e.printStackTrace();
        		}
        		@Override
        		public void onFileNotFoundException(FileNotFoundException e) {
        			e.printStackTrace();
        		}
        		@Override
        		public void onMalformedURLException(MalformedURLException e) {
        			e.printStackTrace();
        		}
        	});
        }catch (Exception e) {
        	SGLog.e("google支付出现异常...4");
        	JaldaNixExceptionUtil.handle(e);
		}
    }
}
