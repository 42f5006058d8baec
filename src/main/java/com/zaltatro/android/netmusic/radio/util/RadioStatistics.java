package com.zaltatro.android.netmusic.radio.util;

/**
 * Where the user entered the radio and the running radio from (the home page, the player, the
 * search ...): the last entry is kept so that the radio's play statistics name it.
 */
public final class RadioStatistics {
    private static volatile String source = "";

    private RadioStatistics() {
    }

    public static void recordSource(String entry) {
        source = entry == null ? "" : entry;
    }

    public static void recordEntry(String entry) {
        recordSource(entry);
    }

    public static void reportSource(String entry) {
        recordSource(entry);
    }

    public static void traceEnter(String entry) {
        recordSource(entry);
    }

    public static void traceRunningEntry(String entry) {
        recordSource(entry);
    }

    public static String getSource() {
        return source;
    }
}
