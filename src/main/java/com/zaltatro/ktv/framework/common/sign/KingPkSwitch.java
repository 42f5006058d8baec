package com.zaltatro.ktv.framework.common.sign;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/** Whether the King PK entries are on (setting ktv.common.switch.king_pk, 1: on; off by default). */
public class KingPkSwitch {
    private static final ConfigKey KING_PK_ENABLED = new ConfigKey("ktv.common.switch.king_pk");

    private KingPkSwitch() {
    }

    public static boolean isEnabled() {
        return ConfigManager.getInstance().getInt(KING_PK_ENABLED, 0) == 1;
    }
}
