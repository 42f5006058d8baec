package com.zaltatro.common.config;

public class ConfigKeys2 {
    /**
     * Names must equal the config JSON field names exactly.
     */
    public static final ConfigKey CURSOR_ID_KEY = new ConfigKey("cursor_id");//游标id
    public static final ConfigKey CHANNEL_ID_KEY = new ConfigKey("channelid");
    /** The address the config's updates are fetched from. */
    public static final ConfigKey CONFIG_UPDATE_URL = new ConfigKey("config_update_url");
}
