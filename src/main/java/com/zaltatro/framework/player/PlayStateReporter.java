package com.zaltatro.framework.player;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listeners that follow the media session (lock screen, car, watch ...) that a
 * player's session changed state: which player (source), which session, and the state type
 * (2 stopped or paused, 3 buffering, 6 started).
 */
public class PlayStateReporter {
    public static final int SOURCE_PLAYER = 1;

    public interface Listener {
        void onPlayStateReported(int source, int sessionId, int type);
    }

    private static final PlayStateReporter INSTANCE = new PlayStateReporter();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile int lastType;

    public static PlayStateReporter getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public int getLastType() {
        return lastType;
    }

    public void report(int source, int sessionId, int type) {
        lastType = type;
        for (Listener l : listeners) {
            l.onPlayStateReported(source, sessionId, type);
        }
    }
}
