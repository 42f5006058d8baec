package com.zaltatro.common.player.base;

import android.os.RemoteException;

/**
 * Hands every player event on to the listener it wraps, so that a page can give the player one
 * stable listener object; nothing happens while it wraps none.
 */
public class PlayerStateListenerProxy implements PlayStateListener {
    private final PlayStateListener target;

    public PlayerStateListenerProxy(PlayStateListener target) {
        this.target = target;
    }

    @Override
    public void onPrepared() throws RemoteException {
        if (target != null) target.onPrepared();
    }

    @Override
    public void onPlay() throws RemoteException {
        if (target != null) target.onPlay();
    }

    @Override
    public void onPause() throws RemoteException {
        if (target != null) target.onPause();
    }

    @Override
    public void onCompletion() throws RemoteException {
        if (target != null) target.onCompletion();
    }

    @Override
    public void onError(int what, int extra) throws RemoteException {
        if (target != null) target.onError(what, extra);
    }

    @Override
    public void onInfo(int what, int extra) throws RemoteException {
        if (target != null) target.onInfo(what, extra);
    }

    @Override
    public void onSeekComplete() throws RemoteException {
        if (target != null) target.onSeekComplete();
    }

    @Override
    public void onBufferingStart() throws RemoteException {
        if (target != null) target.onBufferingStart();
    }

    @Override
    public void onBufferingEnd() throws RemoteException {
        if (target != null) target.onBufferingEnd();
    }

    @Override
    public void onBufferingUpdate(int percent) throws RemoteException {
        if (target != null) target.onBufferingUpdate(percent);
    }

    @Override
    public void onStop() throws RemoteException {
        if (target != null) target.onStop();
    }
}
