package com.zaltatro.android.app.pair;

/** An app-wide message on the EventBus: {@code what} names it (274: the user's own page came up). */
public class AppEvent {
    public final int what;

    public AppEvent(int what) {
        this.what = what;
    }
}
