package com.zaltatro.common.utils;

import android.net.Uri;
import android.database.Cursor;
import android.content.ContentResolver;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The one place that reads the device's private ids (device id, IMEI, MEID, subscriber id, the Wi-Fi connection),
 * so that their use can be found and guarded; each answers null where the system refuses.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class SecretAccess {

    private static TelephonyManager telephony() {
        Context context = SystemUtils.getApplicationContext();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getDeviceId() {
        try {
            TelephonyManager tm = telephony();
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getImei(int slot) {
        try {
            TelephonyManager tm = telephony();
            return tm == null ? null : tm.getImei(slot);
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getMeid(int slot) {
        try {
            TelephonyManager tm = telephony();
            return tm == null ? null : tm.getMeid(slot);
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getSubscriberId() {
        try {
            TelephonyManager tm = telephony();
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static WifiInfo getWifiConnectionInfo() {
        Context context = SystemUtils.getApplicationContext();
        WifiManager wm = context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            return wm == null ? null : wm.getConnectionInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The Wi-Fi MAC address the system reports for the given context's device; "" where it refuses or has none. */
    public static String getMacAddress(Context context) {
        WifiInfo info = getWifiConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    /** The packages installed on the device; an empty list where the system refuses. */
    public static java.util.List<android.content.pm.PackageInfo> getInstalledPackages(int flags) {
        Context context = SystemUtils.getApplicationContext();
        try {
            if (context != null) {
                return context.getPackageManager().getInstalledPackages(flags);
            }
        } catch (RuntimeException e) {
            // refused or the package manager died
        }
        return new java.util.ArrayList<>();
    }

    /** The tasks running now, most recent first, at most maxNum; an empty list where the system refuses. */
    @SuppressWarnings("deprecation")
    public static java.util.List<android.app.ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        Context context = SystemUtils.getApplicationContext();
        android.app.ActivityManager am = context == null ? null
                : (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            if (am != null) {
                return am.getRunningTasks(maxNum);
            }
        } catch (SecurityException e) {
            // refused
        }
        return new java.util.ArrayList<>();
    }

    /** Reads private rows such as the contacts; null where the system refuses. */
    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SecurityException e) {
            return null;
        }
    }
}
