package com.zaltatro.common.multidex;

import android.os.Environment;
import android.os.StatFs;

/**
 * Facts of the device that the start records before the app's code is loaded.
 */
public class DeviceInfo2 {

    /** The size in bytes of the system partition, or 0 when it cannot be read. */
    public static long getSystemSize() {
        try {
            StatFs stat = new StatFs(Environment.getRootDirectory().getPath());
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
