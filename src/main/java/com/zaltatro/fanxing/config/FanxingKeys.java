package com.zaltatro.fanxing.config;

import com.zaltatro.common.config.ConfigKey;

/** The config keys of the live-service part. */
public class FanxingKeys {
    /** Where the live-service statistics post device information. */
    public static final ConfigKey deviceUrlKey = new ConfigKey("fanxing.ums_device_url");
    /** Where the live-service statistics post events. */
    public static final ConfigKey eventUrlKey = new ConfigKey("fanxing.ums_event_url");
}
