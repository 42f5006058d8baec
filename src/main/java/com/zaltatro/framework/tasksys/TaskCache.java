package com.zaltatro.framework.tasksys;

import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * The coupon task list as the server last answered it (raw JSON, which the web pages get as it is),
 * with the time it was saved, kept in the app's preferences.
 */
public class TaskCache {
    private static final String KEY_JSON = "task_sys_cache_json";
    private static final String KEY_TIME = "task_sys_cache_time";
    private static final String KEY_TASK_ID = "task_sys_cache_task_id";

    /** Keeps the JSON and stamps it with the current time. */
    public static void saveCache(String json) {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        prefs.writeString(KEY_JSON, json);
        prefs.writeString(KEY_TIME, String.valueOf(System.currentTimeMillis()));
    }

    /** The kept JSON; null when there is none. */
    public static String getCachedJson() {
        return PreferenceManager2.getInstance().getString(KEY_JSON, null);
    }

    /** When the JSON was kept, in milliseconds as text; "" when there is none. */
    public static String getCachedTime() {
        return PreferenceManager2.getInstance().getString(KEY_TIME, "");
    }

    /** The id of the cached task to mark done; 0 when none is kept. */
    public static int getCachedTaskId() {
        return PreferenceManager2.getInstance().getInt(KEY_TASK_ID, 0);
    }

    public static void clearCache() {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        prefs.remove(KEY_JSON);
        prefs.remove(KEY_TIME);
        prefs.remove(KEY_TASK_ID);
    }
}
