/*
 * One process-wide, one-shot cache keyed by string. put stores a value with its start time, and
 * take removes the entry and stamps its end time, so each stored value can be taken once and
 * endMillis minus startMillis gives how long it waited. getInstance builds the single instance
 * lazily with double-checked locking on the volatile field, and put and take lock the same class
 * object.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TimedCache {
    private Map<String, TimedEntry> _map_ = new HashMap<String, TimedEntry>();
    private static volatile TimedCache self = null;
    public static TimedCache getInstance() {
        if (null == self) {
            synchronized (TimedCache.class) {
                if (null == self) {
                    self = new TimedCache();
                }
            }
        }
        return self;
    }

    /**
     * Holds one cached value; its end time stays 0 until take removes it.
     */
    public static class TimedEntry {
        private Object tag; //缓存数据
        private long startMillis;// 开始时间
        private long endMillis; //结束时间

        public Object getTag() {
            return tag;
        }

        public long getStartMillis() {
            return startMillis;
        }

        public long getEndMillis() {
            return endMillis;
        }

        @Override
        public String toString() {
            return "Timer{" +
                    "tag=" + tag +
                    ", startMillis=" + startMillis +
                    ", endMillis=" + endMillis +
                    '}';
        }
    }

    private TimedCache() {
    }

    /**
     * @param a 前面的字符串
     * @param b 后面的字符串
     * @return 拼接字符串, 如果都为空, 返回空字符串.
     */
    public static String joinNonEmpty(String a, String b) {
        // Only two empty inputs give ""; otherwise this is plain concatenation, so a null on one
        // side shows as the text "null": (null, "x") gives "nullx".
        if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return "";
        }

        return a + b;
    }

    /**
     * Empty or null keys are ignored, and a repeated key replaces the old entry and resets its
     * start time.
     */
    public void put(String key, Object tag) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (TimedCache.class) {
            TimedEntry timer = new TimedEntry();
            timer.startMillis = System.currentTimeMillis();
            timer.tag = tag;
            _map_.put(key, timer);
        }
    }

    /**
     * Returns null for an empty key or one not present. Otherwise the entry is removed, so a
     * second take of the same key returns null.
     */
    public TimedEntry take(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (TimedCache.class) {
            if (!_map_.containsKey(key))
                return null;

            TimedEntry entry = _map_.get(key);
            _map_.remove(key);
            if (entry != null) {
                entry.endMillis = System.currentTimeMillis();
            }
            return entry;
        }
    }
}
