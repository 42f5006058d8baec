package com.zaltatro.android.app.player.domain.fxavailablesongs;

/**
 * Keeps the fxavailablesongs table (the songs the live rooms can play) up to date. The main
 * screen asks for an update when the live-room song list is reported changed.
 */
public class FxAvailableSongsManager {

    private static volatile boolean updatePending;
    private static volatile long lastRequestTime;

    /** Marks the table for an update; {@code force} asks for it even when one was requested lately. */
    public static void updateDatabase(boolean force) {
        long now = System.currentTimeMillis();
        if (force || now - lastRequestTime > 24L * 60 * 60 * 1000) {
            lastRequestTime = now;
            updatePending = true;
        }
    }

    public static boolean isUpdatePending() {
        return updatePending;
    }
}
