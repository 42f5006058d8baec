package com.zaltatro.common.module;

import android.os.Environment;
import android.os.StatFs;

/** The device's storage, as module loading needs it. */
public class DeviceInfo2 {

    /** Free space of the app's data partition, in KB. */
    public static long getFreeSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes() / 1024;
    }
}
