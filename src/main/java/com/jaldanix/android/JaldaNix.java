/*
 * Holds the SDK's process-wide state in public static fields and exposes its entry points. init
 * must run first. It records the game id, game code, cps id, app version and language, and loads
 * the URL settings for that language. It then opens the database and purchase-log singletons,
 * builds main-looper Handlers, and passes the caller's listener to JaldaNixAdstrack for the init
 * request. Later calls read that state: asyncRequest picks signed or plain transport from
 * JaldaNixAdstrack.LemonRsaORNot, and the web pages build their query from the login fields that a
 * login listener fills.
 */
package com.jaldanix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.adjust.sdk.Adjust;
import com.chartboost.sdk.Chartboost;
import com.common.handler.JaldaNixHandlerManage;
import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.language.JaldaNixLanguageEnv;
import com.common.log.SGLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.rsa.JaldaNixTicket;
import com.common.utils.JaldaNixExceptionUtil;
import com.common.utils.JaldaNixGetCpsID;
import com.db.sqlite.JaldaNixDBHelper;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.android.iap.googleinapp.JaldaNixGooglePlayV3Activity;
import com.jaldanix.android.iap.googleinapp.purchasefile.JaldaNixPurchaseLogManager;
import com.jaldanix.android.iap.googleinapp.purchasefile.JaldaNixPurchaseLogSaveToFile;
import com.jaldanix.android.lanrevan.JaldaNixLanreVan;
import com.jaldanix.android.webview.personcenter.JaldaNixWebviewPersonCenter;
import com.jaldanix.android.webview.purchase.JaldaNixWebviewPurchase;
import com.jaldanix.stargamelogin.notice.JaldaNixSGNotice;
import com.facebook.FacebookSdk;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@category SDK入口：初始化、网络请求与各功能页面
 */
public class JaldaNix {

	/**
	 * db and the two Handlers assigned in init are null until init runs, so touching them earlier
	 * throws NullPointerException.
	 */
	public static JaldaNixDBHelper db;
	public static Handler LemonGameHandler;
	public static Handler LemonGameHandlerStart;
	public static Handler LemonGameHandlerResume;

	public static String GAME_ID = "";
	public static String GAMECODE = "";
	public static String UNION_ID = "";
	public static String ClientVersion = "";
	public static String User_Lang = "";
	public static String LMGooggleID = "";

	/**
	 * These stay empty until a login succeeds; JaldaNixTwitterLoginListener stores user_id and
	 * sign here, and webQuery sends them as uid and sign.
	 */
	public static String LOGIN_AUTH_USERID = "";
	public static String LOGIN_AUTH_TOKEN = "";
	public static String LOGIN_AUTH_DATA = "";

	public static final String ActionNameInit = "init";
	public static final String ActionNameRegist = "regist";
	public static final String ActionNameAutoRegist = "autoregist";

	public static JaldaNixPurchaseLogSaveToFile Log_instace;
	public static JaldaNixPurchaseLogManager instaceManage;

	/**
	 * Each field holds one callback, so a later call to webPersonCenter, webPurchase or
	 * googleInAppPurchasev3 replaces the earlier one.
	 */
	public static IGoogleInAppPurchaseV3Listener googleplayv3Listener;
	public static ILemonLoginCenterListener iLemonLoginCenterListener;
	public static IWebPersonCenterListener web_Person_CenterListener;
	public static IPurchaseListener PURCHASE_LISTENER;

	public interface ILemonLoginCenterListener {
		void onComplete(String type, int code, String msg, String data);
	}

	/**
	 * Result contract for asyncRequest: onComplete gets the server's code, msg and data, or code
	 * -2 with the parser's message when the response is not the expected JSON. Transport failures
	 * go to the three exception methods.
	 */
	public interface IRequestListener {
		void onComplete(int code, String message, String data);

		void onIOException(IOException e);

		void onFileNotFoundException(FileNotFoundException e);

		void onMalformedURLException(MalformedURLException e);
	}

	public interface IRequestWithoutTicketListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onFileNotFoundException(FileNotFoundException e);

