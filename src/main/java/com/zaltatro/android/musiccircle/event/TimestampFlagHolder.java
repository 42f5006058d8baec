/*
 * Pairs a long timestamp with a boolean flag, both fixed at construction and readable through
 * getters.
 */
package com.zaltatro.android.musiccircle.event;

public class TimestampFlagHolder {

    private long timestamp;

    private boolean flag;

    public TimestampFlagHolder(long timestamp, boolean flag) {
        this.timestamp = timestamp;
        this.flag = flag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isFlag() {
        return flag;
    }
}
