package com.zaltatro.android.app.player.helper;

import java.util.HashMap;
import java.util.Map;

/** What the player page keeps while the main screen lives; cleared when the main screen goes. */
public class PlayerCacheManager {
    private static final PlayerCacheManager instance = new PlayerCacheManager();

    private final Map<String, Object> cache = new HashMap<>();

    public static PlayerCacheManager getInstance() {
        return instance;
    }

    public synchronized void put(String key, Object value) {
        cache.put(key, value);
    }

    public synchronized Object get(String key) {
        return cache.get(key);
    }

    public synchronized void clear() {
        cache.clear();
    }
}
