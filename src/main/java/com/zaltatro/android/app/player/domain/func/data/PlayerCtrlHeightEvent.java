package com.zaltatro.android.app.player.domain.func.data;

/**
 * The playback control bar was laid out: its whole height and the height of its play button, in
 * pixels. Posted on the EventBus after each layout that gave both a size.
 */
public class PlayerCtrlHeightEvent {
    private final int containerHeight;
    private final int playerHeight;

    public PlayerCtrlHeightEvent(int containerHeight, int playerHeight) {
        this.containerHeight = containerHeight;
        this.playerHeight = playerHeight;
    }

    public int getContainerHeight() {
        return containerHeight;
    }

    /** The play button's height. */
    public int getPlayerHeight() {
        return playerHeight;
    }
}
