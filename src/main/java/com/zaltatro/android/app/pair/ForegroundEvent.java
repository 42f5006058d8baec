package com.zaltatro.android.app.pair;

/** Posted when the app goes to the background or comes back to the foreground. */
public class ForegroundEvent {

    public final boolean isBackground;

    public ForegroundEvent(boolean isBackground) {
        this.isBackground = isBackground;
    }
}
