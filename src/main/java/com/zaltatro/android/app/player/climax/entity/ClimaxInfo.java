package com.zaltatro.android.app.player.climax.entity;

/** The climax (chorus) section of one song: its start and end in milliseconds. */
public class ClimaxInfo {
    private int audioId;
    private String hash;
    private long startTime;
    private long endTime;

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
