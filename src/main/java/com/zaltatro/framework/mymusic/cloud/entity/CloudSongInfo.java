package com.zaltatro.framework.mymusic.cloud.entity;

/**
 * A song of a cloud list as the collect list answer gives it: its file id (source type), hash
 * (name), display name (song name) and mix id (create time); getHash is the cover that the answer
 * sends, empty for a song with no file.
 */
public interface CloudSongInfo {
    String getHash();

    int getSourceType();

    String getName();

    String getSongName();

    long getCreateTime();
}
