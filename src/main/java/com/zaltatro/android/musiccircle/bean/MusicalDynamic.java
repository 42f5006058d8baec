package com.zaltatro.android.musiccircle.bean;

import java.io.Serializable;

/** The song that a new dynamic starts with, handed to the posting page. */
public class MusicalDynamic implements Serializable {
    private static final long serialVersionUID = 1L;

    private String authorName;
    private String displayName;
    private String mediaName;
    private long mixId;
    private String songHash;
    private String cover;

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public long getMixId() {
        return mixId;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    public String getSongHash() {
        return songHash;
    }

    public void setSongHash(String songHash) {
        this.songHash = songHash;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
