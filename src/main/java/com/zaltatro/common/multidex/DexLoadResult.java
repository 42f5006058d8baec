package com.zaltatro.common.multidex;

/**
 * The outcome of loading the app's secondary dex files: whether all of them loaded, and the error
 * when not.
 */
public class DexLoadResult {

    public final boolean loaded;
    public final Throwable error;

    public DexLoadResult(boolean loaded, Throwable error) {
        this.loaded = loaded;
        this.error = error;
    }
}
