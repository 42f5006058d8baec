package com.zaltatro.android.ugc.wusing;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/**
 * Reads the server's configuration of the singing-app entry; an empty value means the entry (and
 * its red dot) is switched off.
 */
public class WusingUtils {

    public static final ConfigKey ENTRY_CONFIG = new ConfigKey("listen.wusing.entry_config");

    private WusingUtils() {
    }

    public static String getEntryConfig() {
        return ConfigManager.getInstance().getString(ENTRY_CONFIG, "");
    }
}
