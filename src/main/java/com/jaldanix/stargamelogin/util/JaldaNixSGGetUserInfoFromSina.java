package com.jaldanix.stargamelogin.util;

import com.common.https.StarGameHttpsUtil;
import com.common.utils.JaldaNixExceptionUtil;

import org.json.JSONObject;

public class JaldaNixSGGetUserInfoFromSina {
	private static final String TAG = "LemonGameSinaUserInfo";
	static String screen_name;

	/**
	 * Returns the Weibo screen_name for uid, or null when the request fails or the reply has no
	 * screen_name.
	 */
	public static String lemongameGetUserFromSina(String uid, String access_token) {
		screen_name = null;
		String response = StarGameHttpsUtil.HttpsGet("https://api.weibo.com/2/users/show.json?format=json&uid=" + uid + "&access_token=" + access_token);
		try {
			JSONObject jsonobject = new JSONObject(response);
			screen_name = jsonobject.getString("screen_name");
			
		} catch (Exception e) {
			JaldaNixExceptionUtil.handle(e);
		}
		return screen_name;

	}
}
