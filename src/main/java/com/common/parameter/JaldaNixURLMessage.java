/*
 * Holds server endpoints and the request key as mutable statics that getUrlMessage fills for a
 * language tag, so callers read them only after that call. Until a tag matches, most fields keep
 * their empty-string defaults, but BIND_ACCOUNT_FastLogin, CHECK_USER_INFO and CHANGE_PWD have no
 * initializer and stay null.
 */
package com.common.parameter;

import com.jaldanix.android.JaldaNix;

import java.util.Locale;

/**
 *@category URL信息类
 **/
public class JaldaNixURLMessage {
	private static String TAG = "JaldaNixURLMessage";

	// Default Test key
	public static final String DEBUG_KEY = "88888888";// In Debug State
	// Mobile Key
	public static final String MOBILE_KEY = "";// In Mobile State
	
	/**
	 * KEY starts as MOBILE_KEY and changes only when getUrlMessage matches a tag.
	 */
	public static String KEY=MOBILE_KEY;//Default In Mobile State

	// Ads Configuration
	public static String ADS_CONFIGURATION="";

	// Purchase URL
	public static String PURCHASE_URL="";

	// update purchase log files
	public static String PURCHASE_LOG_FILE="";

	// Add Event Log
	public static String ADD_EVENT_LOG="";

	// Notice Message
	public static String REQUEST_NOTICE_MSG="";

	// Register by verifying registration code
	public static String REG_Code="";

	// 普通注册
	public static String API_REGIST_URL="";

	//domain P
	public static String domain_P="";
	
	//domain mobPay
	public static String domain_mobPay="";

	// 快速登录
	public static String API_FREGIST_URL="";

	// 普通登录
	public static String API_LOGIN_URL="";

	// URL of googleplay v3 API
	public static String GOOGLEPLAYV3_CALLBACK_URL="";

	public static String Google_Verify="";

	// 找回密码
	public static String API_FIND_PW_URL="";

	// 绑定账号
	public static String BIND_ACCOUNT_FastLogin;

	// 用户中心
	public static String WEB_USERCENTER_URL="";

	// 获取用户资料
	public static String CHECK_USER_INFO;

	// 修改密码
	public static String CHANGE_PWD;

	public static String UserAgree="";

	// 发送验证码
	public static String SendCode="";

	// 查询游戏点充值记录
	public static String PAY_MARK="";

	// 帮助中心
	public static String WEB_QUESTION_ASK_URL="";

	// 论坛
	public static String WEB_FORUM_URL="";

	// Facebook主页
	public static String WEB_FaceBook_URL="";

	// 游戏官网主页
	public static String WEB_HOME_URL="";

	//get url message
	public static void getUrlMessage(String language){
		// Only "zh-tw" and "th", in any letter case, fill the fields; any other tag leaves every
		// field as it was, and a null language throws NullPointerException. Locale.US makes the
		// lowercasing independent of the device locale.
		if (language.toLowerCase(Locale.US).equals("zh-tw")||language.toLowerCase(Locale.US).equals("th")) {// TW

			// The endpoints use two hosts: PAY_MARK, GOOGLEPLAYV3_CALLBACK_URL and Google_Verify
			// use the payment host, and the rest use the main one.
			API_FREGIST_URL = "https://p.vendor.example/apimob/fplay";
			BIND_ACCOUNT_FastLogin = "https://p.vendor.example/apimob/account";

			API_LOGIN_URL = "https://p.vendor.example/apimob/login";
			API_REGIST_URL = "https://p.vendor.example/apimob/regist";
			API_FIND_PW_URL = "https://p.vendor.example/user/findpwd";

			PAY_MARK = "https://mobpay.vendor.example/apimob/paymark";// TWPay
			GOOGLEPLAYV3_CALLBACK_URL = "https://mobpay.vendor.example/apimob/pay";// Google

			ADS_CONFIGURATION = "https://p.vendor.example/apimob/unionConfig";
		PURCHASE_URL = "https://p.vendor.example/pay/mpay";

		API_FREGIST_URL = "https://p.vendor.example/apimob/fplay";
		CHECK_USER_INFO = "https://p.vendor.example/apimob/userinfo";
		CHANGE_PWD = "https://p.vendor.example/apimob/changepwd";

		PURCHASE_LOG_FILE = "https://p.vendor.example/apimob/upload";
		ADD_EVENT_LOG = "https://p.vendor.example/apimob/addeventlog";
		REQUEST_NOTICE_MSG = "https://p.vendor.example/apimob/getNocice";
		REG_Code = "https://p.vendor.example/apimob/checkregcode";
		WEB_USERCENTER_URL = "https://p.vendor.example/user/tokenLogin";
			
			WEB_QUESTION_ASK_URL = "https://p.vendor.example/question/index";
			WEB_FORUM_URL = "https://forum.vendor.example";
			Google_Verify = "https://mobpay.vendor.example/apimob/googleverify";
			UserAgree = "https://vendor.example/article/protocol_vendor";
			SendCode = "https://p.vendor.example/apimob/sendcode";
			KEY="YOUR_API_KEY";
			// Both domains copy the value JaldaNix.GAME_ID has at the time of the call, so a later
			// change to it is not picked up.
			domain_P=JaldaNix.GAME_ID;
			domain_mobPay=JaldaNix.GAME_ID;
		}
	}
}
