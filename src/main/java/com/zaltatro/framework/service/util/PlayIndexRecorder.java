package com.zaltatro.framework.service.util;

/** The queue index that the user last asked to play, and when. */
public class PlayIndexRecorder {
    private static final PlayIndexRecorder INSTANCE = new PlayIndexRecorder();
    private int lastIndex = -1;
    private long lastTime;

    public static PlayIndexRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void record(int index) {
        lastIndex = index;
        lastTime = System.currentTimeMillis();
    }

    public synchronized int getLastIndex() {
        return lastIndex;
    }

    public synchronized long getLastTime() {
        return lastTime;
    }
}
