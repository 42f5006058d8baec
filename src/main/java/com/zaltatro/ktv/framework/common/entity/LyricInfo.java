package com.zaltatro.ktv.framework.common.entity;

/**
 * One lyric of a song of the sing service: the song (hash and id), the lyric's id, its time
 * adjustment (ms), and whether it is the song's default lyric and the one in use (1: yes).
 */
public class LyricInfo {
    private int isDefault;
    private int inUse;
    private String songHash;
    private int songId;
    private String lyricId;
    private int adjust;

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getInUse() {
        return inUse;
    }

    public void setInUse(int inUse) {
        this.inUse = inUse;
    }

    public String getSongHash() {
        return songHash;
    }

    public void setSongHash(String songHash) {
        this.songHash = songHash;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getLyricId() {
        return lyricId;
    }

    public void setLyricId(String lyricId) {
        this.lyricId = lyricId;
    }

    public int getAdjust() {
        return adjust;
    }

    public void setAdjust(int adjust) {
        this.adjust = adjust;
    }
}
