package com.zaltatro.common.player.base;

import android.os.RemoteException;

/**
 * Events of one player, as the playback service hands them to a client: prepared, playing,
 * paused, completed, buffering, seek done, stopped and errors (what and extra as MediaPlayer
 * gives them).
 */
public interface PlayStateListener {

    void onPrepared() throws RemoteException;

    void onPlay() throws RemoteException;

    void onPause() throws RemoteException;

    void onCompletion() throws RemoteException;

    void onError(int what, int extra) throws RemoteException;

    void onInfo(int what, int extra) throws RemoteException;

    void onSeekComplete() throws RemoteException;

    void onBufferingStart() throws RemoteException;

    void onBufferingEnd() throws RemoteException;

    void onBufferingUpdate(int percent) throws RemoteException;

    void onStop() throws RemoteException;
}
