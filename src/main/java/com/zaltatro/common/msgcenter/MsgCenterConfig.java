package com.zaltatro.common.msgcenter;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/**
 * The message centre's switches from the online configuration.
 */
public class MsgCenterConfig {
    /** 1: a list that received new messages or comments is drawn once more after they show. */
    private static final ConfigKey LIST_REFRESH_FLAG = new ConfigKey("msgcenter_list_refresh_flag");

    public static int getListRefreshFlag() {
        return ConfigManager.getInstance().getInt(LIST_REFRESH_FLAG, 0);
    }
}
