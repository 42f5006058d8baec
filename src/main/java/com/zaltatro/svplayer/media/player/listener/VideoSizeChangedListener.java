package com.zaltatro.svplayer.media.player.listener;

/**
 * Told when the size of the playing video becomes known or changes.
 */
public interface VideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
