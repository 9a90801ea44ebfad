/*
 * Sends one GET or POST with HttpURLConnection and returns the body read as UTF-8. Any exception
 * is logged through JaldaNixExceptionUtil and turns into a null result.
 */
package com.common.https;

import com.common.utils.JaldaNixExceptionUtil;
import com.jaldanix.android.JaldaNixUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *@category HTTPS(也可HTTP)请求，返回响应正文，失败返回null
 */
public class StarGameHttpsUtil {

	public static String HttpsPost(String url, String data) {
		return request(url, "POST", data);
	}

	public static String HttpsGet(String url) {
		return request(url, "GET", null);
	}

	private static String request(String url, String method, String data) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			// A body is written only when data is non-null, as a UTF-8 form; HttpsPost with null
			// data sends a POST with no body.
			if (data != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(data.getBytes("UTF-8"));
				os.close();
			}
			return JaldaNixUtil.read(conn.getInputStream());
		} catch (Exception e) {
			JaldaNixExceptionUtil.handle(e);
			return null;
		} finally {
			// disconnect sits in finally, so the connection is released on success and on failure
			// alike, after the body has been read.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
