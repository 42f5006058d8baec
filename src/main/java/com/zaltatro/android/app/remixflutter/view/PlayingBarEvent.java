package com.zaltatro.android.app.remixflutter.view;

/**
 * Posted on EventBus for the main screen's playing bar: type 1 refreshes the song shown, type 2
 * its favourite state.
 */
public class PlayingBarEvent {

    public final int type;

    public PlayingBarEvent(int type) {
        this.type = type;
    }
}
