package com.zaltatro.fanxing.config;

import com.zaltatro.common.config.ConfigKey;

/** The config keys of the live-service part. */
public class FanxingKeys {
    /** Where the live-service statistics post device information. */
    public static final ConfigKey deviceUrlKey = new ConfigKey("fanxing.ums_device_url");
    /** Where the live-service statistics post events. */
    public static final ConfigKey eventUrlKey = new ConfigKey("fanxing.ums_event_url");
    /** How many hours an OPPO push registration is kept before it is made again. */
    public static final ConfigKey OPPO_PUSH_PRELOAD_HOURS = new ConfigKey("fanxing.oppo_push_preload_hours");
}
