package com.zaltatro.android.netmusic.discovery.flow.config;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/**
 * How the discovery flow keeps and renews its lists: the store mode of its caches and how long a
 * shown flow stays before it is asked for again. The server's config may set the interval.
 */
public final class FlowConfig {

    private static final ConfigKey REFRESH_MINUTES = new ConfigKey("listen.flow.refresh_minutes");
    private static final ConfigKey RETRY_MINUTES = new ConfigKey("listen.flow.retry_minutes");

    private FlowConfig() {
    }

    /**
     * The mode that a flow cache is written with: a fresh list replaces the saved one (private
     * mode); otherwise it is appended to what is saved.
     */
    public static long getCacheMode(boolean replace) {
        return replace ? Context.MODE_PRIVATE : Context.MODE_APPEND;
    }

    /**
     * How long, in ms, a shown flow stays before it is requested again: 30 minutes by default, or
     * 5 minutes after a request that failed.
     */
    public static long getRefreshInterval(boolean afterFailure) {
        int minutes = afterFailure
                ? ConfigManager.getInstance().getInt(RETRY_MINUTES, 5)
                : ConfigManager.getInstance().getInt(REFRESH_MINUTES, 30);
        return minutes * 60L * 1000L;
    }
}
