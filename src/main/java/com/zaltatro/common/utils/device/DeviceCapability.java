package com.zaltatro.common.utils.device;

import android.app.ActivityManager;
import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

/** What the device can afford. */
public class DeviceCapability {
    /** Devices with at most this much memory (MB) count as low-end. */
    private static final long LOW_END_MEMORY_MB = 1024;

    /** The device's preferred ABI is an x86 one. */
    public static boolean isX86() {
        String[] abis = android.os.Build.VERSION.SDK_INT >= 21
                ? android.os.Build.SUPPORTED_ABIS : new String[] {android.os.Build.CPU_ABI};
        return abis != null && abis.length > 0 && abis[0] != null && abis[0].startsWith("x86");
    }

    /** The device runs the native libraries the third-party SDKs bring, built for ARM only: not an x86 one. */
    public static boolean isSupported() {
        return !isX86();
    }

    /** The short-video player needs Android 4.3 (API 18) or later for its decoder and GL surface. */
    public static boolean isShortVideoUnsupported() {
        return android.os.Build.VERSION.SDK_INT < 18;
    }

    /** The system calls the device low on memory, or it has at most 1 GB. */
    public static boolean isLowEndDevice() {
        Context context = KGCommonApplication.getContext();
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.isLowRamDevice()) {
            return true;
        }
        long memory = DisplayUtils.getTotalMemory(context);
        return memory > 0 && memory <= LOW_END_MEMORY_MB;
    }

    /** Reads what the device can afford (its memory) before a heavy page (the KTV page) starts. */
    public static void init() {
        isLowEndDevice();
    }
}
