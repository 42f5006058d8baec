package com.zaltatro.common.player.queue;

/** Tracks the queue handed to playback; reset before a new queue replaces it. */
public class PlayQueueTracker {

    private static final PlayQueueTracker INSTANCE = new PlayQueueTracker();

    public static PlayQueueTracker getInstance() {
        return INSTANCE;
    }

    /** Forgets the saved current queue so the new one is saved in its place. */
    public void reset() {
        QueueInfoCache.clearCurQueue();
    }
}
