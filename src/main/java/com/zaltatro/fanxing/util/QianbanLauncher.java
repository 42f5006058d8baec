/*
 * Opens a companion app entry through a fallback chain: launch the installed app with a deep-link
 * Intent, else start a plugin through CupidAgent and route into it, else open a web page. Each
 * path sends an event with its own final code: "3" for the app launch, "1" when the plugin opens,
 * "4" when the plugin fails and the web page opens, "2" for the direct web page. The boolean
 * result reflects only the app launch; the other paths return false even when they open a screen.
 */
package com.zaltatro.fanxing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.plugin.dynamic.entrance.callback.DynamicCallback;
import com.zaltatro.fanxing.plugin.dynamic.entrance.cupid.CupidAgent;
import com.zaltatro.fanxing.router.ActivityRouter;
import com.zaltatro.fanxing.ums.UmsAgent;

public class QianbanLauncher {

    public static boolean isQianbanInstalled(Context context) {
        // Installation is checked by package name alone.
        return DisplayUtils.isAppInstalled("com.fanxing.love");
    }

    public static boolean launchQianban(Context context) {
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("myapp://deeplink.example?")
                    .append("action")
                    .append("=")
                    .append("mainPage");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri url_data = Uri.parse(urlBuilder.toString());
            intent.setData(url_data);
            intent.setPackage("com.fanxing.love");
            // The flag is set rather than added, so it replaces any earlier flags and lets a
            // non-Activity context start the app.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 打开签爱
     */
    public static boolean openQianbanEntry(final Activity activity, final String url, final int type) {
        if (activity == null) {
            return false;
        }

        // The app path needs the package installed and the entrance not turned off by config; its
        // result is the launch result.
        if (QianbanLauncher.isQianbanInstalled(activity) && !DisplayUtils.getAppConfig().isNoFxAppEntrance()) {
            UmsAgent.onEventWithThreeParams(activity, "fx_qianban_entry_click", "", "73", String.valueOf(type), "3");
            return QianbanLauncher.launchQianban(activity);
        }

        if (HostConfig.isDrainageQbEnabled()) {
            // The callback may run later; this method returns false whatever it does.
            CupidAgent.initWithNetworkCheck(activity, new DynamicCallback() {
                @Override
                public void onComplete() {
                    UmsAgent.onEventWithThreeParams(activity, "fx_qianban_entry_click", "", "73", String.valueOf(type), "1");
                    Bundle bundle = new Bundle();
                    // Type 1 sends referer 90003 and type 2 sends 90004; any other type sends an
                    // empty Bundle.
                    if (type == 1) {
                        bundle.putInt("KEY_ENTER_CUPID_PLUGIN_REFERER", 90003);
                    } else if (type == 2) {
                        bundle.putInt("KEY_ENTER_CUPID_PLUGIN_REFERER", 90004);
                    }
                    ActivityRouter.getInstance().startActivity(activity, 402915195, bundle);
                }

                @Override
                public void onError() {
                    UmsAgent.onEventWithThreeParams(activity, "fx_qianban_entry_click", "", "73", String.valueOf(type), "4");
                    // If init fails, the given url opens as a web page instead.
                    HookLauncher.startWebActivity2(activity, "", url);
                }

                @Override
                public boolean isCancelled() {
                    // Never reports itself as cancelled, and cancel does nothing.
                    return false;
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            // Without the plugin option, an empty url means nothing opens and no event is sent.
            if (!TextUtils.isEmpty(url)) {
                UmsAgent.onEventWithThreeParams(activity, "fx_qianban_entry_click", "", "73", String.valueOf(type), "2");
                HookLauncher.startWebActivity2(activity, "", url);
            }
        }
        return false;
    }
}
