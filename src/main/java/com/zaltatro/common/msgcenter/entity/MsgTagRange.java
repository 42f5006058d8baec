package com.zaltatro.common.msgcenter.entity;

/**
 * The messages of one tag (conversation) that the device holds: the lowest and highest message id
 * and how many there are, which the server checks against its own.
 */
public class MsgTagRange {
    public String tag;
    public long min;
    public long max;
    public int total;

    public MsgTagRange(String tag, long min, long max, int total) {
        this.tag = tag;
        this.min = min;
        this.max = max;
        this.total = total;
    }
}
