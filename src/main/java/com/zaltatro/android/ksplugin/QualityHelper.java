package com.zaltatro.android.ksplugin;

/**
 * Starts the background quality upgrade of downloaded songs; the main screen starts it on Wi-Fi
 * only. It starts once per process.
 */
public class QualityHelper {

    private static volatile boolean started;

    public static void start() {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
