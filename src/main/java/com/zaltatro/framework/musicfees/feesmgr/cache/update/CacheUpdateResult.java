package com.zaltatro.framework.musicfees.feesmgr.cache.update;

import java.util.ArrayList;
import java.util.List;

/** What a fee cache refresh did: the items whose batch was answered and those whose batch failed. */
public class CacheUpdateResult {
    private final List<FeeCacheItem> succeeded = new ArrayList<>();
    private final List<FeeCacheItem> failed = new ArrayList<>();

    public void addSuccess(List<FeeCacheItem> items) {
        succeeded.addAll(items);
    }

    public void addFailure(List<FeeCacheItem> items) {
        failed.addAll(items);
    }
}
