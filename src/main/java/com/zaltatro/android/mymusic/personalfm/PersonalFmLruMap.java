package com.zaltatro.android.mymusic.personalfm;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map that keeps at most maxSize entries: a put past that drops the entry used longest ago. */
public class PersonalFmLruMap<K, V> extends LinkedHashMap<K, V> {

    private final int maxSize;

    public PersonalFmLruMap(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
