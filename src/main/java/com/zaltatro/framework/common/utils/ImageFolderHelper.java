package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Prepares a folder that pictures (camera shots, crops) are written to. Each folder has a version
 * in the app's resources; when it differs from the one last seen, the folder's old files are
 * removed before it is used again.
 */
public final class ImageFolderHelper {
    private static final String PREFS = "image_folder_versions";
    private static final java.util.Map<String, Integer> PREPARED = new java.util.concurrent.ConcurrentHashMap<>();

    private ImageFolderHelper() {
    }

    /** Makes the folder if it is missing, emptying it first when its version resource has changed. */
    public static void ensureFolder(Context context, String dir, int versionResId) {
        if (dir == null) {
            return;
        }
        File folder = new File(dir);
        PREPARED.put(dir, versionResId);
        if (context != null) {
            int version = context.getResources().getInteger(versionResId);
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (prefs.getInt(dir, version) != version) {
                clear(folder);
            }
            prefs.edit().putInt(dir, version).apply();
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static void prepareFolder(Context context, String dir, int versionResId) {
        ensureFolder(context, dir, versionResId);
    }

    /** The storage came back (card mounted): makes again each folder prepared in this run. */
    public static void refresh(Context context) {
        for (java.util.Map.Entry<String, Integer> entry : PREPARED.entrySet()) {
            ensureFolder(context, entry.getKey(), entry.getValue());
        }
    }

    private static void clear(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
