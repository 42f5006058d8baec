package com.zaltatro.fanxing.allinone.base.bi.core;

import android.util.Log;

import java.util.Map;

/** Helpers of the live module's statistics records. */
public final class BiUtil {

    private BiUtil() {
    }

    /** Puts the value under the key as text; a null value is kept as null. */
    public static void putParam(Map<String, String> map, String key, Object value) {
        if (map != null && key != null) {
            map.put(key, value == null ? null : String.valueOf(value));
        }
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
