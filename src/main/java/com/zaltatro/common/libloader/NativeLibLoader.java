package com.zaltatro.common.libloader;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads a native library once per process. A library that fails to load throws
 * UnsatisfiedLinkError to the caller and is tried again on the next call.
 */
public final class NativeLibLoader {
    private static final Set<String> loaded = new HashSet<>();

    private NativeLibLoader() {
    }

    public static void load(Context context, String libName) {
        synchronized (loaded) {
            if (loaded.contains(libName)) {
                return;
            }
            System.loadLibrary(libName);
            loaded.add(libName);
        }
    }
}
