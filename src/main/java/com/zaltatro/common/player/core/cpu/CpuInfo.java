package com.zaltatro.common.player.core.cpu;

import android.os.Build;

/** The CPU kind the player's native code runs on, from the device's preferred ABI. */
public class CpuInfo {
    public static final int CPU_UNKNOWN = 0;
    public static final int CPU_ARM64 = 1;
    public static final int CPU_ARMV7 = 2;
    public static final int CPU_X86_64 = 3;
    public static final int CPU_X86 = 4;

    public static int getCpuType() {
        String[] abis = Build.VERSION.SDK_INT >= 21 ? Build.SUPPORTED_ABIS : null;
        String abi = abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
        if (abi == null) {
            return CPU_UNKNOWN;
        }
        if (abi.startsWith("arm64")) {
            return CPU_ARM64;
        }
        if (abi.startsWith("armeabi")) {
            return CPU_ARMV7;
        }
        if (abi.equals("x86_64")) {
            return CPU_X86_64;
        }
        return abi.equals("x86") ? CPU_X86 : CPU_UNKNOWN;
    }
}
