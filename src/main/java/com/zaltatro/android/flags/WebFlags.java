package com.zaltatro.android.flags;

/** Whether a web page's verification (command 753) is under way. */
public final class WebFlags {

    private static volatile boolean active;

    private WebFlags() {
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static boolean isActive() {
        return active;
    }
}
