/*
 * Compares a given latest version against JaldaNix.ClientVersion and, when the latest is higher,
 * shows an update dialog that cannot be cancelled. lemonGameVersionManage gives up on a null
 * version or any letter. It compares plain integers when neither side has a dot; otherwise it pads
 * both sides into the static segment maps and compares them segment by segment. showAlert builds
 * the dialog, whose button opens a download link or the Play Store depending on
 * JaldaNixAdstrack.game_from. The two maps are shared scratch space, so calls must not overlap.
 */
package com.jaldanix.stargamelogin.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.common.log.SGLog;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixAdstrack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows an update dialog when the server's latest version is higher than JaldaNix.ClientVersion.
 */
@SuppressLint("UseSparseArrays")
public class JaldaNixSGVersionManage {
    /**
     * Each map goes from segment index to number; both are cleared at the start of each dotted or
     * mixed comparison.
     */
    static HashMap<Integer, Integer> map_latest_version = new HashMap<Integer, Integer>();
    static HashMap<Integer, Integer> map_ClientVersion = new HashMap<Integer, Integer>();

    public static void lemonGameVersionManage(final Context context,
                                              String latest_version) {
        // The pattern matches any string that contains at least one ASCII letter, so a version
        // such as 1.2b or beta is never compared and no dialog appears.
        String regex = ".*[a-zA-Z]+.*";
        if (latest_version == null || JaldaNix.ClientVersion == null) {
            return;
        } else {
            Matcher m1 = Pattern.compile(regex).matcher(latest_version);
            Matcher m2 = Pattern.compile(regex).matcher(JaldaNix.ClientVersion);
            if (m1.matches() || m2.matches()) {
                return;
            }
        }

        // When both sides are plain integers, 12 against 11 shows the dialog and 11 against 11
        // does not. Both values must parse as int, or NumberFormatException propagates out of this
        // method.
        if (!latest_version.contains(".")
                && !JaldaNix.ClientVersion.contains(".")) {
            int latest_version_int = Integer.parseInt(latest_version);
            int ClientVersion_int = Integer.parseInt(JaldaNix.ClientVersion);
            if (latest_version_int > ClientVersion_int) {
                if (context != null) {
                    AlertDialog dialog = showAlert(context);
                    if (dialog != null) {
                        if (!((Activity) context).isFinishing()) {
                            dialog.show();
                        }
                    }
                }

            }
        }

        // This block runs when at least one side is dotted. A dotless side becomes a single
        // leading segment, so 2 against 1.9 compares as 2.0.0 against 1.9.0 and shows the dialog
        // at the first segment.
        if (latest_version.contains(".") || JaldaNix.ClientVersion.contains(".")) {
            // split both versions into numbered segments, padded with zeros
            map_latest_version.clear();
            map_ClientVersion.clear();
            int latest_version_length = 0;
            if (latest_version.contains(".")) {
                String[] latest_version_ = latest_version.split("\\.");
                latest_version_length = latest_version_.length;
                int j = 0;
                for (int i = 0; i < latest_version_.length; i++) {
                    map_latest_version.put(j++,
                            Integer.parseInt(latest_version_[i]));
                }
                // Zeros are added until the map holds indices 0 to 10, so the loop below can read
                // indices 0 to 9 on either map. For 1.2.3 the map becomes 1, 2, 3 followed by
                // eight zeros. A version with ten or more segments is left as it is, and only its
                // first ten segments take part.
                if (latest_version_length < 10) {
                    while (map_latest_version.size() <= 10) {
                        map_latest_version.put(latest_version_length++, 0);
                    }
                }
            } else {
                int j = 0;
                map_latest_version.put(j, Integer.parseInt(latest_version));
                // A dotless version fills index 0 and then zeros through index 10.
                while (map_latest_version.size() <= 10) {
                    map_latest_version.put(++j, 0);
                }
            }
            int ClientVersionLength = 0;
            if (JaldaNix.ClientVersion.contains(".")) {
                String[] ClientVersion = JaldaNix.ClientVersion.split("\\.");
                ClientVersionLength = ClientVersion.length;
                int k = 0;
                for (int i = 0; i < ClientVersion.length; i++) {
                    map_ClientVersion.put(k++, Integer.parseInt(ClientVersion[i]));
                }
                if (ClientVersionLength < 10) {
                    while (map_ClientVersion.size() <= 10) {
                        map_ClientVersion.put(ClientVersionLength++, 0);
                    }
                }
            } else {
                int k = 0;
                map_ClientVersion.put(k, Integer.parseInt(JaldaNix.ClientVersion));
                while (map_ClientVersion.size() <= 10) {
                    map_ClientVersion.put(++k, 0);
                }
            }

            // Both maps are logged entry by entry for diagnosis; the logging does not affect the
            // result.
            Iterator<Entry<Integer, Integer>> it_map_latest_version = map_latest_version
                    .entrySet().iterator();
            while (it_map_latest_version.hasNext()) {
                SGLog.i("map_latest_version:"
                        + it_map_latest_version.next());
            }
            Iterator<Entry<Integer, Integer>> it_map_ClientVersion = map_ClientVersion
                    .entrySet().iterator();
            while (it_map_ClientVersion.hasNext()) {
                SGLog.i("map_ClientVersion:"
                        + it_map_ClientVersion.next());
            }
            // The first unequal segment decides. A higher server segment shows the dialog and
            // stops, and a lower one stops silently. Ten equal segments fall through with no
            // dialog. For example, 1.2.10 against 1.2.9 is decided at index 2, because 10 is above
            // 9.
            for (int i = 0; i < 10; i++) {
                int latest_version_int = map_latest_version.get(i);
                int ClientVersion_int = map_ClientVersion.get(i);
                if (latest_version_int > ClientVersion_int) {
                    if (context != null) {
                        AlertDialog dialog = showAlert(context);
                        if (dialog != null) {
                            // A finishing Activity gets no dialog. The context is cast to Activity
                            // here, so callers must pass one.
                            if (((Activity) context).isFinishing()) {
                            } else {
                                dialog.show();
                            }
                        }
                    }
                    return;
                } else if (latest_version_int < ClientVersion_int) {
                    return;
                }
            }
        }
        return;
    }

