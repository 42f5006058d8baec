package com.zaltatro.framework.service.record;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The play-count record of the song being loaded: which song, when its load started, and where it
 * plays from (1 local, 3 network, while a DLNA renderer plays it).
 */
public class PlayRecorder {
    private static final PlayRecorder INSTANCE = new PlayRecorder();

    private final Object lock = new Object();
    public volatile long loadStartTime;
    public volatile KGMusicWrapper currentWrapper;
    private volatile long sourceType;

    public static PlayRecorder getInstance() {
        return INSTANCE;
    }

    public Object getLock() {
        return lock;
    }

    /** Starts the record of a new song: its wrapper, and the load's start time. */
    public void setCurrent(KGMusicWrapper wrapper) {
        synchronized (lock) {
            currentWrapper = wrapper;
            loadStartTime = System.currentTimeMillis();
            sourceType = 0L;
        }
    }

    public long getSourceType() {
        return sourceType;
    }

    public void setSourceType(long type) {
        sourceType = type;
    }
}
