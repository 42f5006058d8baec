package com.zaltatro.framework.netmusic.entity;

/**
 * One user of a list that a banner shows (the buyers of an album, say): the user's id, nickname,
 * count, kind and the address of the avatar, under the names the loader fills them by.
 */
public class ReportItem {
    /** The user id. */
    private long timestamp;
    /** The nickname. */
    private String tag;
    private int count;
    /** The user's kind. */
    private int level;
    /** The avatar's address. */
    private String content;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
