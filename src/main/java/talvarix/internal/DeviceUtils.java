package talvarix.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import sdk.SdkMark;

/** Device facts for the profile that DeviceInfoReporter sends, read from Android's APIs. */
@SdkMark(code = 58)
public final class DeviceUtils {

    /** A memory size in bytes, filled in by readTotalMemory or readAvailMemory. */
    public static final class MemoryInfo {
        public long bytes;
    }

    private DeviceUtils() {
    }

    /** The size of the data partition in bytes, 0 when it can't be read. */
    public static long getTotalMemory() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Throwable t) {
            return 0L;
        }
    }

    /** Sets info.bytes to the RAM size, from /proc/meminfo's MemTotal. */
    public static void readTotalMemory(MemoryInfo info) {
        info.bytes = readMemInfo("MemTotal:");
    }

    /** Sets info.bytes to the free RAM, from /proc/meminfo's MemAvailable (MemFree on old kernels). */
    public static void readAvailMemory(MemoryInfo info) {
        long avail = readMemInfo("MemAvailable:");
        info.bytes = avail > 0 ? avail : readMemInfo("MemFree:");
    }

    private static long readMemInfo(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key)) {
                    String[] parts = line.substring(key.length()).trim().split("\\s+");
                    return Long.parseLong(parts[0]) * 1024L;
                }
            }
        } catch (Throwable ignored) {
        }
        return 0L;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** The IMEI when the phone permission is granted, else "". */
    public static String getDeviceId() {
        return DeviceInfo2.getImei(TelephonyPermissionChecker.hasPhoneStatePermission());
    }

    /** The Android id of this app and user, or "". */
    public static String getSessionToken(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable t) {
            return "";
        }
    }

    /** Maker and model, e.g. "Google Pixel 8". */
    public static String getBuildInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The hardware serial where the app may read it, else "". */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceSerial(Context context) {
        try {
            String serial = Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
            return serial == null ? "" : serial;
        } catch (Throwable t) {
            return "";
        }
    }

    /** A system property through android.os.SystemProperties, "" when unset or unreadable. */
    public static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Object value = cls.getMethod("get", String.class, String.class).invoke(null, key, "");
            return value == null ? "" : (String) value;
        } catch (Throwable t) {
            return "";
        }
    }

    /** The path of the shared (external) storage. */
    public static String getSourcePath() {
        try {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceHardware() {
        return Build.HARDWARE;
    }

    /** The airplane-mode switch: "1" on, "0" off. */
    public static String getSwitchState() {
        try {
            return String.valueOf(Settings.Global.getInt(SdkEnv.getAppContext().getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0));
        } catch (Throwable t) {
            return "0";
        }
    }

    /** The wall-clock time of the last boot, in milliseconds. */
    public static String getBootInfo() {
        return String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    /** The ABIs the CPU supports, comma-separated. */
    public static String getCpuInfo() {
        return Build.VERSION.SDK_INT >= 21 ? android.text.TextUtils.join(",", Build.SUPPORTED_ABIS) : Build.CPU_ABI;
    }

    /** The build's display id. */
    public static String getDisplayInfo() {
        return Build.DISPLAY;
    }

    /** The active network's type name ("WIFI", "MOBILE" ...), "" when offline. */
    public static String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) SdkEnv.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName();
        } catch (Throwable t) {
            return "";
        }
    }

    /** The name the user gave the device, or "". */
    public static String getDeviceNickname() {
        try {
            String name = Settings.Global.getString(SdkEnv.getAppContext().getContentResolver(), "device_name");
            return name == null ? "" : name;
        } catch (Throwable t) {
            return "";
        }
    }

    /** A boolean as the profile's text form, "1" or "0". */
    public static String getBooleanProperty(boolean value) {
        return value ? "1" : "0";
    }

    /** The phone's ids under "imei1", "imei2" and "meid"; ids the system withholds are left out. */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static Map<String, String> getImeiMap() {
        Map<String, String> map = new HashMap<String, String>();
        if (!TelephonyPermissionChecker.hasPhoneStatePermission()) {
            return map;
        }
        try {
            TelephonyManager tm = (TelephonyManager) SdkEnv.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && Build.VERSION.SDK_INT >= 26) {
                map.put("imei1", tm.getImei(0));
                map.put("imei2", tm.getImei(1));
                map.put("meid", tm.getMeid());
            }
        } catch (Throwable ignored) {
        }
        return map;
    }
}
