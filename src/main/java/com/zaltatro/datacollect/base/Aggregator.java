/*
 * Collapses a list of cached entries into one value of type T.
 */
package com.zaltatro.datacollect.base;

import com.zaltatro.datacollect.base.cache.CacheEntry;

import java.util.List;

public interface Aggregator<T> {
    public T aggregate(List<CacheEntry> actions);
}
