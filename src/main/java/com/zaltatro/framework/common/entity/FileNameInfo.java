package com.zaltatro.framework.common.entity;

/**
 * The parts of a song's file name in the "singer - song.ext" form: the singer, the track name, the
 * display name (the whole name without its extension) and the extension.
 */
public class FileNameInfo {
    private final String fileName;
    private final String fileSuffix;
    private final String singerName;
    private final String trackName;

    public FileNameInfo(String fileName, String fileSuffix, String singerName, String trackName) {
        this.fileName = fileName;
        this.fileSuffix = fileSuffix;
        this.singerName = singerName;
        this.trackName = trackName;
    }

    /** The name without its extension, e.g. "Singer - Song". */
    public String getFileName() {
        return fileName;
    }

    /** The extension without its dot, or "" when the name has none. */
    public String getFileSuffix() {
        return fileSuffix;
    }

    public String getDisplayName() {
        return fileName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getSinger() {
        return singerName;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getSongName() {
        return trackName;
    }
}
