package com.zaltatro.fanxing.allinone.common.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In-process hand-over of objects to the live room (the room list and its entity), by key.
 */
public enum LiveRoomCache {
    INSTANCE;

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    /** A null value removes the key. */
    public void put(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public Object get(String key) {
        return key == null ? null : values.get(key);
    }

    public void clear() {
        values.clear();
    }
}
