package com.zaltatro.common.musicfees.mediastore.entity;

/**
 * How a fee query may be answered: from answers kept earlier (useCache), and whether it must ask
 * the server even when a kept answer is fresh (forceUpdate).
 */
public class FeeQueryOptions {
    private boolean useCache = true;
    private boolean forceUpdate = false;

    public static FeeQueryOptions create() {
        return new FeeQueryOptions();
    }

    public FeeQueryOptions setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public FeeQueryOptions setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
