package com.zaltatro.common.msgcenter.helper;

import com.zaltatro.common.msgcenter.protocol.QueryAllProtocol;

/**
 * Brings the locally kept conversations up to date: asks the server for the newest message of
 * each and stores them with their read states (QueryAllProtocol). Runs on the caller's thread,
 * which is to be a background one.
 */
public class MsgCacheRefresher {

    private static final MsgCacheRefresher sInstance = new MsgCacheRefresher();

    public static MsgCacheRefresher getInstance() {
        return sInstance;
    }

    public void refresh() {
        QueryAllProtocol.queryAll();
    }
}
