package com.zaltatro.android.app.player.comment.adapter;

/**
 * Whether the comment lists offer the MVs that comments carry; a user's own comment list turns it
 * on when it is built.
 */
public class MvPreferences {

    private static volatile boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
