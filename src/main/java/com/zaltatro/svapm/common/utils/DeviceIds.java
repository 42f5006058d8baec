/*
 * Derives device identifiers and saves some of them in SharedPreferences. The Android-ID path
 * reuses a stored MD5 hex string. Without one, it hashes the system ANDROID_ID, or a random value,
 * and saves the result. resolveDeviceId tries the reflective reader, then TelephonyManager, then
 * the Wi-Fi MAC, and finally AppEnvironment's Android ID. getUmsMid converts that ID to decimal
 * and keeps it in the separate "ums" preferences file.
 */
package com.zaltatro.svapm.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.svapm.core.network.PermissionUtils;
import com.zaltatro.svapm.init.AppEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class DeviceIds {
    private static String cachedDeviceId;

    private static String loadAndroidId(Context context) {
        String androidId = (String) SharedPrefs.getValue(context, "android_id", "");
        // An empty string or the literal "null" counts as missing, and either one causes a new ID
        // to be generated.
        if (androidId == null || androidId.equals("") || androidId.equals("null")) {
            androidId = generateAndroidId(context);
        }

        return androidId;
    }

    private static String generateAndroidId(Context context) {
        String andoridId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ID, one equal to this fixed value, or one shorter than 15 characters is replaced
        // by 64 random bits in hex. BigInteger drops leading zeros, so the hex can be shorter than
        // 16 digits.
        if (andoridId == null || andoridId.equals("9774d56d682e549c") || andoridId.length() < 15) {
            SecureRandom sr = new SecureRandom();
            andoridId = (new BigInteger(64, sr)).toString(16);
        }

        // Both the system ID and the random fallback are hashed before storage. When hashing
        // succeeds, the saved value is a 32-digit lowercase hex digest.
        andoridId = md5Hex(andoridId);
        SharedPrefs.putValue(context, "android_id", andoridId);
        return andoridId;
    }

    private static String md5Hex(String org) {
        if (org != null && !"".equals(org)) {
            String md5 = org;

            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(org.getBytes());
                // BigInteger drops leading zero digits, and the loop pads them back to 32. For
                // example, a digest that starts with byte 0x0a prints 31 digits and gains one "0".
                md5 = (new BigInteger(1, md.digest())).toString(16);

                while (md5.length() < 32) {
                    md5 = "0" + md5;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            return md5;
        } else {
            return org;
        }
    }

    private static String hexToDecimal(String hexNum) {
        BigInteger resNum = new BigInteger("0");

        try {
            BigInteger oneN = new BigInteger("16");
            hexNum = MiniAppStackManager.toHex(hexNum);
            int hlen = hexNum.length();

            // Each hex digit is multiplied by 16 to the power of its place and added to the total.
            // For example, "1f" gives 1*16 + 15 = 31. Any exception returns the sum reached so
            // far, which is "0" if the failure happens before the loop.
            for (int i = 0; i < hlen; ++i) {
                BigInteger bi = new BigInteger("" + hexNum.charAt(i), 16);
                bi = bi.multiply(oneN.pow(hlen - 1 - i));
                resNum = resNum.add(bi);
            }

            return resNum.toString();
        } catch (Exception e) {
            return resNum.toString();
        }
    }


    public static String getPhoneImei() {
        return resolveDeviceId(PermissionUtils.hasPermission(AppEnvironment.getApplication(), Manifest.permission.READ_PHONE_STATE));
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String resolveDeviceId(boolean allowPermission) {
        if (allowPermission && cachedDeviceId != null) {
            return cachedDeviceId;
        }

        String deviceId = ImeiReader.readSecretImei();
        // 仅在 Android 9 及以下读取并保存设备号
        boolean legacySdk;
        // SDK 28 and below counts as legacy. Only there is the telephony ID saved under
        // "auto_save_imei" and the Wi-Fi MAC tried.
        if (Build.VERSION.SDK_INT <= 28) {
            legacySdk = true;
        } else {
            legacySdk = false;
        }

        Context appContext = AppEnvironment.getApplication();
        if (TextUtils.isEmpty(deviceId)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    deviceId = telephonyManager.getDeviceId();
                    if (legacySdk) {
                        SharedPrefs.putValue(appContext, "auto_save_imei", deviceId);
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(deviceId) && legacySdk) {
            try {
                WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo info = wifiManager.getConnectionInfo();
                    if (info != null) {
                        deviceId = info.getMacAddress();
                    }
                }
            } catch (Exception e) {
            }
        }

        // On newer releases, any ID found so far is replaced by the one saved earlier on a legacy
        // release. If none was saved, the value is "", which falls through to the Android ID.
        if (!legacySdk) {
            deviceId = (String) SharedPrefs.getValue(appContext, "auto_save_imei", "");
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = AppEnvironment.getAndroidId();
        }

        if (allowPermission) {
            cachedDeviceId = deviceId;
        }

        return deviceId;
    }

    public static String getDeviceIdentifier(Context context) {
        return getPhoneImei();
    }


    public static String getUmsMid(Context context) {
        SharedPreferences prefs = getUmsPreferences(context);
        // The first mid is saved with a synchronous commit, so later calls return it without
        // reading the device ID again.
        String umsMid = prefs.getString("ums_mid", null);
        if (TextUtils.isEmpty(umsMid)) {
            umsMid = getDeviceIdentifier(context);
            umsMid = hexToDecimal(umsMid);
            prefs.edit().putString("ums_mid", umsMid).commit();
        }

        return umsMid;
    }

    private static SharedPreferences getUmsPreferences(Context context) {
        return context.getSharedPreferences("ums", Context.MODE_PRIVATE);
    }

    public static String getAndroidId(Context context) {
        return loadAndroidId(context);
    }
}
