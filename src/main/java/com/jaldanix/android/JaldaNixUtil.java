/*
 * Helpers for HTTP and hashing. md5 gives lowercase hex, encodeUrl form-encodes a Bundle, openUrl
 * sends a blocking GET or POST built from that encoding, and read collects a stream as UTF-8 text.
 * openUrl lets I/O exceptions reach the caller, which is how JaldaNix.asyncRequest tells failure
 * kinds apart.
 */
package com.jaldanix.android;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.log.SGLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@category 网络请求与签名工具
 */
public class JaldaNixUtil {

	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff gives 0–255, so each byte prints as exactly two hex digits;
				// the 16-byte digest yields 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		try {
			// Keys come in whatever order keySet gives; values are turned into text with toString,
			// and null becomes an empty value. Example: a="x y", b=null gives "a=x+y&b=".
			for (String key : parameters.keySet()) {
				Object value = parameters.get(key);
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * 阻塞式HTTP请求：GET把参数放在查询串里，POST以表单提交
	 */
	public static String openUrl(String url, String method, Bundle params, String userAgent)
			throws MalformedURLException, IOException {
		String query = encodeUrl(params);
		boolean isGet = "GET".equalsIgnoreCase(method);
		if (isGet && query.length() > 0) {
			url = url + (url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?") + query;
		}
		SGLog.i(method + " URL: " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (!TextUtils.isEmpty(userAgent)) {
			conn.setRequestProperty("User-Agent", userAgent);
		}
		// Any method other than GET is sent as POST with the query as form body, even when that
		// query is empty.
		if (!isGet) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(query.getBytes("UTF-8"));
			os.close();
		}
		// An error status makes getInputStream throw an IOException (FileNotFoundException for
		// 404), which reaches the caller after disconnect runs.
		try {
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public static JSONObject parseJson(String response) throws JSONException {
		return new JSONObject(response);
	}
}
