package com.common.parameter;

/**
 *@category 联运配置信息类
 */
public class JaldaNixUnionConfig {
	
	// /////////////////
	// 渠道统计所用的联运包名
	//////////////////
	// 出缺省包时，一定要设缺省的segment
	public static String segment = "DefaultUnionConfig";

	// /////////////////////////////////
	//    AdsConfig中的各项TAG
	// ////////////////////////////////

	// google plus登陆
	public static String googleplus_channel = "googleplus";

	// google scope需求列表
	public static String googleScope = "email profile";

	// googleplay登陆
	public static String googleplay_channel = "googleplay";

	// inmobi登陆
	public static String inmobi_channel = "inmobi";

	// facebook登陆
	public static String facebook_channel = "facebook";

	// twitter登陆
	public static String twitter_channel = "twitter";

	// twitter認証
	public static String oauthSignatureMethod = "HMAC-SHA1";

	// twitter版本
	public static String oauthVersion = "1.0";

	// chartboost登录
	public static String chartboost_channel = "chartboost";

	// appsFlyer登录
	public static String appsFlyer_channel = "appsFlyer";

	// PartyTrack登录
	public static String PartyTrack_channel = "PartyTrack";
}
