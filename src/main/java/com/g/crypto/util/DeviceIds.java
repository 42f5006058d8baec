package com.g.crypto.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import sdk.SdkLoadIndicator_54;
import sdk.SdkMark;

/**
 * The device's own identifiers: the phone's device id (IMEI/MEID) and the Android id. Each is empty
 * when the system does not give it (no permission, no telephony).
 */
@SdkMark(code = 54)
public class DeviceIds {
    static {
        SdkLoadIndicator_54.trigger();
    }

    @SuppressWarnings({"MissingPermission", "deprecation"})
    public static String getPrimaryId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getAlternateId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }
}
