package com.zaltatro.android.common.utils;

import android.content.Context;
import android.os.Environment;

import com.zaltatro.common.app.KGCommonApplication;

/** Where a local file lies: on the external storage, in the app's internal storage, or elsewhere. */
public final class StorageTypeUtils {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_EXTERNAL = 1;
    public static final int TYPE_INTERNAL = 2;

    private StorageTypeUtils() {
    }

    public static int getStorageType(String path) {
        if (path == null || path.length() == 0) {
            return TYPE_UNKNOWN;
        }
        Context context = KGCommonApplication.getContext();
        if (context != null && path.startsWith(context.getFilesDir().getParent())) {
            return TYPE_INTERNAL;
        }
        java.io.File external = Environment.getExternalStorageDirectory();
        if (external != null && path.startsWith(external.getAbsolutePath())) {
            return TYPE_EXTERNAL;
        }
        return TYPE_UNKNOWN;
    }
}
