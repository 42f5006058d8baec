package com.zaltatro.common.nativelib;

/**
 * The native libraries that plugin bundles bring (AR scan, short-video effects), each under the
 * name that System.loadLibrary takes: the constant's name without "LIB_", in lower case.
 */
public enum NativeLibrary {
    LIB_GNUSTL_SHARED,
    LIB_OPENCV_JAVA3,
    LIB_AIP_NATIVE_AUTH,
    LIB_AR2DCLIENT,
    LIB_ARENGINECPP,
    LIB_ARSLAMCLIENT,
    LIB_IMGRECOGNITION,
    LIB_IMGSEGCLIENT,
    LIB_MEDIAEFFECT,
    LIB_MEDIAEFFECTJNI,
    LIB_SVMEDIA;

    public String getLibName() {
        return name().substring("LIB_".length()).toLowerCase(java.util.Locale.US);
    }
}
