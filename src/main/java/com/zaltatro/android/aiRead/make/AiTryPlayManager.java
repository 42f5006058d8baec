/*
 * Lets one caller play a URL on the shared player singleton and receive that player's events only
 * while this manager owns playback. playSound and playSoundNoCache start playback and set the
 * playing flag; the data-source listener clears it when the source changes. Every forwarded event,
 * and every pause, stop and resume request, first checks that flag, so events caused by other
 * users of the shared player are dropped. The constructor registers a play-state listener on the
 * shared player, and release or destroy has to be called to remove it again.
 */
package com.zaltatro.android.aiRead.make;

import android.os.RemoteException;

import com.zaltatro.android.aiRead.playmgr.PlayStateListener;
import com.zaltatro.android.aiRead.playmgr.PlayerCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.player.common.CommonPlayerConfig;
import com.zaltatro.framework.service.player.common.IDataSourceListener;
import com.zaltatro.framework.service.util.CommonPlayerUtil;

public class AiTryPlayManager {
    /**
     * Registered on the shared player, so it hears every playback event; it passes one on to the
     * callback, with null as the first argument, only while the playing flag is set and a callback
     * exists.
     */
    private PlayStateListener playbackListener  = new PlayStateListener() {
        @Override
        public void onPrepared() throws RemoteException {
            if (playerListener != null && isPlaying()) {
                playerListener.onPrepared(null);
            }
        }

        @Override
        public void onPlay() throws RemoteException {
            super.onPlay();
            if (playerListener != null && isPlaying()) {
                playerListener.onPlay(null);
            }
        }

        @Override
        public void onPause() throws RemoteException {
            super.onPause();
            if (playerListener != null && isPlaying()) {
                playerListener.onPause(null);
            }
        }

        @Override
        public void onStop() throws RemoteException {
            super.onStop();
            if (playerListener != null && isPlaying()) {
                playerListener.onStop(null);
            }
        }

        @Override
        public void onCompletion() throws RemoteException {
            super.onCompletion();
            if (playerListener != null && isPlaying()) {
                playerListener.onCompletion(null);
            }
        }

        @Override
        public void onError(int i, int i2) throws RemoteException {
            super.onError(i, i2);
            if (playerListener != null && isPlaying()) {
                playerListener.onError(null, i, i2);
            }
        }
    };
    private boolean playing = false;
    /**
     * Attached to each play request through createPlayerConfig. It clears the flag before
     * forwarding the change, so later play-state events are no longer passed on, and pause, stop
     * and resume do nothing until the next play call.
     */
    private IDataSourceListener sourceListener  = new IDataSourceListener.Stub() {
        @Override
        public void onDataSourceChange(int token, int pos) throws RemoteException {
            if (DebugLog.enabled) DebugLog.debug("AITryPlayManager", "onDataSourceChange, token: " + token + ", pos: " + pos);
            playing = false;
            notifyDataSourceChange(CommonPlayerUtil.getInstance(),token,pos);
        }
    };
    private PlayerCallback playerListener;

    /**
     * Registration happens at once, so events can arrive before any play call; a null callback is
     * allowed, because each forwarding path checks it.
     */
    public AiTryPlayManager(PlayerCallback callback) {
        CommonPlayerUtil.getInstance().addPlayStateListener(playbackListener);
        playerListener = callback;
    }

    public boolean isPlaying(){
        return playing;
    }

    /**
     * The flag is set after the play request is handed off, so events that arrive during the call
     * itself are not forwarded yet.
     */
    public void playSound(String url) {
        if (DebugLog.enabled) DebugLog.debug("AITryPlayManager", "playSound:" + url);
        CommonPlayerUtil.getInstance().play(url, createPlayerConfig(true));
        playing = true;
    }

    /**
     * Same as playSound except that auto-play is switched off in the config.
     */
    public void playSoundNoCache(String url) {
        if (DebugLog.enabled) DebugLog.debug("AITryPlayManager", "playSound:" + url);
        CommonPlayerUtil.getInstance().play(url, createPlayerConfig(false));
        playing = true;
    }

    /**
     * z becomes the auto-play setting, and the data-source listener is attached so that a source
     * change resets the playing flag.
     */
    private CommonPlayerConfig createPlayerConfig(boolean z) {
        CommonPlayerConfig commonPlayerConfig = new CommonPlayerConfig();
        commonPlayerConfig.setCallback(sourceListener);
        commonPlayerConfig.setAutoPlay(z);
        return commonPlayerConfig;
    }

    /**
     * True only when this manager owns playback and the shared player reports that it is actually
     * playing; isPlaying checks only the first condition.
     */
    public boolean isPlayingNow() {
        return isPlaying() && CommonPlayerUtil.getInstance().isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            CommonPlayerUtil.getInstance().pause();
        }
    }

    public void stop() {
        if (isPlaying()) {
            CommonPlayerUtil.getInstance().stop();
        }
    }

    public void resume() {
        if (isPlaying()) {
            CommonPlayerUtil.getInstance().resume();
        }
    }

    /**
     * Pauses only if audio is really running, then unregisters; the playing flag is left as it is.
     */
    public void release() {
        if (isPlaying() && CommonPlayerUtil.getInstance().isPlaying()) {
            CommonPlayerUtil.getInstance().pause();
        }
        CommonPlayerUtil.getInstance().removePlayStateListener(playbackListener);
    }

    /**
     * Unlike release, pauses whenever the flag is set, even if the shared player has already
     * stopped; it also unregisters.
     */
    public void destroy() {
        if (isPlaying()) {
            CommonPlayerUtil.getInstance().pause();
        }
        CommonPlayerUtil.getInstance().removePlayStateListener(playbackListener);
    }

    /**
     * Also called from the data-source listener with the shared player instance; with no callback,
     * the change is ignored.
     */
    public void notifyDataSourceChange(CommonPlayerUtil playbackService, int i, int i2) {
        PlayerCallback playerCallback = playerListener;
        if (playerCallback != null) {
            playerCallback.onDataSourceChange(playbackService, i, i2);
        }
    }
}
