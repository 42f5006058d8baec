/*
 * Reflection and package helpers for a data-viewing tool. One helper copies the process's window
 * root views out of the framework's WindowManagerGlobal. The other decides whether this app and a
 * companion viewer package are signed alike, with debuggable builds accepted outright.
 */
package com.zaltatro.datashow.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.view.View;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.reflect.ReflectionUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

public class AppUtils {

    /**
     * Reads the private mViews field of the WindowManagerGlobal singleton and returns a new list,
     * so callers can modify it without touching the framework's own collection. Any reflection
     * failure is logged and yields null, not an empty list.
     */
    public static ArrayList<View> getWindowViews() {
        ArrayList<View> windowViews = null;
        try {
            Class wmgClass = ReflectionUtils.findClass("android.view.WindowManagerGlobal");
            Object wm = ReflectionUtils.invokeMethod(wmgClass, "getInstance", null);
            Object mViews = ReflectionUtils.getFieldValue(wm, "mViews");
            // 旧版本中mViews是数组，之后改为ArrayList
            if (Build.VERSION.SDK_INT <= 18) {
                windowViews = new ArrayList<View>(Arrays.asList((View[])mViews));
            } else {
                windowViews = new ArrayList<View>((ArrayList<View>)mViews);
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return windowViews;
    }

    /**
     * Looks up the viewer package before any shortcut, so if it is not installed the lookup
     * throws, the exception is caught and the result is false even for debuggable builds.
     * Otherwise, null own signatures or a debuggable flag give true. Failing that, it needs equal
     * signature arrays in the same order; with two signatures listed in swapped order the result
     * is false.
     */
    public static boolean hasMatchingSignature(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean hasMatchingSignature = false;
        try {
            PackageInfo dataViewerInfo = pm.getPackageInfo("com.zaltatro.collectdataviewer",
                                                           PackageManager.GET_SIGNATURES);
            PackageInfo selfInfo = pm.getPackageInfo(KGCommonApplication.getContext().getPackageName(),
                                                     PackageManager.GET_SIGNATURES);
            Signature[] signature = selfInfo.signatures;
            if (null == signature) {
                return true;
            }
            if (isDebuggable(KGCommonApplication.getContext())){
                return true;
            }
            hasMatchingSignature = Arrays.equals(signature, dataViewerInfo.signatures);
        } catch (Exception e) {
            DebugLog.logWithTag("devlog", e);
        }
        return hasMatchingSignature;
    }

    private static boolean isDebuggable(Context context) {
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            // FLAG_DEBUGGABLE is a single bit in flags, so masking it gives a non-zero result
            // exactly when the manifest marks the app debuggable.
            return (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            DebugLog.logCaught(e);
        }
        return false;
    }
}
