package com.zaltatro.android.mymusic;

import com.zaltatro.framework.database.entity.FileFavKey;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Posted on the EventBus when the favourite songs were loaded: the favourite keys (file key to
 * whether it is a favourite), and whether the recommendation rows should redraw their favourite
 * marks.
 */
public class ExposureTracker {

    private final ConcurrentHashMap<FileFavKey, Boolean> key;
    private final boolean value;

    public ExposureTracker(ConcurrentHashMap<FileFavKey, Boolean> favoriteKeys, boolean refresh) {
        this.key = favoriteKeys;
        this.value = refresh;
    }

    /** The favourite keys. */
    public ConcurrentHashMap<FileFavKey, Boolean> getKey() {
        return key;
    }

    /** Whether the rows redraw their favourite marks. */
    public boolean getValue() {
        return value;
    }
}
