/*
 * Starts the Facebook login: it shows the progress spinner and makes sure the Facebook app ID,
 * secret and callback URL are in JaldaNixAdstrack's static fields, loading them from the local
 * config database if needed. It then opens the web authorization dialog with the caller's
 * listener. Each failure path stops the spinner, shows a localized error toast and returns without
 * calling the listener.
 */
package com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.parameter.JaldaNixUnionConfig;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.authorization.JaldaNixSGFaceBookHttpAuthorizationObject;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.util.HashMap;

public class JaldaNixSGBtnFacebook {
    /**
     * context must be an Activity, because it is cast when the dialog is built; a plain Context
     * throws ClassCastException after the spinner has already started.
     */
    public static void LemonGameLemonbtnfacebook(Context context, JaldaNix.ILemonLoginCenterListener lemonloginCenterListener) {
        JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
        // Credentials live in static fields, so only the first call reads the database (again
        // while any of the three is empty). Later calls go straight to the dialog.
        if (TextUtils.isEmpty(JaldaNixAdstrack.AppId_fb) || TextUtils.isEmpty(JaldaNixAdstrack.APPSecret_fb) ||
                TextUtils.isEmpty(JaldaNixAdstrack.callbackurl_fb)) {
            // isHaveColumn is true when no config row exists: no page can open, so the flow ends
            // with the error toast.
            if (JaldaNix.db.isHaveColumn(JaldaNixUnionConfig.segment, JaldaNixUnionConfig.facebook_channel)) {
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                JaldaNixMyToast.showMessage(context, JaldaNixSGLanguageManage.LemonGameLanguageFunctionIsError(context));
                return;
            }
            // Keys number1, number2 and number3 hold the app ID, secret and callback URL, in that
            // order; if a key is absent, toString() throws NullPointerException.
            HashMap map = JaldaNix.db.select_defaultunionConfig_allvalue(JaldaNixUnionConfig.segment, JaldaNixUnionConfig.facebook_channel);
            JaldaNixAdstrack.AppId_fb = map.get("number1").toString();
            JaldaNixAdstrack.APPSecret_fb = map.get("number2").toString();
            JaldaNixAdstrack.callbackurl_fb = map.get("number3").toString();
            // A stored row can hold empty strings, so the values are checked again; the fields
            // keep those empty values, so the next call reads the database again.
            if (TextUtils.isEmpty(JaldaNixAdstrack.AppId_fb) || TextUtils.isEmpty(JaldaNixAdstrack.APPSecret_fb) ||
                    TextUtils.isEmpty(JaldaNixAdstrack.callbackurl_fb)) {
                JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                JaldaNixMyToast.showMessage(context, JaldaNixSGLanguageManage.LemonGameLanguageFunctionIsError(context));
                return;
            }
            // The shared static field is set before the dialog opens, so code that reads
            // JaldaNix.iLemonLoginCenterListener sees this caller; each call replaces the previous
            // listener.
            JaldaNix.iLemonLoginCenterListener = lemonloginCenterListener;
            new JaldaNixSGFaceBookHttpAuthorizationObject((Activity) context, lemonloginCenterListener).show();
        } else {
            // Fields already loaded: the same two steps run without touching the database.
            JaldaNix.iLemonLoginCenterListener = lemonloginCenterListener;
            new JaldaNixSGFaceBookHttpAuthorizationObject((Activity) context, lemonloginCenterListener).show();
        }

    }
}
