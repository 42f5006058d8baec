package com.zaltatro.common.utils;

/** A toast for developers: shown only while debug logging is on, silent in a release. */
public final class DebugToast {
    private DebugToast() {
    }

    public static void show(String text) {
        if (DebugLog.DEBUG) {
            ToastUtils.show(text);
        }
    }
}
