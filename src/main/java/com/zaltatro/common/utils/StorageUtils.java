/*
 * Reports external storage state and its free and total space in bytes, read through StatFs. Both
 * size methods return 0 when storage is not mounted or when any exception occurs.
 */
package com.zaltatro.common.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
    /**
     * Read once, when the class loads, so a later change of storage location is not picked up.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();

    public static long getAvailableExternalSize() {
        if (!isExternalStorageMountedSafe()) {
            return 0;
        }

        try {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(pathFile.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // The product is computed in long. For example, 4096-byte blocks times 1,000,000
            // blocks gives 4,096,000,000 bytes, which would overflow an int.
            return blockSize * availableBlocks;
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getExternalStorageTotalSize() {
        if (!isExternalStorageMountedSafe()) {
            return 0;
        }

        try {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(pathFile.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return blockSize * totalBlocks;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Differs from isExternalStorageMounted only in that any exception from reading the state
     * gives false instead of being thrown.
     */
    public static boolean isExternalStorageMountedSafe() {
        try {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                return false;
            }
        } catch (Exception e) {
            if (DebugLog.enabled) DebugLog.logException(e);
            return false;
        }
        return true;
    }

    /**
     * 判断sdcard当前状态
     *
     * @return sdcard是否挂载 true-挂载 false-非挂载
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
