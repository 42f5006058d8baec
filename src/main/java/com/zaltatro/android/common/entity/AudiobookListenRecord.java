package com.zaltatro.android.common.entity;

/**
 * Where a listener stopped in an audiobook track: one row of the audiobook listen table.
 */
public class AudiobookListenRecord {

    private long audioId;
    private String audioHash;
    private long position;
    private long duration;
    private long modifiedDate;
    private long userId;

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public String getAudioHash() {
        return audioHash;
    }

    public void setAudioHash(String audioHash) {
        this.audioHash = audioHash;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /** How many times the track was started. */
    private int playCount;

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    /** The book's (album audio) id; the same as setAudioId. */
    public void setMixId(long mixId) {
        setAudioId(mixId);
    }

    public void setHash(String hash) {
        setAudioHash(hash);
    }

    public void setUpdateTime(long time) {
        setModifiedDate(time);
    }

    /** Whether the track was heard to its end, so that it starts again from the beginning. */
    public boolean isComplete() {
        return duration > 0 && position >= duration;
    }

    public boolean isDataValid() {
        return isComplete();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
