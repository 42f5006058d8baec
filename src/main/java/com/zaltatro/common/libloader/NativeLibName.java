package com.zaltatro.common.libloader;

/**
 * Names of the native libraries that NativeLibLoader loads, as given to System.loadLibrary.
 */
public final class NativeLibName {
    public static final String LIB_FXPLAYER = "fxplayer";
    public static final String LIB_WEIBOSDKCORE = "weibosdkcore";
    /** The library that applies the incremental updates of the app's package. */
    public static final String LIB_APKPATCHLIBRARY = "ApkPatchLibrary";

    private NativeLibName() {
    }
}
