package com.zaltatro.common.filemanager.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache state of the files that playback keeps, by file id: whether the file's cache is
 * complete (updateFileState) and whether a player is using it now (setInUse). When a cached file
 * takes the place of another (replaceFileId), its state moves to the new id.
 */
public final class FileCacheStore {

    private static final Map<Long, Boolean> complete = new ConcurrentHashMap<>();
    private static final Map<Long, Boolean> inUse = new ConcurrentHashMap<>();

    private FileCacheStore() {
    }

    public static void updateFileState(long fileId, boolean isComplete) {
        complete.put(fileId, isComplete);
    }

    public static void setInUse(long fileId, boolean used) {
        if (used) {
            inUse.put(fileId, true);
        } else {
            inUse.remove(fileId);
        }
    }

    /** The state kept for oldId now belongs to newId. */
    public static void replaceFileId(long oldId, long newId) {
        Boolean state = complete.remove(oldId);
        if (state != null) {
            complete.put(newId, state);
        }
        if (inUse.remove(oldId) != null) {
            inUse.put(newId, true);
        }
    }
}
