package com.zaltatro.framework.audioad.event;

/** Posted on the EventBus when the audio ad playing may be skipped: its skip button is shown (true). */
public class AudioAdStateEvent {
    private final boolean shown;

    public AudioAdStateEvent(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }
}
