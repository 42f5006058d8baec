package com.zaltatro.android.audiobook.event;

/**
 * Posted on the event bus when a chapter page of an album has loaded and the server has more
 * pages; the data is what the poster wants to pass along, or null.
 */
public class AudioBookEvent {
    private final Object data;

    public AudioBookEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
