/*
 * Calls static methods of classes loaded by name at runtime, so this code compiles without them.
 * Each method looks up an exact signature, invokes it with a null receiver and swallows failures,
 * logging them only in debug mode, or with printException for the traffic launch. Nothing is
 * returned, so callers cannot tell whether a screen opened.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;

import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Method;

public final class HookLauncher {

    public static void openWebFragment2(String key, String title) {
        try {
            Class<?> kugouWebUtils = Class.forName("com.zaltatro.android.app.flexowebview.KugouWebUtils");
            // The lookup tells the boxed Boolean third parameter apart from the primitive boolean
            // fourth; true is autoboxed and false is unboxed by invoke to match.
            Method openWebFragment = kugouWebUtils.getDeclaredMethod("openWebFragment", String.class, String.class, Boolean.class, boolean.class);
            openWebFragment.invoke(null, key, title, true, false);
        } catch (Throwable vc9127) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug("FxHook", "hook openWebFragment(String,String) " + vc9127.toString());
            }
        }
    }

    public static void startWebActivity2(Context context, String key, String title) {
        try {
            Class<?> kugouWebUtils = Class.forName("com.zaltatro.android.app.flexowebview.KugouWebUtils");
            Method startWebActivity = kugouWebUtils.getDeclaredMethod("startWebActivity", Context.class, String.class, String.class, String.class, boolean.class);
            // The fourth String is passed as an empty string and the last boolean as false.
            startWebActivity.invoke(null, context, key, title, "", false);
        } catch (Throwable vc9623) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug("FxHook", "hook startWebActivity(Context,String,String) " + vc9623.toString());
            }
        }
    }

    public static void startWebActivityWithFlag(Context context, String key, String title, Boolean flag) {
        try {
            Class<?> kugouWebUtils = Class.forName("com.zaltatro.android.app.flexowebview.KugouWebUtils");
            Method startWebActivity = kugouWebUtils.getDeclaredMethod("startWebActivity", Context.class, String.class, String.class, Boolean.class, boolean.class);
            // The flag goes through as a Boolean object, so a null reaches the target unchanged.
            startWebActivity.invoke(null, context, key, title, flag, false);
        } catch (Throwable vc9623) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug("FxHook", "hook startWebActivity(Context,String,String) " + vc9623.toString());
            }
        }
    }

    //开通流量
    public static void startMonthlyTrafficActivity(Context context) {
        try {
            Class<?> reflectMethods = Class.forName("com.zaltatro.android.app.ReflectMethods");
            // Only Exception is caught, so an Error such as a linkage failure while loading the
            // class reaches the caller.
            Method method = reflectMethods.getDeclaredMethod("startMonthlyTrafficActivityFromMediaActivity", Context.class, String.class);
            method.invoke(null, context, "fx");
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

}
