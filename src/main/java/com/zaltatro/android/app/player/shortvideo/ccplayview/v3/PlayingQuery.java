/*
 * Single query reporting whether playback is currently in progress.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview.v3;

public interface PlayingQuery {
    /**
     * 是否处于播放中
     */
    boolean isPlaying();
}
