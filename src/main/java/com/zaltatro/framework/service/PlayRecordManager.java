package com.zaltatro.framework.service;

import java.util.HashSet;
import java.util.Set;

/**
 * The players whose output is recorded along while a kuqun plays, by their native handle (see
 * KGPlayer.getNativeHandle).
 */
public class PlayRecordManager {
    private static final PlayRecordManager INSTANCE = new PlayRecordManager();

    private final Set<Integer> handles = new HashSet<>();

    public static PlayRecordManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addRecord(int handle) {
        if (handle != 0) {
            handles.add(handle);
        }
    }

    public synchronized void removeRecord(int handle) {
        handles.remove(handle);
    }
}
