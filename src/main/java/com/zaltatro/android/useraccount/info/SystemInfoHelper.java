package com.zaltatro.android.useraccount.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app facts that web pages ask for: the system info of the bridge's getSystemInfo
 * call, and the device-dependent flags added to the page's function module.
 */
public class SystemInfoHelper {

    /** Adds the flags that depend on this device: whether the app may show notifications. */
    public static void putFunctionInfo(JSONObject functionModule) {
        if (functionModule == null) {
            return;
        }
        try {
            Context context = com.zaltatro.common.app.KGCommonApplication.getContext();
            boolean notify = context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
            functionModule.put("is_notification_enabled", notify ? 1 : 0);
        } catch (JSONException e) {
            // the module keeps the flags it had
        }
    }

    /** Brand, model, system version, screen size and density and the app's version as JSON; "{}" without a context. */
    public static String getSystemInfo(Context context) {
        JSONObject object = new JSONObject();
        if (context == null) {
            return object.toString();
        }
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            object.put("brand", Build.BRAND)
                    .put("model", Build.MODEL)
                    .put("system", "Android " + Build.VERSION.RELEASE)
                    .put("sdk_int", Build.VERSION.SDK_INT)
                    .put("platform", "android")
                    .put("screenWidth", metrics.widthPixels)
                    .put("screenHeight", metrics.heightPixels)
                    .put("pixelRatio", metrics.density);
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                object.put("version", info.versionName).put("versionCode", info.versionCode);
            } catch (Exception e) {
                // no package info: the version is left out
            }
        } catch (JSONException e) {
            // what was put so far is answered
        }
        return object.toString();
    }
}
