package com.zaltatro.common.player.device.cpu;

import com.zaltatro.fanxing.allinone.base.common.utils.DeviceProfiler;

/**
 * How strong the device's CPU is for the player's video features, from its core count and highest
 * clock: 3 strong (8 cores or more at 2 GHz or more), 1 weak (under 4 cores or under 1.5 GHz), 2
 * in between; 0 when the device tells neither.
 */
public class CpuInfo {

    public static final int LEVEL_UNKNOWN = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MIDDLE = 2;
    public static final int LEVEL_HIGH = 3;

    private static volatile int level = -1;

    public static int getCpuLevel() {
        int cached = level;
        if (cached < 0) {
            cached = computeLevel(DeviceProfiler.cpuCoreCount(), DeviceProfiler.maxCpuFreq());
            level = cached;
        }
        return cached;
    }

    /** cores as the system lists them, maxFreqKHz the highest core clock in kHz (-1: unknown). */
    static int computeLevel(int cores, int maxFreqKHz) {
        if (cores <= 0 && maxFreqKHz <= 0) {
            return LEVEL_UNKNOWN;
        }
        if ((cores > 0 && cores < 4) || (maxFreqKHz > 0 && maxFreqKHz < 1500000)) {
            return LEVEL_LOW;
        }
        if (cores >= 8 && maxFreqKHz >= 2000000) {
            return LEVEL_HIGH;
        }
        return LEVEL_MIDDLE;
    }
}
