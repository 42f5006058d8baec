package com.zaltatro.ktv.android.protocol.cache;

import android.content.Context;

import java.io.File;

/**
 * Finds downloaded resources kept in the app's cache folder, one folder a kind of resource and a
 * sub-path for each entry in it.
 */
public class FileCacheUtil {

    /** The cached file or folder dirName/path, or null while nothing has been stored there. */
    public static File getCacheFile(Context context, String dirName, String path) {
        File file = new File(new File(context.getCacheDir(), dirName), path);
        return file.exists() ? file : null;
    }
}
