package com.zaltatro.android.app.player.domain.func.event;

/**
 * The player's control bar was laid out: its height and its play button's height, in pixels.
 * Posted only when both are known (not 0).
 */
public class SizeChangedEvent {
    private final int funcViewHeight;
    private final int playButtonHeight;

    public SizeChangedEvent(int funcViewHeight, int playButtonHeight) {
        this.funcViewHeight = funcViewHeight;
        this.playButtonHeight = playButtonHeight;
    }

    public int getFuncViewHeight() {
        return funcViewHeight;
    }

    public int getPlayButtonHeight() {
        return playButtonHeight;
    }
}
