/*
 * Holds one process-wide string of cached recommendation JSON in memory. The instance is created
 * lazily with double-checked locking on a volatile field, so every caller shares the same object.
 */
package com.zaltatro.android.netmusic.search.hintword;

/**
 * 全局的搜索提示内存缓存：
 */
public class HintWordCache {
    private static volatile HintWordCache instance;
    private String cachedJson;

    public static HintWordCache getInstance() {
        if (instance == null) {
            synchronized (HintWordCache.class) {
                if (instance == null) {
                    instance = new HintWordCache();
                }
            }
        }
        return instance;
    }

    private HintWordCache() {
    }

    public String getCachedJson() {
        return cachedJson;
    }

    public void setCachedJson(String cachedJson) {
        this.cachedJson = cachedJson;
    }
}
