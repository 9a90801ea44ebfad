/*
 * Helpers that build a daily purchase log file name, format one purchase as a text line, append it
 * to a file, read it back and upload it as multipart form data. checkTodayDate computes the same
 * date digits that createFileName puts before its first underscore, which lets a caller tell
 * today's file from older ones. Records end in a newline and are appended, so one file collects a
 * day's purchases one per line. sendFile makes a blocking HTTP request and must run off the main
 * thread. Failures in the I/O methods go to JaldaNixExceptionUtil.handle and show up as false, an
 * empty string or null.
 */
package com.jaldanix.android.iap.googleinapp.purchasefile;

import android.content.Context;
import android.util.Log;

import com.common.log.SGLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.utils.JaldaNixExceptionUtil;
import com.jaldanix.android.JaldaNix;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class JaldaNixPurchaseLogSaveToFile {
	/**
	 * Filled by getInsatnce; all the working methods are static, so this instance carries no
	 * state.
	 */
	public static JaldaNixPurchaseLogSaveToFile insatance;

	public JaldaNixPurchaseLogSaveToFile(Context context) {

	}
	
	public static  synchronized JaldaNixPurchaseLogSaveToFile getInsatnce(Context context) {
		if (insatance == null) {
			insatance = new JaldaNixPurchaseLogSaveToFile(context);
		}
		return insatance;
	}
	
	/**
	 * 检查今天的日期
	 */
	public static String checkTodayDate() {
		// The locale only changes calendar rules such as the first day of the week; the fields use
		// the device's default time zone. MONTH is zero-based, hence the + 1.
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Parts are not zero-padded, so a four-digit year gives six to eight digits depending on
		// the month and day.
		return "" + year + month + day;
	}
	
	/**
	 * 将文件名字保存到StringBuilder中
	 */

	public static StringBuilder createFileName(Context context) {
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		StringBuilder sb_time = new StringBuilder();
		sb_time.append(year).append(month).append(day);

		StringBuilder sb_logname = new StringBuilder();
		// The name is the date digits, an underscore, JaldaNix.GAME_ID, another underscore and
		// .log. The date part is computed as in checkTodayDate, and context is unused.
		sb_logname.append(sb_time.toString()).append("_")
				.append(JaldaNix.GAME_ID).append("_").append(".log");
		return sb_logname;
	}

	/**
	 * 读取到的信息保存到String中
	 */
	public static String readStrFromGooglePlayConsume(Context context,String pay_ext,String pay_amount,String pay_currency,String serverId,String item,String package_name,String orderId,String token) {
		// Uses the default-locale calendar, unlike the file name, but the same default time zone.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		StringBuilder sb_time = new StringBuilder();
		// Time parts are unpadded and followed by Chinese unit characters, so hour 9, minute 5,
		// second 7 becomes 9时5分7秒.
		sb_time.append(year).append("年").append(month).append("月").append(day)
				.append("日").append(hour).append("时").append(minute)
				.append("分").append(second).append("秒");

		StringBuilder sb = new StringBuilder();
		// Fields are separated by " ; ", and the cid and pay_ext labels use a full-width colon
		// unlike the rest, which matters to anything that parses the log. The final newline keeps
		// appended records on separate lines.
		sb.append("googleplayconsume:").append(sb_time).append("  ")
				.append("product_id:").append(JaldaNix.GAME_ID).append(" ; ")
				.append("union_id:").append(JaldaNix.UNION_ID).append(" ; ")
				.append("game_code:").append(JaldaNix.GAMECODE).append(" ; ")
				.append("v:").append("Android1.1.1").append(" ; ")
				.append("sign:").append(JaldaNix.LOGIN_AUTH_TOKEN)
				.append(" ; ")
				.append("cid：").append(13).append(" ; ")
				.append("pay_ext：").append(pay_ext).append(" ; ")
				.append("pay_amount:").append(pay_amount).append(" ; ")
				.append("pay_currency:").append(pay_currency).append(" ; ")
				.append("server_id:").append(serverId).append(" ; ")
				.append("item:").append(item).append(" ; ")
				.append("package_name:").append(package_name).append(" ; ")
				.append("orderId:").append(orderId).append(" ; ")
				.append("token:").append(token).append(" ; ")
				.append("\n");
		return sb.toString();
	}

	/**
	 * 将获取到的信息保存到文件
	 */
	public static boolean saveToFile(Context context, String content, File file) {
		try {
			// true opens the file in append mode and creates it if absent; getBytes uses the
			// platform default charset.
			FileOutputStream fos = new FileOutputStream(file, true);
			fos.write(content.getBytes());
			fos.close();
			return true;
		} catch (Exception e) {
			JaldaNixExceptionUtil.handle(e);
		}
		// Reached only after an exception, and the manager uses false to skip the read-back.
		return false;
	}

	/**
	 * 读取文件
	 */
	public static String getInfoFromFile(Context context, File file) {
		// Stays empty when reading fails, so callers can take length() without a null check.
		String str = "";
		try {
			FileInputStream inStream = new FileInputStream(file);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int length = -1;
			// Reads in 1024-byte chunks until end of stream and holds the whole file in memory.
			while ((length = inStream.read(buffer)) != -1) {
				stream.write(buffer, 0, length);
			}
			stream.close();
			inStream.close();
			byte[] data = stream.toByteArray();
			str = new String(data);
		} catch (Exception e) {
			JaldaNixExceptionUtil.handle(e);
		}
		return str;
	}
	
	private static final String CHARSET = "utf-8"; // 设置编码
	private static final String TAG = "uploadFile";
	/**
	 * 10 * 10000 = 100000 ms, or 100 seconds, used as both the connect and the read timeout.
	 */
	private static final int TIME_OUT = 10 * 10000; // 超时时间

	public static String sendFile(Context context,File file) {
		String result = null;
		try {
			// Each part below starts with -- plus this boundary, and the body ends with
			// --boundary--; the same string goes in the Content-Type header.
			String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
			String PREFIX = "--";
			String endLine = "\r\n";
			final String CONTENT_TYPE = "multipart/form-data"; // 内容类型
			URL url = new URL(JaldaNixURLMessage.PURCHASE_LOG_FILE);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式

				conn.setRequestProperty("Charset", CHARSET); // 设置编码
				conn.setRequestProperty("connection", "keep-alive");

			conn.setRequestProperty("Content-Type", CONTENT_TYPE
					+ ";boundary=" + strBoundary);

			/**
			 * 当文件不为空时执行上传
			 */
			if (file != null) {
				/**
				 * 这里保存的是服务器需要的Paramenters
				 */
				DataOutputStream dos = new DataOutputStream(
						conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(strBoundary);
				sb.append(endLine);
				// The server receives the log under the field name purchase_log_file, with the
				// local file name, such as today's name from createFileName.
				sb.append("Content-Disposition: form-data; name=\"purchase_log_file\"; filename=\""
						+ file.getName() + "\"" + endLine);
				sb.append("Content-Type: application/octet-stream; charset="
						+ CHARSET + endLine);
				sb.append(endLine);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				is.close();
				// This CRLF ends the file part before the closing boundary line.
				dos.write(endLine.getBytes());
				byte[] end_data = (PREFIX + strBoundary + PREFIX + endLine)
						.getBytes();
				dos.write(end_data);
				dos.flush();
				/**
				 * 获取response响应码,200代表成功
				 */
				int res = conn.getResponseCode();
				Log.e(TAG, "response code:" + res);

				if (res == 200) {
					Log.e(TAG, "request success");
					InputStream input = conn.getInputStream();
					StringBuffer sb1 = new StringBuffer();
					int ss;
					// Each byte becomes one char, so only single-byte text comes back unchanged.
					while ((ss = input.read()) != -1) {
						sb1.append((char) ss);
					}
					result = sb1.toString();
					Log.e(TAG, "result : " + result);

				} else {
					Log.e(TAG, "request error");
				}

			}else{
				SGLog.e("file is NULL");
			}
		} catch (Exception e) {
			JaldaNixExceptionUtil.handle(e);
		}
		// Null when the file is null, the status is not 200, or any step threw.
		return result;
	}
	

}
