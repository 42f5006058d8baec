package com.zaltatro.fanxing.allinone.base.http.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Which requests read the response cache: the cache mode of each address (0 none, 1 the network
 * first and the cache when it fails, 2 the cache only), the value a request takes as its cache hit.
 */
public class CacheManager {
    private final Map<String, Integer> modesByUrl;

    public CacheManager(Map<String, Integer> modesByUrl) {
        this.modesByUrl = modesByUrl == null ? new HashMap<String, Integer>() : new HashMap<String, Integer>(modesByUrl);
    }

    public int getCacheHit(String url) {
        Integer mode = url == null ? null : modesByUrl.get(url);
        return mode == null ? 0 : mode;
    }
}
