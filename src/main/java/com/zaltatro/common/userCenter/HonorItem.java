package com.zaltatro.common.userCenter;

/**
 * One honour on a singer's page: a sung work that earned it, shown with its name, cover, score
 * level and when it was earned. The kind of honour (type) picks its badge.
 */
public class HonorItem extends PlayerOpus {
    /** When the honour was earned, in milliseconds. */
    private long timestamp;

    public String getName() {
        return getOpusName();
    }

    public int getType() {
        return getOpusType();
    }

    /** The work's (encrypted) score, from which its level icon is worked out; empty when it has none. */
    public String getLevelCode() {
        return getScore();
    }

    public String getImageUrl() {
        return getCoverUrl();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
