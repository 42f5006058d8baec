package com.zaltatro.common.utils;

import android.content.Context;

import java.io.File;

/**
 * Loads the app's native key library (libkgkey.so) once per process: from the folder that
 * initLibraryPath names when the file stands there, else by its name from the app's libraries. A
 * failure is kept (isInitSuccess, getInitError) so that the main screen can report it.
 */
public final class AppInitializer {

    private static final String LIBRARY = "kgkey";

    private static volatile String libraryPath;
    private static volatile boolean initSuccess;
    private static volatile Throwable initError;

    private AppInitializer() {
    }

    /** The folder the app's native libraries were unpacked to (its data folder's lib/). */
    public static void initLibraryPath(String path) {
        libraryPath = path;
    }

    public static synchronized void init(Context context) {
        if (initSuccess) {
            return;
        }
        try {
            File file = libraryPath == null ? null : new File(libraryPath, System.mapLibraryName(LIBRARY));
            if (file != null && file.isFile()) {
                System.load(file.getPath());
            } else {
                System.loadLibrary(LIBRARY);
            }
            initSuccess = true;
            initError = null;
        } catch (Throwable t) {
            initError = t;
            DebugLog.e(t);
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** What made the last init fail; null after a success or before any init. */
    public static Throwable getInitError() {
        return initError;
    }
}
