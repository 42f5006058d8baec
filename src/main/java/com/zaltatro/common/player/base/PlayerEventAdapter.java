package com.zaltatro.common.player.base;

import android.os.RemoteException;

/**
 * A PlayStateListener that ignores every event, for listeners that want only a few: override
 * those. The further hooks (progress, FM, MV and player life-cycle events) are called by the
 * players that have them.
 */
public class PlayerEventAdapter implements PlayStateListener {

    @Override
    public void onPrepared() throws RemoteException {
    }

    /** Handed on to onStart, the name that some listeners hear a start under. */
    @Override
    public void onPlay() throws RemoteException {
        onStart();
    }

    @Override
    public void onPause() throws RemoteException {
    }

    @Override
    public void onCompletion() throws RemoteException {
    }

    @Override
    public void onError(int what, int extra) throws RemoteException {
    }

    @Override
    public void onInfo(int what, int extra) throws RemoteException {
    }

    @Override
    public void onSeekComplete() throws RemoteException {
    }

    @Override
    public void onBufferingStart() throws RemoteException {
    }

    @Override
    public void onBufferingEnd() throws RemoteException {
    }

    @Override
    public void onBufferingUpdate(int percent) throws RemoteException {
    }

    @Override
    public void onStop() throws RemoteException {
    }

    public void onStopped() throws RemoteException {
    }

    public void onProgress(int pos, int duration) throws RemoteException {
    }

    public void onPlayStop() throws RemoteException {
    }

    public void onPlayStart() throws RemoteException {
    }

    public void onVideoSizeChanged(int width, int height) throws RemoteException {
    }

    public void onStateChanged(int status, int msg) throws RemoteException {
    }

    public void onStart() throws RemoteException {
    }

    public void onResume() throws RemoteException {
    }

    public void onProgressUpdate(int playProgress, int bufferedProgress) throws RemoteException {
    }

    public void onPlayerStart() throws RemoteException {
    }

    public void onPlayerRelease() throws RemoteException {
    }

    public void onPlayerPause() throws RemoteException {
    }

    public void onPlayerError(int what, int extra) throws RemoteException {
    }

    public void onPlayerComplete() throws RemoteException {
    }

    public void onPlayStateChanged(int playState) throws RemoteException {
    }

    public void onPlayStarted() throws RemoteException {
    }

    public void onPlayProgress(int position, int duration) throws RemoteException {
    }

    public void onPlayError() throws RemoteException {
    }

    public void onPlayCompleted() throws RemoteException {
    }

    public void onMvPlay() throws RemoteException {
    }

    public void onMvPause() throws RemoteException {
    }

    public void onLoading() throws RemoteException {
    }

    public void onInterrupted() throws RemoteException {
    }

    public void onInfoWithData(int what, int extra, String data) throws RemoteException {
    }

    public void onInfoData(int what, int extra, String data) throws RemoteException {
    }

    public void onIdle() throws RemoteException {
    }

    public void onFmStop() throws RemoteException {
    }

    public void onFmProgress(int playTime, int mode) throws RemoteException {
    }

    public void onFmPrepared() throws RemoteException {
    }

    public void onFmPlay() throws RemoteException {
    }

    public void onFmPause() throws RemoteException {
    }

    public void onFmBuffering() throws RemoteException {
    }

    public void onCompleted() throws RemoteException {
    }

    public void onBufferingUpdate(int position, int percent) throws RemoteException {
    }

    public void onBufferUpdate(int percent, int duration) throws RemoteException {
    }
}
