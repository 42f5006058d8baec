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
