package com.zaltatro.android.mv.list;

import com.zaltatro.common.config.ConfigKey;

/** Sends the favourites that were taken out on this phone (list 2) to the server. */
public class FollowSyncRequester extends CollectSyncRequester {
    static final ConfigKey FOLLOW_SYNC_URL = new ConfigKey("mv_follow_sync_url");

    @Override
    protected int getListType() {
        return 2;
    }

    @Override
    protected ConfigKey getUrlKey() {
        return FOLLOW_SYNC_URL;
    }

    @Override
    protected String getModuleName() {
        return "MVlist/Follow";
    }
}
