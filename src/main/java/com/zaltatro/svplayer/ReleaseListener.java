package com.zaltatro.svplayer;

/**
 * Told once a player has released its resources.
 */
public interface ReleaseListener {
    void onRelease();
}
