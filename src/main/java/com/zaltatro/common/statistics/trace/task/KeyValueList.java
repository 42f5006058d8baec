package com.zaltatro.common.statistics.trace.task;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one statistics event in the order they were put; numbers are kept as text.
 */
public class KeyValueList {
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            values.put(key, value);
        }
    }

    public void put(String key, long value) {
        values.put(key, String.valueOf(value));
    }

    public void add(String key, String value) {
        put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public void clear() {
        values.clear();
    }

    public Map<String, String> toMap() {
        return new LinkedHashMap<>(values);
    }
}
