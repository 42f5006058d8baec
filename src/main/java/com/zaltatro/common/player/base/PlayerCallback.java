package com.zaltatro.common.player.base;

import android.os.RemoteException;

/**
 * A client's callback on the queue's player (the group-listening player uses it): the player
 * events plus a change of data source and of the play state.
 */
public interface PlayerCallback extends PlayStateListener {
    void notifyDataSourceChanged() throws RemoteException;

    void onStateChanged() throws RemoteException;
}
