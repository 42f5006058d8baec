/*
 * A LinkedHashMap whose put makes a re-inserted key the newest entry. Helpers read the oldest key,
 * optionally skipping one key.
 */
package com.zaltatro.android.app.miniapp.utils;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

//LRU 实现的Map
public class LruMap<K, V> extends LinkedHashMap<K, V> {
    public LruMap(int maxSize, float loadFactor, boolean accessOrder) {
        super(maxSize, loadFactor, accessOrder);
    }

    @Override
    public V put(K key, V value) {
        // Removing first makes a re-put key the newest even when accessOrder is false, because a
        // plain put keeps an existing key's position.
        remove(key);
        return super.put(key, value);
    }

    public K eldestKey() {
        // Throws NoSuchElementException on an empty map.
        return entrySet().iterator().next().getKey();
    }

    // 排除某一个元素后，取最旧的元素（仅限于accessOrder=false）
    public K firstKeyExcept(K key) {
        K firstKey = null;
        for (Map.Entry<K, V> entry : entrySet()) {
            // Keys are cast to String. The method returns null when the map is empty or holds only
            // the excluded key.
            if (!TextUtils.equals((String) entry.getKey(), (String) key)) {
                return entry.getKey();
            }
        }
        return firstKey;
    }
}
