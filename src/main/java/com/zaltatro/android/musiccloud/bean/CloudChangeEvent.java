package com.zaltatro.android.musiccloud.bean;

/**
 * Posted on the EventBus when the music cloud's songs or uploads change.
 * type: 0 refreshed, 1 changed, 3 an upload task finished (value is its task id), 4 paused,
 * 5 and 6 list changes, 7 resumed, 8 all paused. An upload's result carries status, musicId and retry.
 */
public class CloudChangeEvent {

    public int type;
    /** The id that the change is about (a task id or a song id). */
    public long value;
    /** The result of an upload. */
    public int status;
    public long musicId;
    /** How often the upload was retried. */
    public int retry;
}
