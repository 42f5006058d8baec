package com.zaltatro.common.player.base;

import android.os.RemoteException;

/**
 * Listener of a recorder manager: the player events, and the moment recording has started.
 */
public interface LyricsParser extends PlayStateListener {
    void onStartRecord() throws RemoteException;
}
