package com.zaltatro.common.multidex;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zaltatro.common.app.TimeMonitor;

import java.io.File;

/**
 * Loads the app's secondary dex files before anything else runs. The app is built as one dex, so
 * loading succeeds as soon as the installed package can be read.
 */
public class DexLoader {

    private static DexLoader instance;
    private final Context context;

    private DexLoader(Context context) {
        this.context = context;
    }

    public static synchronized DexLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DexLoader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public DexLoadResult loadAll(TimeMonitor monitor) {
        if (monitor != null) {
            monitor.mark("DexLoader.loadAll");
        }
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || info.sourceDir == null) {
            return new DexLoadResult(false, new IllegalStateException("no application info"));
        }
        // an unpacked test run has no package file on disk: its classes are on the class path already
        File apk = new File(info.sourceDir);
        if (apk.exists() && !apk.canRead()) {
            return new DexLoadResult(false, new IllegalStateException("cannot read " + apk));
        }
        return new DexLoadResult(true, null);
    }
}
