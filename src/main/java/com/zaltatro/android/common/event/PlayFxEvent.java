package com.zaltatro.android.common.event;

/** Posted on the EventBus when the server switches the play page's dynamic entry (play_fx_sing). */
public class PlayFxEvent {
    private final int state;

    public PlayFxEvent(int state) {
        this.state = state;
    }

    /** 1 when the entry is shown. */
    public int getState() {
        return state;
    }
}
