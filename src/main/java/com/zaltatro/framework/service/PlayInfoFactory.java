package com.zaltatro.framework.service;

/**
 * Builds the play info that a list traces when one of its songs is clicked to play: the song's
 * hash, its name (may be empty), and one more value that the list knows it by (an id, a file name
 * or a bit rate).
 */
public class PlayInfoFactory {

    public static PlayInfo create(String hash, String name, Object extra) {
        return new PlayInfo(hash, name, extra);
    }

    /** The play info of a song that a list knows by its file: its hash, size and extension. */
    public static PlayInfo create(String hash, long fileSize, String extension) {
        PlayInfo info = new PlayInfo(hash, "", extension);
        info.fileSize = fileSize;
        return info;
    }

    public static class PlayInfo {
        public final String hash;
        public final String name;
        public final Object extra;
        /** The song file's size in bytes, where the list knows it; 0 otherwise. */
        public long fileSize;

        PlayInfo(String hash, String name, Object extra) {
            this.hash = hash;
            this.name = name;
            this.extra = extra;
        }
    }
}
