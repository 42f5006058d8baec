package com.zaltatro.android.mymusic.config;

/**
 * Switches of "my music" for the personal FM: whether the FM's play records tell the source a
 * song was played from (a record with a source then counts by its own play time).
 */
public class FlowZoneUtils {
    public static volatile boolean enabled;
}
