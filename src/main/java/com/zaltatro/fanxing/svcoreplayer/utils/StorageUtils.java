/*
 * Resolves cache and files paths, preferring app-specific external storage. It falls back to
 * internal storage when external storage is unmounted and removable, or when anything throws.
 * Neither method creates the returned file or its parent directories.
 */
package com.zaltatro.fanxing.svcoreplayer.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.core.common.util.FlowZoneUtils;

import java.io.File;

public class StorageUtils {

    public static File getCacheFile(Context context, String cacheSubFile) {
        String cachePath;
        try {
            // External storage is used when it is mounted, or when it is not removable even if
            // unmounted. Only the unmounted-and-removable case picks the internal cache.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                    !isExternalStorageRemovable()) {
                cachePath = getExternalCacheDirectory(context).getAbsolutePath();
            } else {
                cachePath = context.getCacheDir().getAbsolutePath();
            }
            return new File(cachePath + File.separator + cacheSubFile);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        // Reached only after an exception above. The subpath is then placed under the internal
        // cache directory.
        return new File(context.getCacheDir(), cacheSubFile);
    }

    public static File getFilesFile(Context context, String fileSubPath) {
        String filesPath;
        File fileDir;
        try {
            fileDir = context.getExternalFilesDir(null);
            // && binds tighter than ||, so this reads (unmounted && removable) || fileDir == null.
            // A mounted card with a non-null external files dir therefore takes the external
            // branch.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                    isExternalStorageRemovable() || null == fileDir) {
                filesPath = context.getFilesDir().getAbsolutePath();
            } else {
                filesPath = fileDir.getAbsolutePath();
            }
            return new File(filesPath + File.separator + fileSubPath);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return new File(context.getFilesDir(), fileSubPath);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        // When the removable check is unsupported, storage is treated as removable, so the choice
        // then rests only on the mount state.
        return FlowZoneUtils.supportsRemovableCheck() ? Environment.isExternalStorageRemovable() : true;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalCacheDirectory(Context context) {
        // Without external cache support, the path is built by hand as
        // Android/data/<package>/cache/ under the external storage root.
        return FlowZoneUtils.supportsExternalCache() ? context.getExternalCacheDir() : new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/" + context.getPackageName() + "/cache/");
    }
}
