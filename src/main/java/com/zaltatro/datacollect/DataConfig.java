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
    public static int productCode = 0;
    public static String gitVersion = "";
    /** The device's own id; deviceId holds the channel id the SDK was started with. */
    public static String machineId = "";
    public static String networkType = "";
}
