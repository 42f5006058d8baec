package com.zaltatro.datacollect;

/**
 * Process-wide settings written by DataCollectManager and DataCollectSdk; every field is a mutable
 * static.
 */
public class DataConfig {
    public static String reportType = "1";
    public static int appId = 10033;
    public static String deviceId = "";
    public static String sdkVersion = "";
    public static String channel = "";
    public static String userId = "";
    public static boolean debugMode = false;
}
