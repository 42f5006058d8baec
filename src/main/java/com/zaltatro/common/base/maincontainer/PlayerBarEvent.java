package com.zaltatro.common.base.maincontainer;

/**
 * Posted on the EventBus when the page under the playing bar comes up (resumed) or goes (not
 * resumed); the main activity passes it on to the playing bar.
 */
public class PlayerBarEvent {
    public final boolean resumed;

    public PlayerBarEvent(boolean resumed) {
        this.resumed = resumed;
    }
}
