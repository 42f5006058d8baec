package com.zaltatro.common.business.state;

/**
 * Whether a business session (a paid or partner feature that owns playback) is active. While it
 * is, a lost audio focus always pauses the player.
 */
public class BusinessState {
    private static volatile boolean active;

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean value) {
        active = value;
    }
}
