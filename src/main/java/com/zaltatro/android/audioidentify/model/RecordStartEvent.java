package com.zaltatro.android.audioidentify.model;

/** Posted on the EventBus to start identifying on the tab at tabIndex. */
public class RecordStartEvent {
    public final int tabIndex;

    public RecordStartEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
