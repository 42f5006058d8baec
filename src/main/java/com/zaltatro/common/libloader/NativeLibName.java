package com.zaltatro.common.libloader;

/**
 * Names of the native libraries that NativeLibLoader loads, as given to System.loadLibrary.
 */
public final class NativeLibName {
    public static final String LIB_FXPLAYER = "fxplayer";
    public static final String LIB_WEIBOSDKCORE = "weibosdkcore";

    private NativeLibName() {
    }
}
