package com.zaltatro.android.app.player.shortvideo.player;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.base.BasePlayerManager;
import com.zaltatro.common.player.base.PlayStateListener;

/**
 * The player that the short-video pages share for a live room's preview: one instance, taken with
 * getInstance() until it is released, playing a stream's address through the app's player.
 */
public class SvPlayer extends BasePlayerManager {

    private static SvPlayer instance;

    public static synchronized SvPlayer getInstance() {
        if (instance == null) {
            instance = new SvPlayer();
        }
        return instance;
    }

    public void addPlayerListener(PlayStateListener listener) {
        addPlayStateListener(listener);
    }

    public void removePlayerListener(PlayStateListener listener) {
        removePlayStateListener(listener);
    }

    /** Plays from path; prepare: start preparing at once, so that the listeners hear onPrepared. */
    public void setDataSource(String path, boolean prepare) {
        setDataSource(path);
        if (prepare) {
            prepareAsync();
        }
    }

    /** The video mode (how the picture fills the view) of the stream. */
    public void configure(int mode) {
        setVideoMode(KGCommonApplication.getContext(), mode);
    }

    /** Frees the player; the next getInstance() makes a new one. */
    @Override
    public void release() {
        super.release();
        synchronized (SvPlayer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
