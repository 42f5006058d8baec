package com.zaltatro.android.netmusic.search.hintword;

import java.util.List;

/**
 * The hot search words answer, as the server sends it and as the cache keeps it (Gson): a status
 * (1 is success), the time it was stored, in seconds, and the list of words. The cache flag marks
 * an answer read back from the cache and is not stored itself.
 */
public class ProgramHotRecommend {
    private int status;
    private long current_time;
    private Data data;
    private transient boolean cache;

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    /** True when the answer holds at least one word. */
    public boolean isValid() {
        return data != null && data.data_list != null && !data.data_list.isEmpty();
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public long getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<SearchHotBean> data_list;

        public List<SearchHotBean> getData_list() {
            return data_list;
        }
    }
}
