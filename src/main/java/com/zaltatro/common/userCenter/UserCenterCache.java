package com.zaltatro.common.userCenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The highlighted texts built for the rows of a user or song search, keyed by song and label
 * (see LyricHighlightTask.buildKey). A new result set or a skin change drops them, so the rows
 * build them again.
 */
public class UserCenterCache {

    private static final UserCenterCache INSTANCE = new UserCenterCache();

    private final Map<String, Object> taskMap = new ConcurrentHashMap<>();

    public static UserCenterCache getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getTaskMap() {
        return taskMap;
    }

    public void putTask(String key, Object task) {
        if (key != null && task != null) {
            taskMap.put(key, task);
        }
    }

    /** Drops the texts of the last result set. */
    public void clear() {
        taskMap.clear();
    }

    /** Drops every cached text, e.g. after the skin's colours changed. */
    public void clearAll() {
        clear();
    }
}
