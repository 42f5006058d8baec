package com.zaltatro.common.player.base;

import android.content.Context;

/**
 * The transport of one player manager.
 */
public interface PlayerController {
    void start();

    void pause();

    void stop();

    void release();

    void seekTo(int msec);

    void setVideoMode(Context context, int mode);

    boolean isPlaying();

    boolean isPlayerReady();

    int getCurrentPosition();

    int getDuration();

    int getBufferPercent();

    void addPlayStateListener(PlayStateListener listener);
}