    /**
     * This returns null instead of a dialog when given a finishing Activity, so callers check for
     * null before calling show().
     */
    public static AlertDialog showAlert(final Context context) {
        if (context instanceof Activity
                && ((Activity) context).isFinishing()) {
            return null;
        }
        // The theme is found at run time by the style name Translucent_NoTitle in the app's own
        // package.
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(
                        context,
                        context.getResources().getIdentifier(
                                "Translucent_NoTitle", "style",
                                context.getPackageName())));
        builder.setTitle(JaldaNixSGLanguageManage
                .LemonGameLanguageManageVersionUpdateNotice(context));
        StringBuilder updateText = new StringBuilder();
        // The message reads Text1, then JaldaNixAdstrack.latest_version, then Text2.
        updateText
                .append(JaldaNixSGLanguageManage
                        .LemonGameLanguageManageVersionUpdateNoticeText1(context))
                .append(JaldaNixAdstrack.latest_version)
                .append(JaldaNixSGLanguageManage
                        .LemonGameLanguageManageVersionUpdateNoticeText2(context));
        builder.setMessage(updateText.toString());
        // The dialog cannot be cancelled and has only a positive button, so pressing OK is the
        // only way to leave it.
        builder.setCancelable(false);
        builder.setPositiveButton(
                JaldaNixSGLanguageManage
                        .LemonGameLanguageManageVersionUpdateNoticeOK(context),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int clicktype) {
                        dialog.dismiss();
                        // With no down_url, OK only dismisses. game_from picks the target: 1 opens
                        // down_url with UNION_ID appended, 0 opens the store page for this
                        // package, and any other value only dismisses.
                        if (null != JaldaNixAdstrack.down_url) {
                            if (JaldaNixAdstrack.game_from.equals("1")) {
                                Log.e("update", "Uri:"
                                        + JaldaNixAdstrack.down_url
                                        + JaldaNix.UNION_ID);
                                Intent intent = new Intent(
                                        "android.intent.action.VIEW",
                                        Uri.parse(JaldaNixAdstrack.down_url
                                                + JaldaNix.UNION_ID));
                                PackageManager packageManager = context
                                        .getPackageManager();
                                ComponentName cn = intent
                                        .resolveActivity(packageManager);
                                // The intent starts only when some activity resolves it, so a URL
                                // that no installed app can open is skipped instead of throwing
                                // ActivityNotFoundException.
                                if (null != cn) {
                                    context.startActivity(intent);
                                }

                            } else if (JaldaNixAdstrack.game_from.equals("0")) {
                                // If the Play Store app is installed, the market link goes to its
                                // browser activity. Otherwise the store's web page for the same
                                // package id opens in whatever handles the http link.
                                final Intent Gplayintent = context
                                        .getPackageManager()
                                        .getLaunchIntentForPackage(
                                                "com.android.vending");
                                if (Gplayintent != null) {
                                    Intent intent = new Intent(
                                            "android.intent.action.VIEW",
                                            Uri.parse("market://details?id="
                                                    + context.getPackageName()));
                                    intent.setClassName("com.android.vending",
                                            "com.android.vending.AssetBrowserActivity");
                                    // FLAG_ACTIVITY_NEW_TASK lets this intent start even when the
                                    // context is not an Activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW);
                                    intent.setData(Uri
                                            .parse("http://play.google.com/store/apps/details?id="
                                                    + context.getPackageName()));
                                    context.startActivity(intent);
                                }

                            }
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        return dialog;
    }
}
