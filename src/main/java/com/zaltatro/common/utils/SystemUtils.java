package com.zaltatro.common.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.exceptionreport.ExceptionReporter;

/**
 * Device and process helpers: the application context, screen size and network state.
 */
public class SystemUtils {

    /** The running application, for helpers that are called without a context. */
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }

    /** The name of the process that this code runs in (the package name for the main process). */
    public static String getCurProcessName(Context context) {
        String name = android.app.Application.getProcessName();
        if (name == null && context != null) {
            name = context.getApplicationInfo().processName;
        }
        return name;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dip2px(float dp) {
        return dip2px(null, dp);
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = metrics(context);
        return new int[] {dm.widthPixels, dm.heightPixels};
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /** Whether the device folds: it has a hinge, whose angle sensor the system reports. */
    public static boolean isFoldScreen() {
        Context context = getApplicationContext();
        return context != null && context.getPackageManager()
                .hasSystemFeature(android.content.pm.PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The object's identity hash in hex, for logs. */
    public static String toHashString(Object o) {
        return o == null ? "null" : Integer.toHexString(System.identityHashCode(o));
    }

    static DisplayMetrics metrics(Context context) {
        if (context == null) {
            context = getApplicationContext();
        }
        return context != null ? context.getResources().getDisplayMetrics()
                : android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    /** The dialog that offers to leave offline mode. */
    public static CommonDialog createOfflineDialog(Context context) {
        return new CommonDialog(context);
    }

    /**
     * The offline dialog with its extra option shown: a title when given, and the listener that
     * hears the buttons. The option button already reads "keep browsing", the only option given.
     */
    public static CommonDialog createOfflineOptionDialog(Context context, String title, String message,
            Pair<String, String> option, CommonDialog.DialogClickListener listener) {
        CommonDialog dialog = new CommonDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setOptionVisible(option != null);
        dialog.setDialogClickListener(listener);
        return dialog;
    }

    static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            context = getApplicationContext();
        }
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            DebugLog.e(e);
            return null;
        }
    }

    /** Whether the app is in the background: the activity is gone or the process is not the one the user sees. */
    public static boolean isBackground(android.app.Activity activity) {
        return activity == null || activity.isFinishing()
                || !com.zaltatro.android.common.utils.KGSystemUtil.isAppOnForeground();
    }

    /** Whether this is a beta (gray) release. */
    public static boolean isBetaVersion() {
        return DisplayUtils.isGrayVersion();
    }

    /** Whether the screen is off (the device isn't interactive). */
    public static boolean isScreenOff(Context context) {
        return !DisplayUtils.isScreenOn(context);
    }

    /** Reports a failure with its code and text to the exception log. */
    public static void reportError(int code, String message) {
        ExceptionReporter.getInstance().report(code, message);
    }

    /**
     * Whether a service in the process pid runs in the foreground. The services of that process
     * are written into details when it is given.
     */
    @SuppressWarnings("deprecation")
    public static boolean isForegroundServiceRunning(Context context, int pid, StringBuilder details) {
        if (context == null) {
            context = getApplicationContext();
        }
        android.app.ActivityManager am = context == null ? null
                : (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        boolean found = false;
        for (android.app.ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.pid != pid) {
                continue;
            }
            if (details != null) {
                details.append(info.service == null ? "?" : info.service.getClassName())
                        .append(info.foreground ? " foreground; " : " background; ");
            }
            found |= info.foreground;
        }
        return found;
    }

    public static void showOfflineDialog(Context context) { DisplayUtils.showOfflineDialog(context); }
    public static void showOfflineModeDialog(Context context) { DisplayUtils.showOfflineDialog(context); }

    /** Whether the network may be used now; the user is told why not. */
    public static boolean checkInternetConnection(Context context) { return DisplayUtils.checkNetwork(context, true); }

    public static boolean hasNetwork(Context context) { return isNetworkAvailable(context); }
    public static long getCurrentTime() { return System.currentTimeMillis(); }
    public static boolean isAppInstalled(Context context, String packageName) { return DisplayUtils.isInstalled(context, packageName); }
    public static void installApk(Context context, String path) { DisplayUtils.installApk(context, path); }

    /** The device has a connected network (DisplayUtils.Q). */
    public static boolean Q(Context context) { return isNetworkAvailable(context); }

    /** Whether the user lets the app clean its cache by itself when storage runs low. */
    public static boolean isAutoCleanEnabled() {
        return com.zaltatro.common.preferences.SettingPrefs.getInstance().getBooleanSetting("auto_clean_cache", false);
    }
    public static boolean isWifiConnected(Context context) { return NetworkUtils.isWifi(context); }

    /** "wifi", "2G", "3G", "4G", "5G" or "nonet". */
    public static String getNetworkType(Context context) { return NetworkUtils.getNetType(context); }

    public static int getSdkInt() { return android.os.Build.VERSION.SDK_INT; }

    /** The app as a log line names it: its version name and code, "1.2.3(123)". */
    public static String getClientInfo(Context context) { return DisplayUtils.getFeedbackInfo(context); }

    /** True with the given chance, in percent (0 never, 100 and above always). */
    public static boolean hitProbability(float percent) {
        return percent > 0 && new java.util.Random().nextFloat() * 100f < percent;
    }

    /** Playing MVs from their cached copies can be turned off by the setting mv.proxy_disabled (off by default). */
    public static boolean isProxyDisabled() {
        return com.zaltatro.common.config.ConfigManager.getInstance()
                .getBoolean(new com.zaltatro.common.config.ConfigKey("mv.proxy_disabled"), false);
    }
}
