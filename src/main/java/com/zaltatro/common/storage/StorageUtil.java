package com.zaltatro.common.storage;

import android.os.Environment;
import android.os.StatFs;

/** The free room on the phone's own data storage, where plug-ins and app data are installed. */
public class StorageUtil {

    /** Free kilobytes on the data partition; 0 when it can't be read. */
    public static long getAvailableDataSize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getAvailableBytes() / 1024L;
        } catch (Exception e) {
            return 0L;
        }
    }
}
