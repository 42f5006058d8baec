package com.zaltatro.android.app.lockscreen.event;

/** Asks the lock screen to leave for the main screen, naming what was tapped. */
public class LockScreenJumpEvent {

    private final String source;

    public LockScreenJumpEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
