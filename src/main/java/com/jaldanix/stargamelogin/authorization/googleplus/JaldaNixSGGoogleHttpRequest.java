/*
 * Runs the Google sign-in chain for the game login: requestForCode builds the authorization URL,
 * and the code it yields goes to requestForAccessToken, which POSTs it on a worker thread and then
 * calls requestForUserInfo, which calls googlePlusAutoRegister to register with the game server
 * and save the account. Each stage stops the progress dialog the previous stage started and
 * reports failure to the same login listener. Failures use negative codes: -1 bad JSON or non-200,
 * -2 I/O, -3 missing resource or empty body, -4 bad URL, -5 bad user-info JSON. The static
 * nick_name carries the display name from the user-info stage into the registration callback.
 */
package com.jaldanix.stargamelogin.authorization.googleplus;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.SGLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.utils.JaldaNixDeviceUtil;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.torletor.JaldaNixHttpConstant;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so no instance is needed and all logins in the process share nick_name.
 */
public class JaldaNixSGGoogleHttpRequest {
    private static final String TAG = "LemonGameGoogleHttpRequest";
    /**
     * Written in requestForUserInfo and read in googlePlusAutoRegister's success callback, so it
     * holds the name from the most recent user-info response when the database rows are written.
     */
    static  String nick_name;

    /**
     * Only builds and returns the authorization URL; it sends no request, and the caller must load
     * it and pass the returned code to requestForAccessToken.
     */
    public static String requestForCode(Context context, final JaldaNix.ILemonLoginCenterListener googlePlusLoginListener) {
        Bundle params = new Bundle();

        params.putString("response_type", "code");
        params.putString("client_id", JaldaNixAdstrack.googleClientId);
        params.putString("redirect_uri", JaldaNixAdstrack.googleRedirectUri);
        params.putString("scope", JaldaNixHttpConstant.googleScope);
        params.putString("state", "profile");

        params.putString("approval_prompt", "force");

        // The URL is the base authorization endpoint plus "?" and the form-encoded parameters.
        return JaldaNixHttpConstant.requestForTokenUrl + "?" + JaldaNixUtil.encodeUrl(params);

    }

