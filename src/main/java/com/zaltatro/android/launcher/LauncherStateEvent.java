package com.zaltatro.android.launcher;

/**
 * Posted on the EventBus when the launcher entries of the home page change state (shown, hidden,
 * reloaded); state is the launcher's own code for the new state.
 */
public class LauncherStateEvent {
    private final int state;

    public LauncherStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
