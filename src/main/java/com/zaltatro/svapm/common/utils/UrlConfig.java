/*
 * Holds host and path strings in static fields. Only mfxHost can change, and setMfxHost ignores a
 * null or empty host, keeping the current value.
 */
package com.zaltatro.svapm.common.utils;

import android.text.TextUtils;

public class UrlConfig {
    private static String mfxPath = "/bss/mfx";
    private volatile static String mfxHost = "http://download.example";
    private static String apiVersionPath = "/v2/";
    private static String imageHostP3 = "http://img1.example";
    private static String imageHostS3 = "http://img2.example";

    public static void setMfxHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            mfxHost = host;
        }
    }

}
