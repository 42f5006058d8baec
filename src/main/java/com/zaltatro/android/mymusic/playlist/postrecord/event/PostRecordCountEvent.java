package com.zaltatro.android.mymusic.playlist.postrecord.event;

/**
 * The number of the user's post records changed: which count (0 the records themselves) and its
 * new value.
 */
public class PostRecordCountEvent {
    public final int count;
    public final int value;

    public PostRecordCountEvent(int count, int value) {
        this.count = count;
        this.value = value;
    }
}
