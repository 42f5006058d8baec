package com.zaltatro.android.app.lockscreen.event;

/** Asks the main screen to open the live page, naming where the request came from. */
public class LiveEntranceEvent {

    private final String source;

    public LiveEntranceEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
