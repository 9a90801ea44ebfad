package com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.parameter.JaldaNixUnionConfig;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.authorization.googleplus.JaldaNixSGGoogleHttpAuthoOjbect;
import com.jaldanix.stargamelogin.authorization.googleplus.JaldaNixSGGoogleHttpRequest;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.util.HashMap;

/**
 * Entry point for the Google login button. It follows the Facebook flow, but builds an
 * authorization URL before opening the dialog.
 */
public class JaldaNixSGBtnGooglePlus {
    public static void LemonGameLemonbtngoogleplus(Context context, JaldaNix.ILemonLoginCenterListener lemonloginCenterListener) {
        JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
        // The three values double as the "already loaded" flag (they are read again while any is
        // empty); all three are read in the same pass.
        if (TextUtils.isEmpty(JaldaNixAdstrack.googleClientId) || TextUtils.isEmpty(JaldaNixAdstrack.googleApiKey) ||
                TextUtils.isEmpty(JaldaNixAdstrack.googleRedirectUri)) {
            // isHaveColumn is true when no config row exists: no page can open, so the flow ends
            // with the error toast.
            if (JaldaNix.db.isHaveColumn(JaldaNixUnionConfig.segment, JaldaNixUnionConfig.googleplus_channel)) {
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                JaldaNixMyToast.showMessage(context, JaldaNixSGLanguageManage.LemonGameLanguageFunctionIsError(context));
                return;
            }
            HashMap map = JaldaNix.db.select_defaultunionConfig_allvalue(JaldaNixUnionConfig.segment, JaldaNixUnionConfig.googleplus_channel);
            // number1 is the client id, number2 the API key and number3 the redirect URI. The
            // WebView watches for that URI to capture the code.
            JaldaNixAdstrack.googleClientId = map.get("number1").toString();
            JaldaNixAdstrack.googleApiKey = map.get("number2").toString();
            JaldaNixAdstrack.googleRedirectUri = map.get("number3").toString();
            // If any value is missing, an error toast is shown and the progress dialog is closed,
            // since no page will open.
            if (TextUtils.isEmpty(JaldaNixAdstrack.googleClientId) || TextUtils.isEmpty(JaldaNixAdstrack.googleApiKey) ||
                    TextUtils.isEmpty(JaldaNixAdstrack.googleRedirectUri)) {
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                JaldaNixMyToast.showMessage(context, JaldaNixSGLanguageManage.LemonGameLanguageFunctionIsError(context));
                return;
            }

            // Unlike the Facebook flow, the listener is not stored in
            // JaldaNix.iLemonLoginCenterListener. It is only passed to the request and the dialog.
            String url = JaldaNixSGGoogleHttpRequest.requestForCode(context, lemonloginCenterListener);
            new JaldaNixSGGoogleHttpAuthoOjbect((Activity) context, url, lemonloginCenterListener).show();
        } else {
            String url = JaldaNixSGGoogleHttpRequest.requestForCode(context, lemonloginCenterListener);
            new JaldaNixSGGoogleHttpAuthoOjbect((Activity) context, url, lemonloginCenterListener).show();
        }

    }
}
