/*
 * Holds the endpoint URLs for OAuth sign-in, token exchange, user lookup and posting on Weibo,
 * Tencent Weibo, QQ, Facebook, Google and Twitter. Values ending in "?" are prefixes that callers
 * append an encoded query string to, and the rest are complete request targets. The fields are
 * public, static and not final, so any code reads them directly and a reassignment affects every
 * later caller.
 */
package com.torletor;

public class JaldaNixHttpConstant{
		

		 /**
		  * Authorize prefix; the query string follows the trailing "?" directly, with no separator
		  * added.
		  */
		 public static String SINA_TOKEN="https://api.weibo.com/oauth2/authorize?";
		 public static String SINA_ACCESS_TOKEN="https://api.weibo.com/oauth2/access_token?";
		 public static String sina_HTTP_share="https://api.weibo.com/2/statuses/update.json";
		 public static String requestForSinaSharePic="https://upload.api.weibo.com/2/statuses/upload.json";

		 public static String requestForSinaGetTokenInfo="https://api.weibo.com/oauth2/get_token_info";

		 public static String qqweiboRequestForCode="https://open.t.qq.com/cgi-bin/oauth2/authorize?";
		 public static String qqweiboRequestForaccesstoken="https://open.t.qq.com/cgi-bin/oauth2/access_token?";
		 public static String qqweiboRequestForShare="https://open.t.qq.com/api/t/add";
		 
		
		 public static String QQ_TOKEN="https://graph.qq.com/oauth2.0/authorize?";
		 public static String QQ_ACCESS_TOKEN="https://graph.qq.com/oauth2.0/token?";
		 public static String OpenidId_url="https://graph.qq.com/oauth2.0/me";
	
		
		
		 /**
		  * JaldaNixFaceBookHttpShareObject appends the encoded client_id, redirect_uri and scope,
		  * then loads the result in its sign-in WebView.
		  */
		 public static String fb_Token="https://www.facebook.com/dialog/oauth?";
		 /**
		  * The sign-in and the share append the encoded client id, redirect, secret and code
		  * after this prefix.
		  */
		 public static String fb_ACCESS_TOKEN="https://graph.facebook.com/oauth/access_token?";
		 public static String fb_user="https://graph.facebook.com/me";
		 /**
		  * Receives the POST with access_token and message that publishes the shared text.
		  */
		 public static String fb_share="https://graph.facebook.com/me/feed/";
		

	    
		
		 /**
		  * Scopes are separated by spaces here, unlike the comma list the Facebook sign-in sends.
		  */
		 public static  String googleScope = "email profile";
		
		 public static String requestForTokenUrl="https://accounts.google.com/o/oauth2/auth";
		 public static String requestForAccessToken="https://accounts.google.com/o/oauth2/token";
		 public static String requestForUserInfo="https://www.googleapis.com/oauth2/v1/userinfo";
		
	    
		 public static String twitterRequestForTokenUrl="https://api.twitter.com/oauth/request_token";
		 public static String twitterAuthorizeUrl="https://api.twitter.com/oauth/authorize";
		 public static String twitterAccessTokenUrl="https://api.twitter.com/oauth/access_token";
		 public static String twitterUpdateUrl="https://api.twitter.com/1.1/statuses/update.json";
		 public static String twitterUpdateWithMediaUrl="https://api.twitter.com/1.1/statuses/update_with_media.json";
		 public static String HTTP_TWITTER_CALLBACK_URL = "http://callback.example";

}
