package com.zaltatro.common.msgcenter;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.msgcenter.follow.MsgStore;

/**
 * The message centre's switches from the online configuration.
 */
public class MsgCenterConfig {
    /** 1: a list that received new messages or comments is drawn once more after they show. */
    private static final ConfigKey LIST_REFRESH_FLAG = new ConfigKey("msgcenter_list_refresh_flag");
    /** 1 (the default): messages also come over the realtime push connection, not only by polling. */
    private static final ConfigKey REALTIME_PUSH = new ConfigKey("msgcenter_realtime_push");

    public static int getListRefreshFlag() {
        return ConfigManager.getInstance().getInt(LIST_REFRESH_FLAG, 0);
    }

    public static boolean isRealtimePushEnabled() {
        return ConfigManager.getInstance().getInt(REALTIME_PUSH, 1) == 1;
    }

    /**
     * Resets tag's conversation as the server ordered: the signed-in user's messages of tag up to
     * upToMsgId (0: all of them) are marked deleted. Gives whether any message was.
     */
    public static boolean resetTag(String tag, long upToMsgId) {
        long newest = MsgStore.getMaxMsgId(tag);
        if (newest <= 0 || (upToMsgId > 0 && upToMsgId < newest)) {
            return false;
        }
        return MsgStore.deleteAllByTag(tag);
    }
}
