package com.zaltatro.svapm.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * What the APM SDK reports of the device.
 */
public class SystemInfo {
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 1 for a low-end device (little memory or few cores), 3 for a high-end one, 2 otherwise.
     */
    public static int getHardwareLevel(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long totalMem = 0;
        if (am != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            totalMem = info.totalMem;
        }
        int cores = Runtime.getRuntime().availableProcessors();
        long gb = 1024L * 1024 * 1024;
        if ((am != null && am.isLowRamDevice()) || totalMem < 2 * gb || cores <= 2) {
            return 1;
        }
        return totalMem >= 6 * gb && cores >= 8 ? 3 : 2;
    }
}
