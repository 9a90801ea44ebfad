/*
 * Builds a signed ticket request from a Bundle of parameters, sends it on a background thread and
 * checks the MD5 signature of the server's reply. The cert, an MD5 of the app key, the secret and
 * an optional uid, is the shared secret for both directions: toJson signs the outgoing payload
 * with it, and sendTicket recomputes the reply's signature with it. The uid must be set before
 * toJson runs, because setUid regenerates cert. Results and checked failures reach the caller only
 * through the listener.
 */
package com.common.rsa;

import android.os.Bundle;
import android.util.Log;

import com.common.log.SGLog;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JaldaNixTicket {
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";
	private String uid = "";
	public String cert;
	private int code;
	private String message;
	private String sData;
	private String sign;
	private Bundle params;
	private static final String TAG =  "JaldaNixTicket";
	
	public JaldaNixTicket(){
		generateCert();
	}
	
	public void setUid(String uid){
		this.uid = uid;
		generateCert();
	}
	/**
	 * Runs on construction and on every setUid, so cert always matches the current uid; for
	 * example, uid "42" hashes APP_KEY+APP_SECRET+"42", and an empty uid hashes only the key and
	 * secret.
	 */
	private void generateCert(){
		String str = APP_KEY + APP_SECRET;
		if(uid!=null&&!uid.equals("")){
			str += uid;
		}
		cert = JaldaNixUtil.md5(str);
	}
	public void setParams(Bundle params){
		this.params = params;
	}
	public void setCode(int code){
		this.code = code;
	}
	public int getCode(){
		return this.code;
	}
	public void setMessage(String msg){
		this.message = msg;
	}
	public String getMessage(){
		return this.message;
	}
	public void setSData(String sData){
		this.sData = sData;
	}
	public String getSData(){
		return this.sData;
	}
	public void setSign(String sign){
		this.sign = sign;
	}
	public String getSign(){
		return this.sign;
	}
	/**
	 * A null Bundle yields an empty "data" object, and an entry that JSONObject rejects is skipped
	 * after its stack trace is printed.
	 */
	private JSONObject paramToJsonData(Bundle params) {
		JSONObject data = new JSONObject();  
		if(params != null){
			Set<String> keysSet = params.keySet();  
			for(String key:keysSet){
				try {
					data.put(key, params.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}
		// wrap the parameters together with platform and SDK version
		JSONObject outData = new JSONObject();
		try {
			outData.put("data",data);
			outData.put("plat","android");
			outData.put("sdk_version","Android1.1.1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outData;
	}
	public String toJson(){
		JSONObject json = new JSONObject();
		JSONObject jsonData = paramToJsonData(this.params);
		try {
			json.put("uid", this.uid);
			json.put("app_key", APP_KEY);
			// The hash covers cert followed by the exact string form of ticket_sdata, so the
			// receiver must hash that same serialization.
			json.put("ticket_sign", JaldaNixUtil.md5(cert+jsonData.toString()));
			json.put("ticket_sdata", jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Cuts the raw text of ticket_sdata out of the response, so the bytes hashed are the ones the
	 * server signed. It expects ticket_sdata to come directly before ticket_sign with no
	 * whitespace between them, and it uses the first match of each marker.
	 */
	public static String extractTicketSdata(String str){
		String beginStr = "\"ticket_sdata\":";
		String endStr = ",\"ticket_sign\":";
		int begin = str.indexOf(beginStr);
		begin = begin + beginStr.length();
		int end = str.indexOf(endStr);
		String subStr = str.substring(begin,end);
		Log.i(TAG, "extractTicketSdata:"+subStr);
		return subStr;
	}
	public static void sendTicket(final String requestUrl,final Bundle params, final String httpMethod,
			final JaldaNix.ITicketRequestListener listener){
		
		// An empty url is only logged, and no listener method is called.
		if(requestUrl.equals("")){
			SGLog.e("Async request url is empty.");
			return;
		}
		// The call returns at once, and every listener callback runs on this new thread, not on
		// the caller's thread.
		new Thread(){
			@Override
			public void run(){
				try {
					JaldaNixTicket ticket = new JaldaNixTicket();
					String uid = "";
					if(params!=null){
						uid = params.getString("uid");
						if(uid!=null&&!uid.equals("")){
							ticket.setUid(uid);
						}
					}
					ticket.setParams(params);
					Bundle data = new Bundle();
					data.putString("ticket", ticket.toJson());
					String response = JaldaNixUtil.openUrl(requestUrl, httpMethod,data, "");
					Log.i(TAG, "sendTicket Response:"+response);
					JSONObject json = new JSONObject(response);
					JSONObject ticketJson = json.getJSONObject("ticket");
					int code = ticketJson.getInt("code");
					String msg = ticketJson.getString("msg");
					String ticket_sdata = ticketJson.getString("ticket_sdata");
					String ticket_sign = ticketJson.getString("ticket_sign");
					String ticket_sdata2 = JaldaNixTicket.extractTicketSdata(response);
					// The expected signature is MD5 of cert, the raw sdata, code and msg joined in
					// that order; for example, code 0 and msg "ok" append "0ok".
					String my_sign = JaldaNixUtil.md5(ticket.cert+ticket_sdata2+code+msg);
					if(ticket_sign.equals(my_sign)){
						SGLog.i("验证签名成功");
					}else{
						SGLog.i("验证签名失败");
						// A mismatch is reported through onComplete as code -1, not as an
						// exception, and the server's sdata and sign are still passed on.
						code = -1;
						msg = "验证签名失败";
					}
					ticket.setCode(code);
					ticket.setMessage(msg);
					ticket.setSData(ticket_sdata);
					ticket.setSign(ticket_sign);
					listener.onComplete(ticket);
				} catch (FileNotFoundException ex) {
					SGLog.e("onFileNotFoundException:" + ex.getMessage());
					listener.onFileNotFoundException(ex);
				} catch (MalformedURLException ex) {
					SGLog.e("MalformedURLException:" + ex.getMessage());
					listener.onMalformedURLException(ex);
				} catch (IOException ex) {
					SGLog.e("IOException:" + ex.getMessage());
					listener.onIOException(ex);
				} catch (JSONException ex){
					SGLog.e("JSONException:" + ex.getMessage());
					listener.onJSONException(ex);
				}
			}
		}.start();
	}
}
