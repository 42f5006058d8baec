package com.zaltatro.common.base.event;

/** Asks the frame to show or hide the mini bar of the AI reading (audio climax) player. */
public class AudioClimaxDelegateChangeEvent {

    private final boolean show;

    public AudioClimaxDelegateChangeEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
