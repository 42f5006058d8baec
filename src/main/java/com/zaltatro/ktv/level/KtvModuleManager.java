package com.zaltatro.ktv.level;

import rx.Observable;

/**
 * Stand-in for the loader of the karaoke (sing) plug-in module. The plug-in is not part of this
 * build, so it is never installed: isReady answers false, getModule null, and observeModule
 * completes without handing out a module, so no caller's module action runs.
 */
public final class KtvModuleManager {
    private static volatile boolean preloading;

    private KtvModuleManager() {
    }

    /** False: the karaoke module is not installed. */
    public static boolean isReady() {
        return false;
    }

    public static void setPreloading(boolean value) {
        preloading = value;
    }

    /** The loaded module, or null while it is not installed. */
    public static KtvDialogFactory getModule(String tag) {
        return null;
    }

    /** Emits the module once it is loaded; with the module not installed it just completes. */
    public static Observable<KtvDialogFactory> observeModule(String tag) {
        return Observable.empty();
    }
}
