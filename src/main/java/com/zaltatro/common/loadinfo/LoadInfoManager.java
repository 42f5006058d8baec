package com.zaltatro.common.loadinfo;

import java.util.HashMap;
import java.util.Map;

/** Values that page loads leave by key, for the web page to read back; a null key is a key too. */
public class LoadInfoManager {
    private static final LoadInfoManager INSTANCE = new LoadInfoManager();
    private final Map<String, Object> values = new HashMap<>();

    public static LoadInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void putValue(String key, Object value) {
        values.put(key, value);
    }

    /** The value left under key, or null. */
    public synchronized Object getValue(String key) {
        return values.get(key);
    }
}