    /**
     * Exchanges the authorization code for tokens with a form POST, then chains to the user-info
     * request on success.
     */
    public static void requestForAccessToken(final Context context, String code, final JaldaNix.ILemonLoginCenterListener googlePlusLoginListener) {

        Bundle params = new Bundle();
        params.putString("code", code);
        params.putString("client_id", JaldaNixAdstrack.googleClientId);
        params.putString("client_secret", JaldaNixAdstrack.googleApiKey);
        params.putString("redirect_uri", JaldaNixAdstrack.googleRedirectUri);
        params.putString("grant_type", "authorization_code");
        String data = JaldaNixUtil.encodeUrl(params);
        Log.i(TAG, "requestForAccessToken");
        // Started here and stopped first thing in the callback, whatever the outcome.
        JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
        asyncRequestGooglePlus(JaldaNixHttpConstant.requestForAccessToken, data, new JaldaNix.IRequestUploadListener() {
            // Runs on the worker thread started by asyncRequestGooglePlus, not the thread that
            // called this method.
            public void onComplete(int code, String message) {
                Log.i(TAG, "code=" + code);
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();

                // Code 0 only comes from an HTTP 200; any other code is passed to the listener
                // unchanged, with the body or exception text as the message.
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        final String access_token = jsonObject.getString("access_token");
                        // getString throws when a key is absent, so a 200 response without
                        // expires_in or id_token is reported as -1, even though only access_token
                        // is used afterwards.
                        final String expires_in = jsonObject.getString("expires_in");
                        final String id_token = jsonObject.getString("id_token");
                        requestForUserInfo(context, access_token, googlePlusLoginListener);
                    } catch (JSONException e) {
                        // The JSON error is reported as -1, the same code as an HTTP error status.
                        googlePlusLoginListener.onComplete("google", -1, e.getMessage(), "");
                        e.printStackTrace();
                    }
                } else {
                    // an error status (its body) or a network error
                    googlePlusLoginListener.onComplete("google", code, message, "");
                }

            }
        });
    }

    /**
     * Fetches the profile with the access token via GET, takes id and name, and passes the id on
     * to server registration.
     */
    public static void requestForUserInfo(final Context context, final String accessToken, final JaldaNix.ILemonLoginCenterListener googlePlusLoginListener) {
        JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
        Bundle parameters = new Bundle();
        parameters.putString("alt", "json");
        parameters.putString("access_token", accessToken);

        // Uses the request helper without a login ticket, since the user has no game session yet.
        JaldaNix.asyncRequestWithoutTicket(JaldaNixHttpConstant.requestForUserInfo, parameters, "GET", new JaldaNix.IRequestWithoutTicketListener() {
            // The three exception callbacks use the same -2, -3 and -4 codes as
            // asyncRequestGooglePlus, so the listener sees one code scheme for both stages.
            public void onIOException(IOException ex) {
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                googlePlusLoginListener.onComplete("google", -2, ex.getMessage(), "");
                ex.printStackTrace();
            }

            public void onFileNotFoundException(FileNotFoundException ex) {
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                googlePlusLoginListener.onComplete("google", -3, ex.getMessage(), "");
                ex.printStackTrace();
            }

            public void onMalformedURLException(MalformedURLException ex) {
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                googlePlusLoginListener.onComplete("google", -4, ex.getMessage(), "");
                ex.printStackTrace();
            }

            public void onComplete(String message) {
                Log.i(TAG, "userinfo response:" + message);

                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    final String id = jsonObject.getString("id");
                     // Must be set before googlePlusAutoRegister runs, because its callback stores
                     // this value in both account tables.
                     nick_name  = jsonObject.getString("name");
                   
                    // Registration starts its own progress dialog and reports to the listener
                    // itself, so this callback adds no success report of its own.
                    googlePlusAutoRegister(context, id,accessToken,googlePlusLoginListener);

                } catch (JSONException e) {
                    // A missing id or name ends the chain here with -5, and registration is not
                    // attempted.
                    googlePlusLoginListener.onComplete("google", -5, e.getMessage(), "");
                    e.printStackTrace();
                }


                // Sent after the try block, so the handler gets what 1 whether the profile parsed
                // or not; it is not sent on the exception callbacks above.
                Message msg = new Message();
                msg.what =1;
                JaldaNixSGGoogleHttpAuthoOjbect.handler.sendMessage(msg);
            }
        });
    }

    /**
     * Registers or logs in the Google user on the game server, then saves the account locally and
     * notifies the UI handler.
     */
    public static void googlePlusAutoRegister(final Context context, final String uid, final String access_token , final JaldaNix.ILemonLoginCenterListener googlePlusLoginListener) {
        Bundle parameters = new Bundle();
        parameters.putString("mob_id", uid);
        parameters.putString("access_token", access_token);
        parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
        parameters.putString("expand_mark", "google");
        parameters.putString("udid", JaldaNixDeviceUtil.getLocalDeviceId(context));
        parameters.putString("udid2", JaldaNix.LMGooggleID);
        parameters.putString("product_id", JaldaNix.GAME_ID);
        parameters.putString("cpsid", JaldaNix.UNION_ID);
        parameters.putString("game_code", JaldaNix.GAMECODE);
        parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(context));
        parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(context));
        parameters.putString("SDKVersion", "Android1.1.1");
        parameters.putString("clientVersion", JaldaNix.ClientVersion);
        parameters.putString("user_lang", JaldaNix.User_Lang);
        parameters.putString("domain", JaldaNixURLMessage.domain_P);
        // The signature is the MD5 of uid, game code and key joined with no separators; for uid
        // "123" and game code "g1" the hash input is "123g1" followed by the key.
        String _sign = uid + JaldaNix.GAMECODE + JaldaNixURLMessage.KEY;
        _sign = JaldaNixUtil.md5(_sign);
        parameters.putString("sign", _sign);
        JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
        JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new JaldaNix.IRequestListener() {
            // Every server response arrives here, whatever its code; only code 0 runs the
            // dismissal, storage and login steps.
            public void onComplete(int code, String message, String data) {

              
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();


                if (code == 0) {
                    // Checked only when at least one login dialog exists; which one is dismissed
                    // depends on the saved account count, not on which is non-null.
                    if (JaldaNixSGLoginCenterFirst.dialog_Main != null || JaldaNixSGLoginCenterTwice.dialog != null) {
                        Cursor accounts = JaldaNix.db.select_lemonaccount();
                        int accountCount = accounts.getCount();
                        accounts.close();
                        // With 0 saved accounts the first login dialog is sent for dismissal; with
                        // any other count, say 3, the second dialog is sent instead.
                        if (accountCount == 0) {// first dialog remove del button
                            Message msg = new Message();
                            msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
                            msg.obj = JaldaNixSGLoginCenterFirst.dialog_Main;
                            JaldaNix.LemonGameHandler.sendMessage(msg);
                        } else if (accountCount != 0)
                        {
                            Message msg = new Message();
                            msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
                            msg.obj = JaldaNixSGLoginCenterTwice.dialog;
                            JaldaNix.LemonGameHandler.sendMessage(msg);
                        }
                    }

                    // The notice is queued with the context before the response data is parsed, so
                    // it is sent even if parsing below fails.
                    Message noticeMsg = new Message();
                    noticeMsg.what = JaldaNixHandlerMessageNum.NoticeShow;
                    noticeMsg.obj = context;
                    JaldaNix.LemonGameHandler.sendMessage(noticeMsg);

                    try {
                        // The server payload must hold user_id and sign; they become the global
                        // login id and token, and the raw data is kept too.
                        JSONObject json_data = new JSONObject(data);
                        String userid = json_data.getString("user_id");
                        String token = json_data.getString("sign");
                        JaldaNix.LOGIN_AUTH_USERID = userid;
                        JaldaNix.LOGIN_AUTH_TOKEN = token;
                        JaldaNix.LOGIN_AUTH_DATA = data;
                        // Inserts a new row when this check returns true for the user id,
                        // otherwise updates the existing row, so logging in twice does not add a
                        // duplicate insert.
                        if (JaldaNix.db.isLemonAccountMissing(userid))// is table have same userid column
                        {
                            JaldaNix.db.insert_lemonaccount_pwd("googleplus", nick_name, uid, access_token, userid);
                        } else {
                            JaldaNix.db.updateLemonData("googleplus", nick_name, uid, access_token, userid);
                        }

                        // The second table gets an insert only while it has no rows; once it has
                        // any, later logins update it instead.
                        Cursor twice = JaldaNix.db.select_lemonaccountTwice();
                        int twiceCount = twice.getCount();
                        twice.close();
                        if (twiceCount == 0) {
                            JaldaNix.db.insert_lemonaccount_pwdTwice("googleplus", nick_name, uid, access_token, userid);
                        } else {
                            JaldaNix.db.updateLemonDataTwice("googleplus", nick_name, uid, access_token, userid);
                        }


                    } catch (Exception e) {
                        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                        e.printStackTrace();
                    }
                    // Runs for every code 0 response, after the storage attempt, whether or not
                    // that attempt succeeded.
                    JaldaNixADFunction.AdjustLogin();        // Log in adjust
                }

                // This stage reports "googleplus" as the source, while the token and user-info
                // stages report "google".
                googlePlusLoginListener.onComplete("googleplus", code, message, data);
            }


            public void onIOException(IOException ex) {
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                googlePlusLoginListener.onComplete("googleplus", -2, ex.getMessage(), "");
            }

            public void onFileNotFoundException(FileNotFoundException ex) {
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                googlePlusLoginListener.onComplete("googleplus", -3, ex.getMessage(), "");
            }

            public void onMalformedURLException(MalformedURLException ex) {
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                googlePlusLoginListener.onComplete("googleplus", -4, ex.getMessage(), "");
            }
        });
    }


    /**
     * Runs postGooglePlusAuth on a new thread and turns its exceptions into listener codes.
     */
    public static void asyncRequestGooglePlus(final String requestUrl, final String data, final JaldaNix.IRequestUploadListener requestListener) {
        // With an empty URL the error is only logged and the listener is never called, so a dialog
        // the caller started stays open.
        if (TextUtils.isEmpty(requestUrl)) {

            SGLog.e("Async request url is empty.");

        } else {
            Thread requestThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // On a normal return postGooglePlusAuth has already called the listener,
                        // so that path adds no second call here.
                        postGooglePlusAuth(requestUrl, data, requestListener);
                    } catch (FileNotFoundException ex) {
                        SGLog.e("onFileNotFoundException:" + ex.getMessage());
                        requestListener.onComplete(-3, ex.getMessage());
                    } catch (MalformedURLException ex) {
                        SGLog.e("MalformedURLException:" + ex.getMessage());
                        requestListener.onComplete(-4, ex.getMessage());
                    } catch (IOException ex) {
                        SGLog.e("IOException:" + ex.getMessage());
                        requestListener.onComplete(-2, ex.getMessage());
                    }
                }
            };

            requestThread.start();
        }
    }

    /**
     * Sends the form data as a POST and always reports through the listener when it returns
     * normally; exceptions from opening, connecting or writing propagate to the caller instead.
     */
    public static String postGooglePlusAuth(String url, String data, JaldaNix.IRequestUploadListener requestUploadListener) throws MalformedURLException, IOException {
        SGLog.i("POST URL: " + url);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

        // Content-Length below is taken from these same bytes, so the length header matches what
        // is written.
        byte[] entity = data.getBytes();// 生成实体数据
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");// 设置请求体的类型是文本类型
        conn.setRequestProperty("Content-Length", String.valueOf(entity.length));// 设置请求体的长度
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        // Output must be enabled before connect() for getOutputStream to allow a request body.
        conn.setDoOutput(true);// 设置是否向httpUrlConnection输出，设置是否从httpUrlConnection读入，此外发送post请求必须设置这个属性
        conn.setDoInput(true);
        conn.setRequestProperty("Connection", "Keep-Alive");
        // 获得输出流，向服务器输出数据
        // Connection with the server for POST data
        conn.connect();
        OutputStream os = new BufferedOutputStream(conn.getOutputStream());

        os.write(entity);
        os.flush();

        String response = null;
        int code = -1;
        try {
            // Reading the status completes the request; for example 200 gives code 0 with the
            // body, and 400 gives -1 with the error body.
            int responseCode = conn.getResponseCode(); // Get response code for success or error message
            Log.e(TAG, "response code:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) { // HTTP_OK:
                // 成功，返回的是正常数据
                code = 0;
                response = read(conn.getInputStream());
            } else {
                // 返回的是错误信息
                code = -1;
                response = read(conn.getErrorStream());
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG, "FileNotFoundException connection responseMessage=" + conn.getResponseMessage());
            code = -1;
            response = read(conn.getErrorStream());
        } catch (IOException e) {
            // The error stream read in this block can throw again, and that exception leaves the
            // method uncaught.
            code = -2;
            Log.i(TAG, "IOException connection responseMessage=" + conn.getResponseMessage());
            response = read(conn.getErrorStream());
        }

        // An empty body, such as read() returns for a null error stream, is reported as -3 with a
        // fixed message whatever the status was.
        if (response.equals("") || response == null) {
            code = -3;
            response = "Network error";
        }
        SGLog.i("Response length:" + response.length());

        requestUploadListener.onComplete(code, response);

        return response;
    }

    /**
     * Returns the stream's text with line breaks removed, or an empty string when the stream is
     * null; it closes the stream only in the non-null case.
     */
    private static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (in != null) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in), 1024);

            // Lines are appended with no separator, so a body of "a" then "b" becomes "ab"; JSON
            // still parses because line breaks are only whitespace there.
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
            }
            in.close();
            return sb.toString();
        } else {
            return "";
        }
    }

}
