package com.zaltatro.common.player.base;

import android.os.RemoteException;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a player manager's state codes to its PlayStateListeners:
 * 1 buffering starts, 2 buffering ends, 3 playing, 4 paused, 5 error (what, extra),
 * 6 completed, 7 info (what, extra), 8 prepared, 9 seek done, 10 buffered percent (extra),
 * 12 stopped. Other codes (11, the video size) have no listener call.
 */
public class PlayStateReporter {
    private final CopyOnWriteArrayList<PlayStateListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(PlayStateListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(PlayStateListener listener) {
        listeners.remove(listener);
    }

    public void reportState(int state) {
        reportStateWithArgs(state, 0, 0);
    }

    public void dispatch(int state) {
        reportState(state);
    }

    public void reportStateWithData(int state, int what, int extra, String data) {
        reportStateWithArgs(state, what, extra);
    }

    public void reportStateWithArgs(int state, int what, int extra) {
        for (PlayStateListener l : listeners) {
            try {
                switch (state) {
                    case 1: l.onBufferingStart(); break;
                    case 2: l.onBufferingEnd(); break;
                    case 3: l.onPlay(); break;
                    case 4: l.onPause(); break;
                    case 5: l.onError(what, extra); break;
                    case 6: l.onCompletion(); break;
                    case 7: l.onInfo(what, extra); break;
                    case 8: l.onPrepared(); break;
                    case 9: l.onSeekComplete(); break;
                    case 10: l.onBufferingUpdate(extra); break;
                    case 12: l.onStop(); break;
                    default: break;
                }
            } catch (RemoteException e) {
                // a listener of a process that died: drop it
                listeners.remove(l);
            }
        }
    }
}
