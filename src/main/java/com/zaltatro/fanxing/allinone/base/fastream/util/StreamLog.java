/*
 * Debug-logs under one fixed tag, prefixing the thread name and the given class's simple name.
 */
package com.zaltatro.fanxing.allinone.base.fastream.util;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;

public class StreamLog {
    private static String TAG = "FAStream";

    public static <T> void log(Class<T> tClass, String log) {
        Logger.debug(TAG, Thread.currentThread().getName() + " " + "<" + tClass.getSimpleName() + ">" + " " + log);
    }
}
