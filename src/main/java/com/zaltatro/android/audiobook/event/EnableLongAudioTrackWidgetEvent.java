package com.zaltatro.android.audiobook.event;

/**
 * Posted by the launcher around the flip of its radio / listen-book icon: 1 when the flip starts,
 * 2 when it has ended or was cancelled.
 */
public class EnableLongAudioTrackWidgetEvent {
    private final int state;

    public EnableLongAudioTrackWidgetEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
