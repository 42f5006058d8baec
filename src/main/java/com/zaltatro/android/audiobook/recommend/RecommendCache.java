/*
 * Process-wide, in-memory holder for one recommendation JSON string and the time it was stored.
 * RecommendStorage writes both values when saving and reads them when loading.
 */
package com.zaltatro.android.audiobook.recommend;

public class RecommendCache {

    private String json;
    private long timestamp;

    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile
    RecommendCache
        instance;

    public static RecommendCache getInstance() {
        if (instance == null) {
            synchronized (RecommendCache.class) {
                if (instance == null) {
                    instance = new RecommendCache();
                }
            }
        }
        return instance;
    }

    private RecommendCache() {

    }

    public String getJson() {
        return this.json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
