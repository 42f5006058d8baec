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

    /** The key under which the quality plugin's resource is loaded. */
    public static String getLoadKey() {
        return "mv_quality";
    }

    public static String getResourceKey() {
        return getLoadKey();
    }

    /** The bean that a loaded report hands on to the quality dialog. */
    public static com.zaltatro.android.ksplugin.horn.LoadReportBean createBean(int loadCount) {
        return new com.zaltatro.android.ksplugin.horn.LoadReportBean(loadCount);
    }
}
