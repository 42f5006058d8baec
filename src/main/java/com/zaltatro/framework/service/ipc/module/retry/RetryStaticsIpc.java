package com.zaltatro.framework.service.ipc.module.retry;

import com.zaltatro.common.network.NetworkConfig;
import com.zaltatro.common.network.retrystatics.RetryStaticsEntity;
import com.zaltatro.common.utils.DebugLog;

/**
 * Takes the network layer's retry statistics, and tells the layer whether it is switched on (the
 * config's NET_OPTIMIZE_ENABLED, kept in NetworkConfig.enabled).
 */
public final class RetryStaticsIpc {

    private RetryStaticsIpc() {
    }

    /** Writes the record to the network log; no statistics id is given for retries. */
    public static void report(RetryStaticsEntity entity) {
        if (entity != null && DebugLog.logEnabled) {
            DebugLog.debug("kg_net", "retry " + entity.category + " " + entity.source + " x" + entity.count
                    + ": " + entity.detail);
        }
    }

    public static boolean isNetworkLayerEnabled() {
        return NetworkConfig.enabled;
    }
}
