/*
 * These are the factories that CollectorConfig stores and hands out through getFactory.
 */
package com.zaltatro.datacollect.base;

import com.zaltatro.datacollect.base.cache.CacheEntry;

import java.util.Map;

/**
 * 根据id与附加参数创建CacheEntry
 */
public interface RecordFactory {
    public CacheEntry create(String id, Map<String, String> extras);
}
