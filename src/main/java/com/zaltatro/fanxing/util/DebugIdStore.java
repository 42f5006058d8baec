package com.zaltatro.fanxing.util;

/**
 * The debug id of the live module's last traced request, kept for the debug panel that shows it
 * and lets the tester copy or clear it. Null when there is none.
 */
public class DebugIdStore {

    private static volatile String debugId;

    public static String getDebugId() {
        return debugId;
    }

    public static void setDebugId(String id) {
        debugId = id;
    }
}
