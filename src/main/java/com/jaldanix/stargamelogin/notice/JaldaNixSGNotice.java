/*
 * Fetches a game notice from the server and shows it in a dialog built in code, whose body is a
 * JavaScript-enabled WebView. lemonGameNotice posts the game id, game code and user language. On a
 * reply with code 0 it stores the HTML in noticeContent and hops to the UI thread to call
 * showNotice. showNotice creates the dialog and its views into the static fields, sizes it, then
 * queues two messages for the static handler: 1 loads noticeContent into the web view and 2 shows
 * the dialog. The handler reads those statics, so they must be assigned before the messages are
 * sent, and each new notice replaces the previous references.
 */
package com.jaldanix.stargamelogin.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.log.SGLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.resource.StarGameRhelper;
import com.common.utils.JaldaNixExceptionUtil;
import com.jaldanix.android.JaldaNix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class JaldaNixSGNotice {

    private static final String TAG = "LemonGameLemonNotice";
    static Dialog dialogNotice;
    static Button lemonnoticeclose;
    static WebView lemonnoticewebview;
    static String noticeContent;
    static TextView lemonnoticetitle;
    static LinearLayout lemonnoticerela;
    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class. showNotice
     * sends message 1 before message 2, so the HTML load is queued ahead of the show.
     */
    static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // msg.obj must be the HTML string, and the charset in the MIME type lets
                    // non-ASCII notice text render as UTF-8.
                    lemonnoticewebview.loadData((String) msg.obj,
                            "text/html; charset=utf-8", "UTF-8");
                    break;
                case 2:
                    dialogNotice.show();
                    break;

                default:
                    break;
            }
        }
    };

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    public static void lemonGameNotice(final Context context) {
        Bundle params = new Bundle();
        params.putString("product_id", JaldaNix.GAME_ID);
        params.putString("game_code", JaldaNix.GAMECODE);
        params.putString("user_lang", JaldaNix.User_Lang);
        // The request goes out asynchronously without a login ticket, so this method returns
        // before any dialog can appear.
        JaldaNix.asyncRequestWithoutTicket(JaldaNixURLMessage.REQUEST_NOTICE_MSG, params, "POST",
                new JaldaNix.IRequestWithoutTicketListener() {
                    @Override
                    public void onComplete(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // 没有公告时不显示对话框
                            if (json.getInt("code") != 0) {
                                SGLog.i(TAG, "no notice: " + json.optString("msg"));
                                return;
                            }
                            // getJSONObject and getString throw JSONException when data or content
                            // is missing; that lands in the catch below and shows nothing. The
                            // title uses optString, so a missing title gives an empty heading
                            // instead.
                            JSONObject data = json.getJSONObject("data");
                            noticeContent = data.getString("content");
                            final String title = data.optString("title");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNotice(context, title);
                                }
                            });
                        } catch (JSONException e) {
                            JaldaNixExceptionUtil.handle(e);
                        }
                    }

                    @Override
                    public void onIOException(IOException e) {
                        // Each transport failure is only logged, so the user sees no notice and no
                        // retry is made here.
                        SGLog.e("notice request failed:" + e.getMessage());
                    }

                    @Override
                    public void onFileNotFoundException(FileNotFoundException e) {
                        SGLog.e("notice request failed:" + e.getMessage());
                    }

                    @Override
                    public void onMalformedURLException(MalformedURLException e) {
                        SGLog.e("notice request failed:" + e.getMessage());
                    }
                });
    }

    /**
     * Builds the notice dialog in code: a title, the web view with the notice HTML and a close
     * button.
     */
    private static void showNotice(Context context, String title) {
        dialogNotice = new Dialog(context);
        // Dropping the window title leaves the TextView below as the dialog's only heading.
        dialogNotice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lemonnoticerela = new LinearLayout(context);
        lemonnoticerela.setOrientation(LinearLayout.VERTICAL);
        lemonnoticetitle = new TextView(context);
        lemonnoticetitle.setText(title);
        lemonnoticetitle.setGravity(Gravity.CENTER);
        lemonnoticewebview = new WebView(context);
        // JavaScript is enabled so that scripts inside the server's notice HTML can run.
        lemonnoticewebview.getSettings().setJavaScriptEnabled(true);
        lemonnoticeclose = new Button(context);
        lemonnoticeclose.setText(StarGameRhelper.getStringResIDByName(context, "jaldanix_notice_close"));
        lemonnoticeclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss only hides the dialog; the static view references stay until the next
                // notice overwrites them.
                dialogNotice.dismiss();
            }
        });
        lemonnoticerela.addView(lemonnoticetitle);
        // A height of 0 with weight 1 gives the web view all the vertical space left after the
        // title and the close button.
        lemonnoticerela.addView(lemonnoticewebview, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        lemonnoticerela.addView(lemonnoticeclose);
        dialogNotice.setContentView(lemonnoticerela);
        // Sizing happens after setContentView and before the show message is queued, so the window
        // attributes are in place when the dialog appears.
        lemonSetNoticeViewWidthHeight(context);
        handler.sendMessage(handler.obtainMessage(1, noticeContent));
        handler.sendEmptyMessage(2);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private static void lemonSetNoticeViewWidthHeight(Context context) {

        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();

        windowManagerParams.type = -1;

        windowManagerParams.gravity = Gravity.CENTER;

        windowManagerParams.x = 0;
        windowManagerParams.y = 0;

        // Only landscape changes the window: it gets 80 percent of the display in each direction
        // at 0.8 opacity. For example, a 1920 by 1080 display gives a 1536 by 864 dialog. In
        // portrait the display size is read but nothing is set, so the dialog keeps its default
        // size.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // This cast again requires the context to be an Activity.
            WindowManager m = ((Activity) context).getWindowManager();
            Display d = m.getDefaultDisplay();

            Window dialogWindow = dialogNotice.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.height = (int) (d.getHeight() * 0.8);
            lp.width = (int) (d.getWidth() * 0.8);
            lp.alpha = 0.8f;
            dialogWindow.setAttributes(lp);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getWidth();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getHeight();

        }
    }

}
