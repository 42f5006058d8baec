package com.zaltatro.android.netmusic.search.exposure;

/**
 * The trace mode and its switch that the all-songs tab's search records are reported with.
 */
public class ExposureConfig {
    public static int mode;
    public static boolean enabled;
}
