package com.zaltatro.common.relinker;

import android.content.Context;

import java.io.File;

/**
 * Loads a plugin bundle's native library: from the app's plugin library folder when the bundle
 * unpacked it there, else from the app's own libraries. A library that can't be found or linked
 * throws, as System.loadLibrary does.
 */
public class PluginSoLinker {
    /** The folder, under the app's files, where plugin bundles keep their native libraries. */
    private static final String PLUGIN_LIB_DIR = "plugin_libs";

    public static void loadLibrary(Context context, String libName) {
        if (context != null) {
            File file = new File(new File(context.getFilesDir(), PLUGIN_LIB_DIR), System.mapLibraryName(libName));
            if (file.isFile()) {
                System.load(file.getAbsolutePath());
                return;
            }
        }
        System.loadLibrary(libName);
    }
}