		void onMalformedURLException(MalformedURLException e);
	}

	public interface IRequestUploadListener {
		void onComplete(int code, String message);
	}

	public interface ITicketRequestListener {
		void onComplete(JaldaNixTicket ticket);

		void onIOException(IOException e);

		void onFileNotFoundException(FileNotFoundException e);

		void onMalformedURLException(MalformedURLException e);

		void onJSONException(JSONException e);
	}

	public interface IInitCallbackListener {
		void onComplete(int code, String msg);
	}

	public interface ILogoutListener {
		void onComplete(int code, String msg);
	}

	public interface IWebPersonCenterListener {
		void oncomplete(int code, String msg);
	}

	public interface IGoogleInAppPurchaseV3Listener {
		void onComplete(int code, String msg);
	}

	public interface IPurchaseListener {
		void onComplete(int code, String msg);
	}

	/**
	 * SDK初始化：游戏信息、语言与地址、数据库、Handler，然后请求联运配置
	 */
	public static void init(final Activity activity, String gameId, String gameCode,
			IInitCallbackListener listener) {
		GAME_ID = gameId;
		GAMECODE = gameCode;
		UNION_ID = String.valueOf(JaldaNixGetCpsID.getCPSID(activity));
		// A failed version lookup is only logged, leaving ClientVersion at its previous value (""
		// on first use).
		try {
			ClientVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			JaldaNixExceptionUtil.handle(e);
		}
		User_Lang = JaldaNixLanguageEnv.getLanguageEnv(activity);
		// Runs after User_Lang is set because it takes that value; the web pages later read their
		// addresses from JaldaNixURLMessage.
		JaldaNixURLMessage.getUrlMessage(User_Lang);
		db = JaldaNixDBHelper.getInsatnce(activity);
		Log_instace = JaldaNixPurchaseLogSaveToFile.getInsatnce(activity);
		instaceManage = JaldaNixPurchaseLogManager.getInsatnce(activity);
		JaldaNixHandlerManage.LemonGame_HandlerManage(activity);
		// These Handlers are bound to the main looper, so the Chartboost, Adjust and Facebook
		// calls run on the main thread whichever thread sends the message. They capture the
		// Activity passed to init, so later messages act on that Activity.
		LemonGameHandlerStart = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == JaldaNixHandlerMessageNum.chartboostStarMsg) {
					Chartboost.onStart(activity);
				}
			}
		};
		LemonGameHandlerResume = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case JaldaNixHandlerMessageNum.chartboostResumeMsg:
					Chartboost.onResume(activity);
					break;
				case JaldaNixHandlerMessageNum.AdjustResumeMsg:
					Adjust.onResume();
					break;
				// The Facebook application id is set from JaldaNixAdstrack.AppId_fb before FBInit
				// runs.
				case JaldaNixHandlerMessageNum.facebookAdMsg:
					FacebookSdk.setApplicationId(JaldaNixAdstrack.AppId_fb);
					JaldaNixADFunction.FBInit(activity);
					break;
				default:
					break;
				}
			}
		};
		JaldaNixLanreVan.getInstance().initLanreVan(activity);
		// Last step: the caller's init listener is handed on here, so its result comes from
		// JaldaNixAdstrack after every field above is set.
		JaldaNixAdstrack.initGet_adsTrack(activity, GAME_ID, UNION_ID, ActionNameInit, listener);
	}

	/**
	 * 异步请求：LemonRsaORNot为1时走签名票据，否则普通表单请求，返回{"code","msg","data"}
	 */
	public static void asyncRequest(final String url, final Bundle params, final String method,
			final IRequestListener listener) {
		// When LemonRsaORNot equals 1, the request goes through JaldaNixTicket and the ticket is
		// mapped to code, message and data. Any other value opens a plain connection on a new
		// thread. Both paths report a JSON error as code -2.
		if (JaldaNixAdstrack.LemonRsaORNot == 1) {
			JaldaNixTicket.sendTicket(url, params, method, new ITicketRequestListener() {
				@Override
				public void onComplete(JaldaNixTicket ticket) {
					listener.onComplete(ticket.getCode(), ticket.getMessage(), ticket.getSData());
				}

				@Override
				public void onIOException(IOException e) {
					listener.onIOException(e);
				}

				@Override
				public void onFileNotFoundException(FileNotFoundException e) {
					listener.onFileNotFoundException(e);
				}

				@Override
				public void onMalformedURLException(MalformedURLException e) {
					listener.onMalformedURLException(e);
				}

				@Override
				public void onJSONException(JSONException e) {
					listener.onComplete(-2, e.getMessage(), "");
				}
			});
			// Returning here keeps the plain-request thread from also starting after the ticket
			// path.
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// Runs on a fresh thread, so listener methods are called off the main thread
					// and must post any UI work themselves.
					String response = JaldaNixUtil.openUrl(url, method, params, "");
					SGLog.i("asyncRequest Response:" + response);
					JSONObject json = new JSONObject(response);
					// code is required, and a missing code throws JSONException, reported as -2;
					// msg and data fall back to "" when absent. Example: {"code":0,"data":"x"}
					// gives onComplete(0, "", "x").
					listener.onComplete(json.getInt("code"), json.optString("msg"), json.optString("data"));
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e);
				} catch (IOException e) {
					listener.onIOException(e);
				} catch (JSONException e) {
					listener.onComplete(-2, e.getMessage(), "");
				}
			}
		}.start();
	}

	/**
	 * 异步请求，原样返回响应正文
	 */
	public static void asyncRequestWithoutTicket(final String url, final Bundle params,
			final String method, final IRequestWithoutTicketListener listener) {
		// Uses the same threading as the plain path of asyncRequest but parses nothing: the body
		// reaches the listener unchanged, and no JSONException can arise.
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(JaldaNixUtil.openUrl(url, method, params, ""));
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}

	public static void lemonNotice(Context context) {
		JaldaNixSGNotice.lemonGameNotice(context);
	}

	/**
	 * Builds the query shared by the web pages from the user id, token, game id, server id, role
	 * id and language, form-encoded by JaldaNixUtil.encodeUrl; before a login, uid and sign are
	 * empty.
	 */
	private static String webQuery(String serverId, String rId) {
		Bundle params = new Bundle();
		params.putString("uid", LOGIN_AUTH_USERID);
		params.putString("sign", LOGIN_AUTH_TOKEN);
		params.putString("product_id", GAME_ID);
		params.putString("server_id", serverId);
		params.putString("role_id", rId);
		params.putString("user_lang", User_Lang);
		return JaldaNixUtil.encodeUrl(params);
	}

	/**
	 * 个人中心页面
	 */
	public static void webPersonCenter(Context context, String serverId, String rId,
			IWebPersonCenterListener listener) {
		web_Person_CenterListener = listener;
		Intent intent = new Intent(context, JaldaNixWebviewPersonCenter.class);
		// The page URL is the configured address, then "?", then the query, passed to the Activity
		// in the personcenter_url extra.
		intent.putExtra("personcenter_url", JaldaNixURLMessage.WEB_USERCENTER_URL + "?" + webQuery(serverId, rId));
		context.startActivity(intent);
	}

	/**
	 * 网页支付页面
	 */
	public static void webPurchase(Context context, String serverId, String rId,
			IPurchaseListener listener) {
		PURCHASE_LISTENER = listener;
		Intent intent = new Intent(context, JaldaNixWebviewPurchase.class);
		// cpsid and game_code are appended as raw text after the encoded query, e.g.
		// "…?uid=7&…&cpsid=3&game_code=moearena".
		intent.putExtra("purchase_url", JaldaNixURLMessage.PURCHASE_URL + "?" + webQuery(serverId, rId)
				+ "&cpsid=" + UNION_ID + "&game_code=" + GAMECODE);
		context.startActivity(intent);
	}

	/**
	 * Google Play支付，结果转给支付页面的监听
	 */
	public static void googleInAppPurchasev3(Activity activity, String item, String sid, String pay_ext) {
		// The Google Play result is forwarded to whatever PURCHASE_LISTENER holds when it
		// completes and dropped when that is null, so a purchase started before webPurchase has
		// set a listener reports nothing.
		googleplayv3Listener = new IGoogleInAppPurchaseV3Listener() {
			@Override
			public void onComplete(int code, String msg) {
				if (PURCHASE_LISTENER != null) {
					PURCHASE_LISTENER.onComplete(code, msg);
				}
			}
		};
		Intent intent = new Intent(activity, JaldaNixGooglePlayV3Activity.class);
		intent.putExtra("productId", item);
		intent.putExtra("serverId", sid);
		intent.putExtra("pay_ext", pay_ext);
		activity.startActivity(intent);
	}
}
