package com.zaltatro.framework.musicfees.listener;

import com.zaltatro.framework.musicfees.entity.FeePlayResult;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.concurrent.CopyOnWriteArrayList;

/** Passes the outcome of play-time fee checks on to the views that show purchase offers. */
public final class FeeEventCenter {
    private static final FeeEventCenter INSTANCE = new FeeEventCenter();

    private final CopyOnWriteArrayList<FeeSongListener> listeners = new CopyOnWriteArrayList<>();

    private FeeEventCenter() {
    }

    public static FeeEventCenter getInstance() {
        return INSTANCE;
    }

    public void register(FeeSongListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void unregister(FeeSongListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners in turn until one takes care of the result; true if one did. */
    public boolean notifyPlaySongResult(boolean success, KGMusicWrapper musicWrapper, FeePlayResult result) {
        for (FeeSongListener listener : listeners) {
            if (listener.onPlaySongResult(success, musicWrapper, result)) {
                return true;
            }
        }
        return false;
    }
}
