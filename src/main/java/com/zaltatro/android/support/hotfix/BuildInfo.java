package com.zaltatro.android.support.hotfix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The build that runs, and whether a hot patch changed it: logged at each start so that reports can
 * tell a patched app from the installed one.
 */
public class BuildInfo {

    /**
     * The id of the hot patch applied, "0" when the app runs as installed. No patch is applied
     * here (the hot-patch library is a stand-in), so it is always the installed build.
     */
    public static String getPatchId() {
        return "0";
    }

    public static void checkPatch(Context context) {
        if (context == null) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Log.i("burone-tinker", "running " + info.versionName + " (" + info.versionCode + "), unpatched");
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("burone-tinker", "package not found: " + context.getPackageName());
        }
    }
}
