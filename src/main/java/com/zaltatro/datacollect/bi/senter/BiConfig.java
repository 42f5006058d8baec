package com.zaltatro.datacollect.bi.senter;

/**
 * The app id and channel that BI records are sent under, set through DataCollectSdk.
 */
public class BiConfig {
    public static volatile String appId = "";
    public static volatile String channel = "";
}
