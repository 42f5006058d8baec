package com.zaltatro.framework.lyric.entity;

import java.util.List;

/** The lyric kept for a song: its id and the lines of its file. */
public class LyricInfo {

    private final int lyricId;
    private final List<String> lines;

    public LyricInfo(int lyricId, List<String> lines) {
        this.lyricId = lyricId;
        this.lines = lines;
    }

    public int getLyricId() {
        return lyricId;
    }

    public List<String> getLines() {
        return lines;
    }
}
