package com.zaltatro.common.player.base;

import android.os.RemoteException;

/**
 * A recorder listener that ignores every event: override the ones wanted.
 */
public class RequestItem extends PlayerEventAdapter implements LyricsParser {

    @Override
    public void onStartRecord() throws RemoteException {
    }
}
