/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.click.jump;

import android.text.TextUtils;
import android.util.Pair;

import com.qq.e.comm.plugin.apk.primaryColorType;
import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.util.AdActionUtil;

import org.json.JSONObject;

public class DownloadJumpUtils {
    /** A download needs the clicked view's context. */
    public static boolean supportsContext(ClickContext context) {
        return context != null && context.getBaseContext() != null;
    }

    /** The click is on an app download ad: it has the app's link and package. */
    public static boolean supportsClick(ClickContext context) {
        return context != null && context.getAdInfo() != null
                && !TextUtils.isEmpty(AdActionUtil.getLinkData(context).getUrl())
                && !TextUtils.isEmpty(context.getAdInfo().getPackageName());
    }

    /** The download task for the click, with the data fetched for it. */
    public static primaryColorType createTask(ClickContext context, JSONObject data) {
        Pair<String, String> app = context.getAppInfo().packagePair;
        return new primaryColorType(AdActionUtil.getLinkData(context).getUrl(), app.first, app.second, data);
    }
}
