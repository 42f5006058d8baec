package com.zaltatro.android.app.player.domain.ad.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The record-ad keys removed at one moment, read once for a whole pass over the records. */
public class SongFilterState {
    private final Set<String> removedKeys;

    public SongFilterState(Set<String> removedKeys) {
        this.removedKeys = Collections.unmodifiableSet(new HashSet<>(removedKeys));
    }

    public boolean contains(String key) {
        return key != null && removedKeys.contains(key);
    }
}
