package talvarix.internal;

import java.util.HashMap;
import java.util.Map;

import sdk.SdkMark;

/**
 * An in-memory table of records by key. Callers lock the store itself around their reads and
 * writes, and walk or trim {@link #map} directly.
 */
@SdkMark(code = 58)
public final class RecordStore<K, V> {
    public final Map<K, V> map = new HashMap<K, V>();

    public V get(K key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }
}
