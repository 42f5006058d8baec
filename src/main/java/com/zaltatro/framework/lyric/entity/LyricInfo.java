package com.zaltatro.framework.lyric.entity;

import java.util.List;

/** The lyric kept for a song: its id and the lines of its file. */
public class LyricInfo {

    private final int lyricId;
    private final List<String> lines;

    /** When the kept lyric stops being valid (ms; 0: never). */
    private long expireTime;
    private boolean fileMissing;

    public LyricInfo(int lyricId, List<String> lines) {
        this.lyricId = lyricId;
        this.lines = lines;
    }

    public LyricInfo(int lyricId, List<String> lines, long expireTime, boolean fileMissing) {
        this(lyricId, lines);
        this.expireTime = expireTime;
        this.fileMissing = fileMissing;
    }

    /** The kept lyric has passed its expiry time, so it is to be fetched again. */
    public boolean isOutdated() {
        return expireTime > 0 && expireTime < System.currentTimeMillis();
    }

    /** The record names no lyric file, or its file is not there. */
    public boolean isFileMissing() {
        return fileMissing;
    }

    public int getLyricId() {
        return lyricId;
    }

    /** The key the lyric service knows the lyric by: its id. */
    public String getLyricKey() {
        return String.valueOf(lyricId);
    }

    public List<String> getLines() {
        return lines;
    }
}
