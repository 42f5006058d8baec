package com.zaltatro.framework.lyric;

/**
 * A lyric as loaded from its file: the parsed lines, the title that the file's [ti:] tag names,
 * and whether loading or parsing failed (then lyricData is null). notLyric tells a file that was
 * read but holds no lyric line (such as a cached pitch file) from one that could not be read;
 * errorCode is the lyric service's code when a download failed (0: none).
 */
public class LyricInfo {
    public LyricData lyricData;
    public String title;
    public boolean hasError;
    public boolean notLyric;
    public int errorCode;
}
