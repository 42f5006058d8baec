package com.zaltatro.android.common.entity;

/**
 * A song's accompaniment (its karaoke backing track) as the accompaniment service answers it:
 * the track's hash and id, its length and its flag, as the service sends them (text).
 */
public class AccompanimentInfo {
    private String hash;
    private String id;
    private String duration;
    private String flag;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
