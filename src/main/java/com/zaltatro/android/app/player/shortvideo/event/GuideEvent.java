package com.zaltatro.android.app.player.shortvideo.event;

/** The short video guide changed: state 0 when it is closed. */
public class GuideEvent {
    private final int state;

    public GuideEvent() {
        this(0);
    }

    public GuideEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
