package com.zaltatro.android.share.dynamic.delegate;

import com.zaltatro.android.share.config.ShareConfigFetcher;
import com.zaltatro.android.share.user.ShareConfig;
import com.zaltatro.common.utils.BackgroundExecutor;

/**
 * The share panel's set-up from the server (which share targets show, in which order), loaded once
 * after start so that the first share panel does not wait for it. Until it is in, or when the
 * request fails, {@link #getShareConfig()} is null and the panel shows its own set.
 */
public class DynamicShareManager {

    private static final DynamicShareManager INSTANCE = new DynamicShareManager();

    private volatile ShareConfig shareConfig;
    private volatile boolean loading;

    public static DynamicShareManager getInstance() {
        return INSTANCE;
    }

    private DynamicShareManager() {
    }

    public void init() {
        if (loading || shareConfig != null) {
            return;
        }
        loading = true;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    shareConfig = new ShareConfigFetcher().fetchPanelConfig();
                } finally {
                    loading = false;
                }
            }
        });
    }

    public ShareConfig getShareConfig() {
        return shareConfig;
    }
}
