package com.zaltatro.common.module;

import android.content.Context;

/**
 * Loads the app's feature modules on first use of one of their classes. Every module is built into
 * this app, so any known module is loaded already.
 */
public class CrashReporter {
    private static volatile CrashReporter instance;

    public static CrashReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }
        return instance;
    }

    /** Whether the module's classes can be used: true for every module, as all are built in. */
    public boolean loadModule(ModuleInfo module) {
        return module != null;
    }

    /** Marks the module as the one about to be entered, loading it; as loadModule. */
    public boolean markModule(ModuleInfo module) {
        return loadModule(module);
    }

    /** Drops the mark after entering a module failed; built-in modules stay loaded. */
    public void clearModule() {
    }
}
