package com.zaltatro.android.app.child;

/** A web page asked to switch the children's mode (to the given state). */
public class ChildModeSwitchEvent {
    public final int state;

    public ChildModeSwitchEvent(int state) {
        this.state = state;
    }
}
