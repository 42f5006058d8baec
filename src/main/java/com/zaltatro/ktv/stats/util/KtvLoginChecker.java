package com.zaltatro.ktv.stats.util;

/** Whether the K-song account is being checked (a login under way): meanwhile the feed's action buttons take no taps. */
public final class KtvLoginChecker {

    private static volatile boolean blocked;

    private KtvLoginChecker() {
    }

    public static boolean isBlocked() {
        return blocked;
    }

    public static void setBlocked(boolean value) {
        blocked = value;
    }
}
