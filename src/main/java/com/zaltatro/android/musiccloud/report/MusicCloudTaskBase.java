package com.zaltatro.android.musiccloud.report;

/**
 * What an APM report of a music cloud task (an upload or a sync) carries in common: when it
 * started, how long it ran, its state (1 succeeded) and its error codes.
 */
public class MusicCloudTaskBase {
    private long dateTime;
    private long loadTime;
    private int state;
    private int count;
    private int errorCode;
    private int rawErrorCode;
    private String position = "";

    /** Marks the task's start. */
    public void start() {
        dateTime = System.currentTimeMillis();
    }

    /** Marks the task's end: the time since start becomes its load time. */
    public void commit() {
        loadTime = dateTime > 0 ? System.currentTimeMillis() - dateTime : 0;
    }

    public long getDateTime() {
        return dateTime;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public int getState() {
        return state;
    }

    public void setStatus(int state) {
        this.state = state;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getRawErrorCode() {
        return rawErrorCode;
    }

    public String getPosition() {
        return position;
    }
}
