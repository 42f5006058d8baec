package com.zaltatro.common.preferences.provider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Several preference values written together: text, int, long, float or boolean by key.
 */
public class PreferenceBundle {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, String value) { values.put(key, value); }
    public void put(String key, int value) { values.put(key, value); }
    public void put(String key, long value) { values.put(key, value); }
    public void put(String key, float value) { values.put(key, value); }
    public void put(String key, boolean value) { values.put(key, value); }

    public Set<String> keys() {
        return values.keySet();
    }

    public Object get(String key) {
        return values.get(key);
    }
}
